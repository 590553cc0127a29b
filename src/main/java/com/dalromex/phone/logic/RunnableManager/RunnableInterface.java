/*
 * Callback that receives the object stored in a CallRunnable when it runs.
 */
package com.dalromex.phone.logic.RunnableManager;

public interface RunnableInterface {
    void onRunableBack(Object obj);
}
