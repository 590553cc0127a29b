package com.dalromex.phone.PhoneInterface;

/**
 *  网络状态发生改变时的监听器 
 */
public interface netChangeNoity {
	/**
	 *   net 状态改变通知
	 * @param state   网络状态
	 */
	public void netChangeNoity(int state);
}
