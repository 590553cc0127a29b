/*
 * Mutable bean with a customer's numeric id, name and phone; values are stored as given, and name
 * and phone have getters.
 */
package com.dalromex.phone.TaskManager;

/** 打开客户页面的参数 */
public class phonePama {
	private long id;
	private String name;
	private String phone;

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
