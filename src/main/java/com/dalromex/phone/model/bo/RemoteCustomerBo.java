/*
 * Serializable record for a remote customer or call entry, holding name, phones, company,
 * recording file, creation time, duration and type fields. Most members are plain accessors. The
 * logic lies in the truncating company getters and in setUserCreateTime, which formats an
 * all-digit value through DateUtil before storing it, so getUserCreateTime returns the formatted
 * text.
 */
package com.dalromex.phone.model.bo;

import com.dalromex.phone.util.DateUtil;
import com.dalromex.phone.util.baseUtil;

import java.io.Serializable;

public class RemoteCustomerBo implements Serializable {
	private long id;
	private String userName;
	private String userPhone;
	private String userPhone1;
	private String userCorp;
	private String recordFile;
	private String userCreateTime;
	private int time;
	private int type;
	private String userType;
	private int direction;
	private String custMemo;

	/**
	 * Stays 0 until set.
	 */
	private int selfClientType = 0;
	
	public int getSelfClientType() {
		return selfClientType;
	}

	public void setSelfClientType(int value) {
		selfClientType = value;
	}
	
	public String getCustMemo() {
		return custMemo;
	}

	public void setCustMemo(String custMemo) {
		this.custMemo = custMemo;
	}

	public RemoteCustomerBo() {
	}

	public int getTime() {
		return time;
	}

	public void setTime(int aTime) {
		this.time = aTime;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setRecordFile(String recordFile) {
		this.recordFile = recordFile;
	}

	public String getRecordFile() {
		return recordFile;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getUserCorp(int type) {
		// A type of 1 asks for the full name. A null name is returned unchanged.
		if (userCorp == null || type == 1) {
			return userCorp;
		} else {
			// Names of up to 7 characters come back whole, while longer ones are cut to 6.
			// Example: "ABCDEFGH" (8 characters) gives "ABCDEF".
			if (userCorp.length() <= 7) {
				return userCorp;
			}
			return userCorp.substring(0, 6);
		}
	}

	public String getUserCorpAll() {
		if (userCorp == null) {
			return userCorp;
		} else {
			// Caps the name at 30 characters. Names of 30 or fewer come back whole.
			if (userCorp.length() <= 30) {
				return userCorp;
			}
			return userCorp.substring(0, 30);
		}
	}

	public void setUserCorp(String userCorp) {
		this.userCorp = userCorp;
	}

	public String getUserCreateTime() {
		return userCreateTime;
	}

	public void setUserCreateTime(String userCreateTime) {
		// A numeric string is passed to DateUtil.getTime and the formatted result is stored. Any
		// other text is stored as given.
		if (baseUtil.isNumeric(userCreateTime)) {
			this.userCreateTime = DateUtil.getTime(userCreateTime);
		} else {
			this.userCreateTime = userCreateTime;
		}
	}

	public String getUserPhone1() {
		return userPhone1;
	}

	public void setUserPhone1(String userPhone1) {
		this.userPhone1 = userPhone1;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
