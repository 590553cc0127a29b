/*
 * Static front for the SIP core: setAccount keeps the credentials in static fields and login
 * registers with them. The call and audio methods act on the core that LinphoneManager creates on
 * first use. setAccount must come before login, or register receives nulls.
 */
package com.dalromex.phone.sipvoip;

import android.content.Context;
import android.content.Intent;

import com.dalromex.phone.sipvoip.callback.PhoneCallback;
import com.dalromex.phone.sipvoip.callback.RegistrationCallback;

import org.linphone.core.LinphoneCore;

/** SIP 的入口:帐号、登录、拨打、接听、挂断、扬声器与静音 */
public class EasyLinphone {

    private static String account;
    private static String password;
    private static String server;

    public static void startService(Context context) {
        context.startService(new Intent(context, LinphoneService.class));
    }

    /**
     * Replaces both callbacks at once; passing null for one stops its events.
     */
    public static void addCallback(RegistrationCallback registrationCallback, PhoneCallback phoneCallback) {
        LinphoneManager.getInstance().setCallbacks(registrationCallback, phoneCallback);
    }

    public static void setAccount(String user, String pwd, String serverUrl) {
        account = user;
        password = pwd;
        server = serverUrl;
    }

    public static void login() {
        LinphoneManager.getLc().register(account, password, server);
    }

    public static void callTo(Context context, String number, boolean isVideoCall) {
        LinphoneManager.getLc().invite(number);
    }

    public static void acceptCall() {
        LinphoneCore lc = LinphoneManager.getLc();
        // Accepts whatever call the core reports as current.
        lc.acceptCall(lc.getCurrentCall());
    }

    /**
     * Hangs up through LinphoneUtils, which terminates the current call.
     */
    public static void hangUp() {
        LinphoneUtils.getInstance().hangUp();
    }

    public static void toggleSpeaker(boolean enable) {
        LinphoneManager.getLc().enableSpeaker(enable);
    }

    /** true 为静音 */
    public static void toggleMicro(boolean mute) {
        LinphoneManager.getLc().muteMic(mute);
    }

    public static LinphoneCore getLC() {
        return LinphoneManager.getLc();
    }
}
