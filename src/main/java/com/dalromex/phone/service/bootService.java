/*
 * Every 30 seconds on the main thread, restarts TelephonyService or the SDK's phoneService
 * whenever its isReady check reports it is not running.
 */
package com.dalromex.phone.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dalromex.phoneSdk.phoneService;

/** 常驻的工作服务:保持 TelephonyService 与 phoneService 运行 */
public class bootService extends Service {

	private static final long CHECK_INTERVAL = 30 * 1000;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable check = new Runnable() {
		@Override
		public void run() {
			if (!TelephonyService.isReady()) {
				startService(new Intent(bootService.this, TelephonyService.class));
			}
			if (!phoneService.isReady()) {
				startService(new Intent(bootService.this, phoneService.class));
			}
			handler.postDelayed(this, CHECK_INTERVAL);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Removing before posting keeps a single check loop even when the service is started many
		// times.
		handler.removeCallbacks(check);
		handler.post(check);
		// START_STICKY asks the system to recreate the service after it is killed, which restarts
		// the loop.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(check);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
