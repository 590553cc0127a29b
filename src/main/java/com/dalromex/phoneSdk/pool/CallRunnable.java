/*
 * Runnable that hands its stored object to the RunnableInterface callback when run; it does
 * nothing if no callback was given.
 */
package com.dalromex.phoneSdk.pool;

public class CallRunnable implements Runnable {

	private RunnableInterface onRunInterface;
	private Object obj;

	public CallRunnable(Object obj, RunnableInterface aInterface) {
		this.obj = obj;
		this.onRunInterface = aInterface;
	}

	@Override
	public void run() {
		if (onRunInterface != null)
			onRunInterface.onRunableBack(obj);
	}

}
