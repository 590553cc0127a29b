/*
 * Wraps an executor that runs each added AbstractWork through a BaseRunnable.
 */
package com.dalromex.phone.logic.httpInterface;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpInterfaceManager {
    private ExecutorService businessThreadPool = null;

    //1为每次一线程
    public HttpInterfaceManager(int Type){
        // A positive Type gives a fixed pool of that size; zero or below gives a cached pool that
        // grows with demand.
        if(Type>0)
            this.businessThreadPool = Executors.newFixedThreadPool(Type);
        else {
            this.businessThreadPool = Executors.newCachedThreadPool();
        }
    }

    public synchronized void addWork(final AbstractWork aWork) {
        businessThreadPool.execute(new BaseRunnable(aWork));
    }
}
