/*
 * Base for queued HTTP jobs: subclasses perform the request in doWork, and endWork reports the
 * outcome.
 */
package com.dalromex.phone.logic.httpInterface;

import java.util.Map;

public abstract class AbstractWork {
    public abstract void doWork();
    public abstract boolean TimeOut();
    public abstract void stop();
    public abstract int getErrorType();
    public abstract String getRest();
    public abstract void WorkEnd(int ErrorType);
    public abstract CallHttpBack getOnCallHttpBack();
    public abstract Map<String,Object> getSendParam();

    /**
     * Runs after doWork. It passes the error type, result text and sent parameters to the callback
     * if one exists, then always calls WorkEnd.
     */
    public void endWork(){
        CallHttpBack aBack = getOnCallHttpBack();
        if(aBack!=null){
            aBack.CallHttpResult(getErrorType(),getRest(),getSendParam());
        }
        WorkEnd(getErrorType());
    }
}
