/*
 * No-op base whose methods LinphoneManager calls, one per call state; subclasses override just the
 * events they need.
 */
package com.dalromex.phone.sipvoip.callback;

import org.linphone.core.LinphoneCall;

/** 通话状态回调,按需覆盖 */
public class PhoneCallback {
    public void incomingCall(LinphoneCall linphoneCall) {
    }

    public void outgoingInit() {
    }

    public void callConnected() {
    }

    public void callEnd() {
    }

    public void callReleased() {
    }

    public void error(String msg) {
    }
}
