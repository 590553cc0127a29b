/*
 * Holds one call-log entry read from a Cursor, plus an optional customer record attached later
 * through setBo. The constructor reads the row at the cursor's current position, so the caller
 * must move the cursor first and include the name, number, date, id, duration and type columns; a
 * null cursor leaves every field at its default.
 */
package com.dalromex.phone.info;

import android.database.Cursor;
import android.provider.CallLog;

import com.dalromex.phone.model.bo.RemoteCustomerBo;
import com.dalromex.phone.util.DateUtil;

import java.io.Serializable;

public class CallPhoneVo implements Serializable {
	public CallPhoneVo(Cursor cursor) {
		if (cursor != null) {
			userName = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
			phone = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
			// soureId keeps the raw call date in milliseconds; DATE and soureDate are two DateUtil
			// formats of that same value.
			soureId = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
			DATE = DateUtil.getTime_E(soureId);
			soureDate = DateUtil.getTime(soureId);
			id = cursor.getLong(cursor.getColumnIndex(CallLog.Calls._ID));
			DURATION = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.DURATION));
			callType = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
			// type always starts at 0 here; only setType changes it.
			type = 0;
		}
	}

	private long id;
	/**
	 * 用户名称
	 */
	private String userName;
	/** 用户电话号码 */
	private String phone;


	/** 用户拨打电话情况说明哪种情况 */
	private int type;

	/** 用户拨打电话情况说明哪种情况 类型 {@link CallLog} */
	private int callType;

	/**
	 * 日期
	 */
	private String DATE;

	private String soureDate;
	/** 原始的时间id */
	private long soureId;
	/**
	 * 拨打持续时间
	 */
	private int DURATION;

	private RemoteCustomerBo bo;

	public long getSoureId() {
		return soureId;
	}

	public RemoteCustomerBo getBo() {
		return bo;
	}

	public long getId() {
		return id;
	}

	public void setBo(RemoteCustomerBo bo) {
		this.bo = bo;
	}

	public String getSoureDate() {
		return soureDate;
	}

	/**
	 * @return 通话记录中的类型 CallLog.Calls.TYPE
	 */
	public int getCallType() {
		return callType;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDATE() {
		return DATE;
	}

	public void setDATE(String dATE) {
		DATE = dATE;
	}

	public int getDURATION() {
		return DURATION;
	}

	/**
	 * 持续时间大于一分钟显示时间分钟，否则全部显示秒。
	 * 
	 * @return
	 */
	public String getTimeLength() {
		// Minutes appear only from 60 seconds up: 45 gives 45秒, while 125 gives 2分5秒 (125/60 = 2,
		// 125%60 = 5).
		String ss = DURATION + "秒";
		if (DURATION > 59) {
			int m = DURATION / 60;
			ss = m + "分" + (DURATION % 60) + "秒";
		}
		return ss;
	}

	public void setDURATION(int dURATION) {
		DURATION = dURATION;
	}

}
