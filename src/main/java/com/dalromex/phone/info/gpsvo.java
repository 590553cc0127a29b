/*
 * Reads one point from the JSON keys lat and lon; org.json's optDouble leaves NaN for a missing or
 * non-numeric key.
 */
package com.dalromex.phone.info;

import org.json.JSONObject;

/** 公司的一个签到点 */
public class gpsvo {
	private double lat;
	private double lot;

	public gpsvo(JSONObject obj) {
		lat = obj.optDouble("lat");
		lot = obj.optDouble("lon");
	}

	public double getLat() {
		return lat;
	}

	public double getLot() {
		return lot;
	}
}
