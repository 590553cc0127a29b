/*
 * Runs one AbstractWork on a pool thread: doWork first, then endWork to report.
 */
package com.dalromex.phone.logic.httpInterface;

public class BaseRunnable implements Runnable{

    private AbstractWork FWork;

    public BaseRunnable(AbstractWork aWork){
        this.FWork = aWork;
    }

    @Override
    public void run() {
        FWork.doWork();
        FWork.endWork();
    }
}
