/*
 * Template for the app's screens. onCreate hides the title bar, sets the layout from loadLayResId
 * and creates a message Handler. It then runs the subclass build hooks in a fixed order and
 * registers a receiver for "ACTION_FROM" broadcasts. Messages and broadcasts either close the
 * screen or go to the subclass through DoHandleMsg and DodynamicReceiver, and onDestroy
 * unregisters the receiver.
 */
package com.dalromex.phone.common.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalromex.phone.common.dialog.ProgressDialog;
import com.dalromex.phone.config.IConstant;
import com.dalromex.phone.config.PhoneConst;

public abstract class BaseActivity extends Activity implements IConstant {

	protected Activity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or Android rejects it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.mContext = this;
		setContentView(loadLayResId());
		// The handler is created before the build hooks so that they can already post through
		// SendLocaMsg.
		msgHandle = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// what 201 closes the screen; every other message, including the what 1 tips from
				// SendTipMsg, goes to DoHandleMsg.
				case 201:
					finish();
					break;
				default:
					BaseActivity.this.DoHandleMsg(msg);
					break;
				}
				super.handleMessage(msg);
			}

		};
		// The hooks run in this order: buildConvertView(), its Bundle variant (empty by default),
		// buildListeners, then buildData.
		buildConvertView();
		buildConvertView(savedInstanceState);
		buildListeners();
		buildData();
		
		IntentFilter filter_dynamic = new IntentFilter();
        filter_dynamic.addAction("ACTION_FROM");
        registerReceiver(dynamicReceiver, filter_dynamic);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This matches the registration made in every onCreate, so the receiver does not outlive
		// the activity.
		unregisterReceiver(dynamicReceiver);
	}

	protected abstract int loadLayResId();

	protected abstract void buildConvertView();

	protected void buildConvertView(Bundle savedInstanceState) {
	}

	protected abstract void buildListeners();

	protected abstract void buildData();

	public abstract void DoHandleMsg(Message msg);

	protected TextView tv_title;

	/**
	 * backtextColor is used as a drawable resource id. Bounds are set from its minimum size
	 * because setCompoundDrawables draws nothing without bounds. Clicking the title calls
	 * backActivity.
	 */
	protected void setTitle(String title, int backtextColor, int backtextId) {
		tv_title = (TextView) findViewById(backtextId);
		tv_title.setText(title);
		Drawable drawable = getResources().getDrawable(backtextColor);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tv_title.setCompoundDrawables(drawable, null, null, null);
		tv_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backActivity();
			}
		});
	}
	/**
	 * Only hides: bb false sets GONE, bb true leaves the view as it is, and a missing view is
	 * ignored.
	 */
	protected void setVisibility(int viewId,boolean bb){
		View tv = findViewById(viewId);
		if(tv!=null&&(!bb)){
			tv.setVisibility(View.GONE);
		}
	}

	protected void setTitle(String title, int backtextId) {
		tv_title = (TextView) findViewById(backtextId);
		tv_title.setText(title);
	}
	protected void startActivity(Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		startActivity(intent);
	}

	protected void startActivity(Class<?> cls, Intent intent) {
		intent.setClass(this, cls);
		startActivity(intent);
	}

	protected void startActivityForResult(Class<?> cls, Intent intent,
			int requestCode) {
		intent.setClass(this, cls);
		startActivityForResult(intent, requestCode);
	}

	protected void backActivity() {
		finish();
	}

	protected void SendLocaMsg(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		msgHandle.sendMessage(msg);
	}

	protected void SendTipMsg(String msg) {
		SendLocaMsg(1, msg);
	}

	/**
	 * Each call builds a new ProgressDialog with the given text and replaces the stored reference.
	 */
	protected void showProgressDialog(String aText) {
		if (progressDialog != null) {
			progressDialog = null;
		}

		progressDialog = new ProgressDialog(this, aText);
	}

	/**
	 * Dismisses only when a dialog exists and is showing, so extra calls are harmless.
	 */
	protected void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private ProgressDialog progressDialog;

	protected Handler msgHandle;

	/**
	 * 功能 : 广播监听
	 */
	private BroadcastReceiver dynamicReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			// A missing MessageType reads as 0. close_Activity finishes the screen, and any other
			// type goes to DodynamicReceiver.
			if ("ACTION_FROM".equals(intent.getAction())) {
				int opType = intent.getIntExtra("MessageType", 0);
				if (opType == PhoneConst.BroadcastMessage.close_Activity) {
					finish();
				} else {
					DodynamicReceiver(opType,intent);
				}
			}
		}
	};
	public abstract void DodynamicReceiver(int opType,Intent intent);
}
