/*
 * Wraps a plain Dialog that uses a custom layout and is shown as soon as it is built. Back and
 * outside touches do not close it. Callers then fill the title, message and buttons through
 * lookups by view id and close it with dismiss.
 */
package com.dalromex.phone.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalromex.phone.R;

/** 自定义提示框,构造时即显示;按钮在布局中按 id 找到 */
public class CustomAlertDialog {
	private Dialog dialog;

	public CustomAlertDialog(Context context) {
		dialog = new Dialog(context);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_alert_dialog);
		// Not cancelable, so only dismiss closes the dialog.
		dialog.setCancelable(false);
		dialog.show();
	}

	public void setTitle(String title) {
		((TextView) dialog.findViewById(R.id.tv_title)).setText(title);
	}

	public void setMessage(String message) {
		((TextView) dialog.findViewById(R.id.tv_message)).setText(message);
	}

	/**
	 * viewId must name a Button in the dialog's layout; a button is made visible only when set
	 * here, so buttons never set keep their layout visibility.
	 */
	public void setNegativeButton(int viewId, String text, View.OnClickListener listener) {
		Button button = (Button) dialog.findViewById(viewId);
		button.setText(text);
		button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
