/*
 * Single-method callback that reports a login outcome as an int type plus a result string.
 */
package com.dalromex.phone.sipvoip.callback;

public interface LoginResult{
	public void LoginStatus(int type,String result);
}
