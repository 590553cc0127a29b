/*
 * Service whose creation makes sure the SIP manager and core exist; it publishes itself through
 * getInstance until destroyed, and getInstance is null when it is not running.
 */
package com.dalromex.phone.sipvoip;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** SIP 的后台服务:保持内核运行,网络恢复时重新注册 */
public class LinphoneService extends Service {

    private static LinphoneService instance;

    public static LinphoneService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LinphoneManager.getInstance();
        instance = this;
    }

    /** 网络可用:用当前帐号重新注册 */
    public void updateNetworkReachability() {
        // Marks the network reachable before registering again with the account stored by
        // EasyLinphone.setAccount.
        LinphoneManager.getLc().setNetworkReachable(true);
        EasyLinphone.login();
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
