/*
 * Stand-in for the linphone SIP/VoIP engine (org.linphone.core), written for this project: only what
 * the app's SIP layer calls. No network and no audio: it registers an account, places and takes
 * calls and keeps speaker, mute and DTMF state; the far end (answering, calling in, hanging up) is
 * played by the host through the remote* methods.
 */
package org.linphone.core;

public class LinphoneCall {

    public enum State {
        IncomingReceived, OutgoingInit, OutgoingRinging, Connected, CallEnd, CallReleased, Error
    }

    private final LinphoneAddress remote;
    private final boolean incoming;
    State state;

    LinphoneCall(String remoteUser, boolean incoming) {
        this.remote = new LinphoneAddress(remoteUser);
        this.incoming = incoming;
    }

    public LinphoneAddress getRemoteAddress() {
        return remote;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public State getState() {
        return state;
    }
}
