/*
 * Null-or-empty checks plus two toast helpers that skip empty input. Text goes through MsgTip and
 * resource IDs through a short Android Toast.
 */
package com.dalromex.phone.util;

import android.content.Context;
import android.widget.Toast;

import com.dalromex.phone.common.dialog.MsgTip;

public class StringUtils {
	/**
	 * 判断字符串是否为空
	 */
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	/**
	 * toast 字符串
	 */
	public static void toast(Context context, String content) {
		if (!isEmpty(content))
			MsgTip.ShowMsgTip(context, content);
	}

	/**
	 * toast 字符串
	 */
	public static void toast(Context context, int resId) {
		// Only positive resource IDs are shown, so 0 shows nothing.
		if (resId > 0)
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

}
