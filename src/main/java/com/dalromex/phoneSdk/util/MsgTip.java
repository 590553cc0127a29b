/*
 * Shows a short Toast with the given text; Android needs the call on a thread with a Looper,
 * normally the main thread.
 */
package com.dalromex.phoneSdk.util;

import android.content.Context;
import android.widget.Toast;

/*****
 * 消息提示框封装
 *
 ****/
public class MsgTip {
	public static void ShowMsgTip(Context context,String showString){
		Toast.makeText(context, showString, Toast.LENGTH_SHORT).show();
	}
}
