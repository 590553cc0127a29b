/*
 * Keeps up to len key/value pairs in insertion order. The map gives lookup by key, and the list
 * keeps age order for eviction. Both are updated together under the object lock.
 */
package com.dalromex.phoneSdk.util;

import com.dalromex.phoneSdk.vo.BaseMapData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyMap {

	private List<BaseMapData> list;

	private Map<String, BaseMapData> map;

	private int len;

	public MyMap(int size) {
		list = new ArrayList<BaseMapData>();
		// A size below 1 falls back to a capacity of 10.
		if (size < 1){
			len = 10;
		}else
			len = size;
		map = new HashMap<String, BaseMapData>();
	}

	public synchronized void put(String key, Object obj) {
		// a key put again keeps only its newest value
		list.remove(map.get(key));
		// When full, the oldest entry leaves both structures; for example, with capacity 2,
		// putting a, b and then c drops a.
		if (list.size() == len) {
			BaseMapData aData = list.get(0);
			map.remove(aData.getKey());
			list.remove(aData);
		}
		BaseMapData aData = new BaseMapData(key, obj);
		map.put(aData.getKey(), aData);
		list.add(aData);
	}

	public synchronized Object getObject(String key) {
		Object obj = null;
		BaseMapData aData = map.get(key);
		if (aData != null) {
			obj = aData.getObj();
		}
		return obj;
	}

	/**
	 * Returns the oldest value without removing it, or null when empty.
	 */
	public synchronized Object popObject() {
		Object obj = null;
		BaseMapData aData = null;
		if (list.size() > 0) {
			aData = list.get(0);
		}
		if (aData != null) {
			obj = aData.getObj();
		}
		return obj;
	}

	public synchronized int getSize() {
		return list.size();
	}
}
