/*
 * Callback that CallRunnable invokes with the object it was built with.
 */
package com.dalromex.phoneSdk.pool;

public interface RunnableInterface {
	
	public void onRunableBack(Object obj);
}
