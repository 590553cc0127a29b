/*
 * Null-or-empty check plus toast helpers that skip empty text and resource ids of 0 or below
 * instead of showing a blank or invalid message.
 */
package com.dalromex.phoneSdk.util;

import android.content.Context;

public class StringUtils {
	public static boolean isEmpty(CharSequence str) {
		if (str == null || str.length() == 0){
			return true;
		}else
			return false;
	}
	public static void toast(Context context,String content) {
		if (!StringUtils.isEmpty(content)) {
			MsgTip.ShowMsgTip(context, content);
		}
	}

	public static void toast(Context context, int resId) {
		if (resId > 0) {
			MsgTip.ShowMsgTip(context, context.getString(resId));
		}
	}

}
