/*
 * Lazily created singleton of SIP helpers that act on LinphoneManager's core.
 */
package com.dalromex.phone.sipvoip;

import android.content.Context;

/** SIP 的常用操作 */
public class LinphoneUtils {

    private static LinphoneUtils instance;

    public static synchronized LinphoneUtils getInstance() {
        if (instance == null) {
            instance = new LinphoneUtils();
        }
        return instance;
    }

    /** 挂断当前通话 */
    public void hangUp() {
        LinphoneManager.getLc().terminateCall(LinphoneManager.getLc().getCurrentCall());
    }

    /** 断开网络:结束通话并注销 */
    public void closeNetWork(Context context) {
        // The call is ended first, while the network is still marked reachable.
        hangUp();
        LinphoneManager.getLc().setNetworkReachable(false);
    }
}
