/*
 * Sends broadcasts with action ACTION_SERVICE_SDK carrying an int MessageType and one more extra.
 * The two overloads differ only in that extra: a string under MessageValue or a Serializable under
 * SerializableData.
 */
package com.dalromex.phoneSdk.util;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public class MessageManage {
	
/**
 * 发送服务通知
 * @param MessageType
 * @param MessageValue
 * @param mContext
 */
	public static void SendServiceMsg(int MessageType,String MessageValue,Context mContext){
		Intent intent =new Intent();
		intent.putExtra("MessageType", MessageType);
		intent.putExtra("MessageValue", MessageValue);
		intent.setAction("ACTION_SERVICE_SDK");
		mContext.sendBroadcast(intent);

	}
	
	
public static void SendServiceMsg(int MessageType,Serializable SerializableData,Context mContext){
Intent intent =new Intent();
intent.putExtra("MessageType", MessageType);
intent.putExtra("SerializableData", SerializableData);
intent.setAction("ACTION_SERVICE_SDK");
mContext.sendBroadcast(intent);

	}


}
