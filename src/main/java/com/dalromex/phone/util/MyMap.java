/*
 * A bounded key-to-object store that evicts the oldest insertion once it holds len entries. The
 * map gives lookup by key and the list keeps insertion order, and put keeps the two in step under
 * the object lock.
 */
package com.dalromex.phone.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyMap {
	private int len;
	private Map<String, BaseMapData> map;

	private List<BaseMapData> list = new ArrayList<BaseMapData>();

	public MyMap(int n) {
		// A size below 1 falls back to 10.
		if (n < 1) {
			len = 10;
		} else {
			len = n;
		}
		map = new HashMap<String, BaseMapData>();
	}

	public synchronized void put(String key, Object obj) {
		// a key put again keeps only its newest value
		list.remove(map.get(key));
		// With room for 2, putting a, b, c evicts a. Reads do not reorder entries, so eviction
		// follows insertion order, not use.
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
		BaseMapData aData = map.get(key);
		return aData != null ? aData.getObj() : null;
	}

	public synchronized int getSize() {
		return list.size();
	}
}
