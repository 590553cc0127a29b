/*
 * Lazily created singleton that owns one LinphoneCore, built with the manager as its listener. It
 * maps the core's registration and call states onto the two callback objects set by
 * EasyLinphone.addCallback. With no callback set, events of that kind are dropped.
 */
package com.dalromex.phone.sipvoip;

import com.dalromex.phone.sipvoip.callback.PhoneCallback;
import com.dalromex.phone.sipvoip.callback.RegistrationCallback;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListener;

/** 持有 SIP 内核,把内核的注册和通话状态转给回调 */
public class LinphoneManager implements LinphoneCoreListener {

    private static LinphoneManager instance;
    /**
     * Created with the instance, so each manager has exactly one core for its whole life.
     */
    private final LinphoneCore lc = new LinphoneCore(this);
    private RegistrationCallback registrationCallback;
    private PhoneCallback phoneCallback;

    public static synchronized LinphoneManager getInstance() {
        if (instance == null) {
            instance = new LinphoneManager();
        }
        return instance;
    }

    /**
     * Unlike getInstance and getLc, this check never creates the manager.
     */
    public static boolean isInstantiated() {
        return instance != null;
    }

    /**
     * Creates the manager, and with it the core, on first call.
     */
    public static LinphoneCore getLc() {
        return getInstance().lc;
    }

    void setCallbacks(RegistrationCallback reg, PhoneCallback phone) {
        registrationCallback = reg;
        phoneCallback = phone;
    }

    @Override
    public void registrationState(LinphoneCore lc, RegistrationState state, String message) {
        // Reads the field once into a local, so a concurrent setCallbacks cannot swap it between
        // the null check and the call.
        RegistrationCallback cb = registrationCallback;
        if (cb == null) {
            return;
        }
        switch (state) {
            // Both none and cleared report registrationNone, so callers can't tell them apart.
            case RegistrationNone:
            case RegistrationCleared:
                cb.registrationNone();
                break;
            case RegistrationProgress:
                cb.registrationProgress();
                break;
            case RegistrationOk:
                cb.registrationOk();
                break;
            case RegistrationFailed:
                cb.registrationFailed(message);
                break;
        }
    }

    @Override
    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
        PhoneCallback cb = phoneCallback;
        if (cb == null) {
            return;
        }
        switch (state) {
            case IncomingReceived:
                cb.incomingCall(call);
                break;
            case OutgoingInit:
                cb.outgoingInit();
                break;
            case Connected:
                cb.callConnected();
                break;
            case CallEnd:
                cb.callEnd();
                break;
            case CallReleased:
                cb.callReleased();
                break;
            case Error:
                cb.error(message);
                break;
            // Any other call state is dropped without a callback.
            default:
                break;
        }
    }
}
