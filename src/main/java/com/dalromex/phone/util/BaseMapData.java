/*
 * Thin subclass that passes a key and value straight to the SDK's BaseMapData constructor.
 */
package com.dalromex.phone.util;

public class BaseMapData extends com.dalromex.phoneSdk.vo.BaseMapData {

	public BaseMapData(String key, Object obj) {
		super(key, obj);
	}
}
