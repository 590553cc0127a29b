/*
 * A single process-wide instance, made on first call, runs the SDK login again with the user name,
 * password, host and port that MYSDK has stored.
 */
package com.dalromex.phoneSdk;

import android.content.Context;

import com.dalromex.phoneSdk.pool.CallHttpBack;

/** 用保存的帐号重新登录 */
public class SDKManager {

	private static SDKManager instance;
	private Context mContext;

	private SDKManager(Context ctx) {
		// The application context is kept, so an activity passed in is not held by the singleton.
		mContext = ctx.getApplicationContext();
	}

	public static synchronized SDKManager getInstance(Context ctx) {
		if (instance == null) {
			instance = new SDKManager(ctx);
		}
		return instance;
	}

	public boolean userLogin(CallHttpBack cb) {
		MYSDK sdk = MYSDK.getInstance();
		return sdk.userLogin(mContext, sdk.getUserName(), sdk.getUserPass(), sdk.getHost(), sdk.getPort(), cb);
	}
}
