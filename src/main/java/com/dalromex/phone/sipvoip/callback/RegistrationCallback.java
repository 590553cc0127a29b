/*
 * No-op base that LinphoneManager calls for each registration state; failures carry the core's
 * message.
 */
package com.dalromex.phone.sipvoip.callback;

/** SIP 注册状态回调,按需覆盖 */
public class RegistrationCallback {
    public void registrationNone() {
    }

    public void registrationProgress() {
    }

    public void registrationOk() {
    }

    public void registrationFailed(String msg) {
    }
}
