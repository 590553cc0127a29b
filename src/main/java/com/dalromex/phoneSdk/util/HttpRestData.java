/*
 * Result of one HTTP request: code is 0 on HTTP 200 with the body in rest, otherwise the HTTP
 * status, or -1 with an error text.
 */
package com.dalromex.phoneSdk.util;

public class HttpRestData {
	private int code;
	private String rest;
	public void setCode(int code) {
		this.code = code;
	}
	public void setRest(String rest) {
		this.rest = rest;
	}
	public int getCode() {
		return code;
	}
	public String getRest() {
		return rest;
	}
	
}
