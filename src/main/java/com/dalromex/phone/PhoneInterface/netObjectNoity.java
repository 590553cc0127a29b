/*
 * Callback that hands back a result code, a message and a data object of any type.
 */
package com.dalromex.phone.PhoneInterface;

public interface netObjectNoity {
	public void netObjectNoity(int code,String msg,Object data);
	
}
