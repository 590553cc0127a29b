/*
 * Base class for one unit of background work run by BaseRunnable. doWork performs the task.
 * endWork then passes the error type, result text and sent parameters to the optional callback,
 * and finally calls WorkEnd with the error type fetched again.
 */
package com.dalromex.phoneSdk.pool;

import java.util.Map;

/** 异步工作任务 */
public abstract class AbstractWork {

	public abstract void doWork();
	
	public void endWork(){
		CallHttpBack aBack = getOnCallHttpBack();
		if(aBack != null){
			aBack.CallHttpResult(getErrorType(), getRest() , getSendParam());
		}
		WorkEnd(getErrorType());
	}

	public abstract void stop();
	
	public abstract int  getErrorType();
	
	public abstract boolean TimeOut();

	public abstract String getRest();
	
	public abstract CallHttpBack getOnCallHttpBack();
	
	public abstract void WorkEnd(int aType);
	
	public abstract Map<String,Object> getSendParam();
}
