/*
 * Runs once when the app process starts, before any activity or service, and calls
 * DaemonEnv.initialize with bootService and a value of 30000.
 */
package com.dalromex.phone.application;

import android.app.Application;

import com.dalromex.phone.service.bootService;
import com.xdandroid.hellodaemon.DaemonEnv;

public class IApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		DaemonEnv.initialize(this, bootService.class, 30000);
	}

}
