/*
 * Shows a short text toast centred vertically on screen, using a white-text TextView on the
 * loadinbg drawable as the toast's custom view.
 */
package com.dalromex.phone.common.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.dalromex.phone.R;

public class MsgTip {

	/**
	 * 在屏幕中间显示提示文字
	 */
	public static void ShowMsgTip(Context context, String showString) {
		TextView CurrentTxt = new TextView(context);
		CurrentTxt.setBackgroundResource(R.drawable.loadinbg);
		CurrentTxt.setTextColor(Color.WHITE);
		// Padding is in pixels, so the space around the text does not scale with screen density.
		CurrentTxt.setPadding(40, 40, 40, 40);
		CurrentTxt.setText(showString);
		Toast CurrentToast = new Toast(context);
		CurrentToast.setDuration(Toast.LENGTH_SHORT);
		CurrentToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		CurrentToast.setView(CurrentTxt);
		CurrentToast.show();
	}
}
