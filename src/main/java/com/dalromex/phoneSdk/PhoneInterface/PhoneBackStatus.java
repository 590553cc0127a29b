/*
 * Declares the callbacks a listener receives from the phone SDK: call status and recorder data,
 * dial and message requests, login, offline and end-of-call events, a file check against a size
 * range, a waterline number and a format check.
 */
package com.dalromex.phoneSdk.PhoneInterface;

import com.dalromex.phoneSdk.vo.MediaRecorderVo;

import java.io.File;

public interface PhoneBackStatus {
	public void PhoneBack(int phonestatus,int CallType,String Callid);

	public void CallPhoneBack(MediaRecorderVo aRecorder);

	public void CallTel(String tel);

	public void SendDataBack(MediaRecorderVo Recorder);

	public void SendPhoneMessage(String utilId, String Tel);

	/** 登陆 */
	public void LoginBack(String msg);

	/** 下线 */
	public void offLine();

	/** 结束通话 */
	public void endCall() ;

	
	/** 检查文件格式 */
	public boolean CheckFileFormat(File aFile, String path, String sendTag,long minSize,long maxSize) ;
	public void waterline(int aNum);
	public boolean isAutoFormat(String autoAnswer);

}
