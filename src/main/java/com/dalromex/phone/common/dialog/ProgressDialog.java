/*
 * Wraps a Dialog that shows a spinning image and a message while work runs. The dialog is shown
 * inside the constructor, and its window content is set and its views looked up only after that,
 * so each instance is visible from creation and the other methods act on those views. setErrorMsg
 * stops the spinner and hides it, leaving only the text.
 */
package com.dalromex.phone.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalromex.phone.R;

public class ProgressDialog {
	private Dialog dialog;
	private ImageView imageView;
	private TextView id_tv_loadingMsg;

	public ProgressDialog(Context context) {
		this(context, null);
	}

	public ProgressDialog(Context context, String msg) {
		dialog = new Dialog(context);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		assert (window != null);
		window.setContentView(R.layout.dialog_progress);
		imageView = (ImageView) window.findViewById(R.id.loadingImageView);
		id_tv_loadingMsg = (TextView) window.findViewById(R.id.id_tv_loadingMsg);
		// A null or empty msg keeps whatever text the dialog_progress layout gives the view.
		if (msg != null && !msg.equals("")) id_tv_loadingMsg.setText(msg);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading);
		imageView.startAnimation(animation);
	}

	public Dialog getDialog() {
		return dialog;
	}

	public void setErrorMsg(String msg) {
		imageView.clearAnimation();
		imageView.setVisibility(View.GONE);
		id_tv_loadingMsg.setText(msg);
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public void setMessage(String msg) {
		id_tv_loadingMsg.setText(msg);
	}

	public void show() {
		if (dialog != null) dialog.show();
	}

}
