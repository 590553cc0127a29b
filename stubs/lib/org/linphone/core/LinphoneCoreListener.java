/*
 * Stand-in for the linphone SIP/VoIP engine (org.linphone.core), written for this project: only what
 * the app's SIP layer calls. No network and no audio: it registers an account, places and takes
 * calls and keeps speaker, mute and DTMF state; the far end (answering, calling in, hanging up) is
 * played by the host through the remote* methods.
 */
package org.linphone.core;

public interface LinphoneCoreListener {

    enum RegistrationState {
        RegistrationNone, RegistrationProgress, RegistrationOk, RegistrationCleared, RegistrationFailed
    }

    void registrationState(LinphoneCore lc, RegistrationState state, String message);

    void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message);
}
