/*
 * Runs one AbstractWork on a pool thread, calling doWork and then endWork and printing any
 * exception. It tells its HttpInterfaceManager when the work is finished.
 */
package com.dalromex.phoneSdk.pool;

public class BaseRunnable implements Runnable {

	private Object event;
	private HttpInterfaceManager FHIM;
	private AbstractWork FWork;
	public BaseRunnable(HttpInterfaceManager him, AbstractWork aWork) {
		FHIM = him;
		FWork = aWork;
	}
	
	private void doWork() {
		try {
			if (FWork != null) {
				FWork.doWork();
				FWork.endWork();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void run() {
		try {
			doWork();
		} catch (Exception e) {
			
		}finally{
			// Sits in finally so the pending count falls even when the work throws.
			FHIM.reduceCount();
		}
	}

}
