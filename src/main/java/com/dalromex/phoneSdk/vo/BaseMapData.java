/*
 * Holds a key and a value set once at construction, with no setters to change them.
 */
package com.dalromex.phoneSdk.vo;

/** MyMap 中的一项:键与值 */
public class BaseMapData {
	private String key;
	private Object obj;

	public BaseMapData(String key, Object obj) {
		this.key = key;
		this.obj = obj;
	}

	public String getKey() {
		return key;
	}

	public Object getObj() {
		return obj;
	}
}
