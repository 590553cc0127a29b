/*
 * Callback for reporting a SIP call together with an integer state.
 */
package com.dalromex.phone.PhoneInterface;

import org.linphone.core.LinphoneCall;

/**
 *  linphone 语音模块后 的监听处理器
 */

public interface PhoneInterSip {
	void SipChangeNoity(LinphoneCall call, int state);
}
