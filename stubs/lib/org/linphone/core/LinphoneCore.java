/*
 * Stand-in for the linphone SIP/VoIP engine (org.linphone.core), written for this project: only what
 * the app's SIP layer calls. No network and no audio: it registers an account, places and takes
 * calls and keeps speaker, mute and DTMF state; the far end (answering, calling in, hanging up) is
 * played by the host through the remote* methods.
 */
package org.linphone.core;

import android.os.Handler;
import android.os.Looper;

/** Events reach the listener on the main thread, as the engine's iterate() would deliver them. */
public class LinphoneCore {

    private final LinphoneCoreListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean registered;
    private boolean networkReachable = true;
    private LinphoneCall currentCall;
    private boolean speakerEnabled;
    private boolean micMuted;
    private final StringBuilder dtmfs = new StringBuilder();

    public LinphoneCore(LinphoneCoreListener listener) {
        this.listener = listener;
    }

    /** Registers the account: progress, then ok, or failed without a user, password or domain. */
    public void register(final String user, String password, final String domain) {
        post(new Runnable() {
            public void run() {
                listener.registrationState(LinphoneCore.this, LinphoneCoreListener.RegistrationState.RegistrationProgress, "");
            }
        });
        final boolean ok = networkReachable && notEmpty(user) && notEmpty(password) && notEmpty(domain);
        post(new Runnable() {
            public void run() {
                registered = ok;
                listener.registrationState(LinphoneCore.this, ok ? LinphoneCoreListener.RegistrationState.RegistrationOk
                        : LinphoneCoreListener.RegistrationState.RegistrationFailed, ok ? "" : "注册失败");
            }
        });
    }

    private static boolean notEmpty(String s) {
        return s != null && s.length() > 0;
    }

    /** Whether the network can be reached; when it cannot, the registration is cleared. */
    public void setNetworkReachable(boolean reachable) {
        networkReachable = reachable;
        if (!reachable) {
            registered = false;
        }
    }

    /** Places a call: OutgoingInit, then OutgoingRinging until the far end answers. */
    public LinphoneCall invite(String number) {
        final LinphoneCall call = new LinphoneCall(number, false);
        if (!registered || currentCall != null) {
            changeState(call, LinphoneCall.State.Error, registered ? "线路忙" : "没有注册");
            return call;
        }
        currentCall = call;
        dtmfs.setLength(0);
        changeState(call, LinphoneCall.State.OutgoingInit, "");
        changeState(call, LinphoneCall.State.OutgoingRinging, "");
        return call;
    }

    public void acceptCall(LinphoneCall call) {
        if (call != null && call == currentCall && call.state == LinphoneCall.State.IncomingReceived) {
            changeState(call, LinphoneCall.State.Connected, "");
        }
    }

    public void terminateCall(LinphoneCall call) {
        if (call != null && call == currentCall) {
            currentCall = null;
            changeState(call, LinphoneCall.State.CallEnd, "");
            changeState(call, LinphoneCall.State.CallReleased, "");
        }
    }

    public LinphoneCall getCurrentCall() {
        return currentCall;
    }

    public void enableSpeaker(boolean enable) {
        speakerEnabled = enable;
    }

    public boolean isSpeakerEnabled() {
        return speakerEnabled;
    }

    public void muteMic(boolean mute) {
        micMuted = mute;
    }

    public boolean isMicMuted() {
        return micMuted;
    }

    /** The tones sent during the current call. */
    public void sendDtmfs(String tones) {
        dtmfs.append(tones);
    }

    public String getSentDtmfs() {
        return dtmfs.toString();
    }

    // ---- the far end, played by the host

    /** The called party answers the current outgoing call. */
    public void remoteAnswer() {
        LinphoneCall call = currentCall;
        if (call != null && !call.isIncoming() && call.state == LinphoneCall.State.OutgoingRinging) {
            changeState(call, LinphoneCall.State.Connected, "");
        }
    }

    /** Someone calls this account. */
    public void remoteIncomingCall(String from) {
        if (registered && currentCall == null) {
            currentCall = new LinphoneCall(from, true);
            changeState(currentCall, LinphoneCall.State.IncomingReceived, "");
        }
    }

    /** The far end hangs up. */
    public void remoteHangUp() {
        terminateCall(currentCall);
    }

    private void changeState(final LinphoneCall call, final LinphoneCall.State state, final String message) {
        post(new Runnable() {
            public void run() {
                call.state = state;
                listener.callState(LinphoneCore.this, call, state, message);
            }
        });
    }

    private void post(Runnable r) {
        handler.post(r);
    }
}
