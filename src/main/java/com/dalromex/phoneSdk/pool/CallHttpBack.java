package com.dalromex.phoneSdk.pool;

import java.util.Map;

public interface CallHttpBack {

	/**
	 * 对象回传接口
	 * 
	 * @param aType
	 *            ,0成功
	 * @param obj
	 *            ,对象
	 */
	public void CallHttpResult(int aType, String obj ,Map<String,Object> aParams);
}
