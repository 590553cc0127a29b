/*
 * Two callbacks that each hand a MediaRecorderVo back to a listener, one for sent data and one for
 * success.
 */
package com.dalromex.phoneSdk.PhoneInterface;

import com.dalromex.phoneSdk.vo.MediaRecorderVo;

public interface upFtpFileBack {
	
	public void SendDataBack(MediaRecorderVo Recorder);
	public void SendDataOK(MediaRecorderVo Recorder);
	

}
