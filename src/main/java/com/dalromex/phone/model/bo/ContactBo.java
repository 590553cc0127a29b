/*
 * Serializable bean whose name, number, pinyin and int type are stored exactly as set; nothing
 * here derives the pinyin from the name, so callers fill it in.
 */
package com.dalromex.phone.model.bo;

import java.io.Serializable;

/** 通讯录的一个号码:姓名、号码、拼音(排序与字母索引用) */
public class ContactBo implements Serializable {
	private String username;
	private String phone;
	private String pinyin;
	private int type;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
