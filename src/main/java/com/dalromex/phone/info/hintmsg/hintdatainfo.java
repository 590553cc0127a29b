/*
 * Serializable bean for one reminder, holding an id, an int status, the message text, a long time
 * and a type string exactly as set, with no checks or conversion.
 */
package com.dalromex.phone.info.hintmsg;

import java.io.Serializable;

/** 一条提醒 */
public class hintdatainfo implements Serializable {
	private long id;
	private int status;
	private String msgText;
	private long time;
	private String type;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMsgText() {
		return msgText;
	}

	public void setMsgText(String msgText) {
		this.msgText = msgText;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
