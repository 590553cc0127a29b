/*
 * Stand-in for the keep-alive helper library (com.xdandroid.hellodaemon), written for this project:
 * only the member the app calls. It starts the worker service and starts it again at every wake-up
 * interval, so that it keeps running.
 */
package com.xdandroid.hellodaemon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class DaemonEnv {

    public static void initialize(final Context app, Class<? extends Service> serviceClass, Integer wakeUpInterval) {
        final Intent worker = new Intent(app, serviceClass);
        final long interval = wakeUpInterval == null ? 180000 : wakeUpInterval;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                app.startService(worker);
                handler.postDelayed(this, interval);
            }
        });
    }
}
