/*
 * Reads one call-task entry from JSON; a missing field becomes 0 or an empty string, as optLong
 * and optString return.
 */
package com.dalromex.phoneSdk.vo;

import org.json.JSONObject;

/** 呼叫任务的一个号码(getCallTaskDetail 的一行,存入 CallTaskData_E) */
public class CallTaskDataInfo {
	private long id;
	private String userName;
	private String userPhone;

	public CallTaskDataInfo(JSONObject obj) {
		id = obj.optLong("ctdId");
		userName = obj.optString("ctdName");
		userPhone = obj.optString("ctdPhone");
	}

	public long getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserPhone() {
		return userPhone;
	}
}
