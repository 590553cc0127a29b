/*
 * Callback interface with four methods that each receive a MediaRecorderVo, and an Error method
 * that receives a message string.
 */
package com.dalromex.phone.sipvoip.callback;

import com.dalromex.phone.sipvoip.MediaRecorderVo;

public interface CallPhoneStatusFace {
	public void callIn(MediaRecorderVo aVo);
	public void CallAnswer(MediaRecorderVo aVo);
	public void callOut(MediaRecorderVo aVo);
	public void CallEndApp(MediaRecorderVo aVo);
	public void Error(String err);
}
