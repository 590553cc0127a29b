/*
 * Adapts a callback and a value into a Runnable that hands the value back when run.
 */
package com.dalromex.phone.logic.RunnableManager;

public class CallRunnable implements Runnable {

    private Object obj;
    private RunnableInterface onRunInterface;

    public CallRunnable(Object obj,RunnableInterface aInterface){
        this.obj = obj;
        this.onRunInterface = aInterface;
    }

    @Override
    public void run() {
        // With a null callback, run does nothing.
        if(onRunInterface!=null){
            onRunInterface.onRunableBack(obj);
        }
    }
}
