/*
 * A value object for one third-party customer, built from a cursor row and changed afterwards
 * through its setters.
 */
package com.dalromex.phoneSdk.vo;

import android.database.Cursor;

import java.io.Serializable;

/** 第三方客户:thirdCustPhoneData 的一行(id, phone, userName, other) */
public class ThirdCustVo implements Serializable {
	private long id;
	private String phone;
	private String userName;
	private String other;

	/** 由 thirdCustPhoneData 的游标行构造;null 时为空对象 */
	public ThirdCustVo(Cursor cur) {
		if (cur != null) {
			// Columns are read by position 0 to 3, so the cursor's projection must list id, phone,
			// user name and other in that order.
			id = cur.getLong(0);
			phone = cur.getString(1);
			userName = cur.getString(2);
			other = cur.getString(3);
		}
	}

	public void setId(long id) {
		this.id = id;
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

	public void setOther(String other) {
		this.other = other;
	}
}
