/*
 * Stand-in for the keep-alive helper library (com.xdandroid.hellodaemon), written for this project:
 * only the member the app calls. It remembers the worker service and starts it, so that it keeps
 * running.
 */
package com.xdandroid.hellodaemon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

public class DaemonEnv {

    public static Context sApp;
    public static Class<? extends Service> sServiceClass;
    public static int sWakeUpInterval;

    public static void initialize(Context app, Class<? extends Service> serviceClass, Integer wakeUpInterval) {
        sApp = app;
        sServiceClass = serviceClass;
        sWakeUpInterval = wakeUpInterval == null ? 0 : wakeUpInterval;
        app.startService(new Intent(app, serviceClass));
    }
}
