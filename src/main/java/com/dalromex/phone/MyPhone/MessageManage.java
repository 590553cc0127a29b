/*
 * Sends app-internal broadcasts and shows simple dialogs. Each send method builds an Intent with
 * an int MessageType plus either a MessageValue string or SerializableData, and picks the action
 * by recipient: ACTION_FROM for activities, ACTION_CALL_PHONE or ACTION_PHONE_STATUS for call
 * status, ACTION_SERVICE for TelephonyService, and ACTION_SERVICE_SDK for phoneService. ExitApp
 * chains data clearing, SDK logout, the close broadcast and service shutdown. Dialog helpers
 * report the user's choice through netChangeNoity codes.
 */
package com.dalromex.phone.MyPhone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalromex.phone.PhoneInterface.netChangeNoity;
import com.dalromex.phone.R;
import com.dalromex.phone.config.PhoneConst;
import com.dalromex.phone.service.TelephonyService;
import com.dalromex.phone.util.dialog.CustomAlertDialog;
import com.dalromex.phoneSdk.MYSDK;
import com.dalromex.phoneSdk.phoneService;

import java.io.Serializable;

public class MessageManage {
	/**
	 * 发送关闭所有Activity消息
	 */
	public static void Close_Activity(Context mContext) {
		// MessageType close_Activity (9999) on action ACTION_FROM is the close-all signal. Receivers must listen
		// for that action to get it.
		Intent intent = new Intent();
		intent.putExtra("MessageType", PhoneConst.BroadcastMessage.close_Activity);
		intent.setAction("ACTION_FROM");
		mContext.sendBroadcast(intent);
	}

	/**
	 * 关闭 TelephonyService 和 phoneService 服务
	 */
	public static void Close_phoneService(Context mContext) {
		// Stops both services by class; stopping one that is not running has no effect.
		mContext.stopService(new Intent(mContext, TelephonyService.class));
		mContext.stopService(new Intent(mContext, phoneService.class));
	}

	/**
	 * 通知FromActivity
	 */
	public static void SendActivityMsg(int type, String msg, Context mContext) {
		// Shares ACTION_FROM with the close-all signal, so activities tell these apart only by
		// MessageType.
		Intent intent = new Intent();
		intent.putExtra("MessageType", type);
		intent.putExtra("MessageValue", msg);
		intent.setAction("ACTION_FROM");
		mContext.sendBroadcast(intent);
	}

	/**
	 * 发送电话拨打状态
	 */
	public static void CallPhoneActivityMsg(int type, String msg,
			Context mContext) {
		Intent intent = new Intent();
		intent.putExtra("MessageType", type);
		intent.putExtra("MessageValue", msg);
		// Type CallPhoneOK_serivce alone goes to ACTION_PHONE_STATUS. Every other type goes to ACTION_CALL_PHONE.
		if(PhoneConst.BroadcastMessage.CallPhoneOK_serivce == type){
			intent.setAction("ACTION_PHONE_STATUS");
		}else
			intent.setAction("ACTION_CALL_PHONE");
		mContext.sendBroadcast(intent);
	}

	/**
	 * 通知TelephonyService
	 */
	public static void SendServiceMsg(int type, String msg, Context mContext) {
		Intent intent = new Intent();
		intent.putExtra("MessageType", type);
		intent.putExtra("MessageValue", msg);
		// Same action as the Serializable overload below; the receiver tells them apart by reading
		// MessageValue or SerializableData.
		intent.setAction("ACTION_SERVICE");
		mContext.sendBroadcast(intent);
	}

	/**
	 * 通知phoneService
	 */
	public static void SendPhoneServiceMsg(int type, String msg,
			Context mContext) {
		Intent intent = new Intent();
		intent.putExtra("MessageType", type);
		intent.putExtra("MessageValue", msg);
		// Differs from SendServiceMsg only in its action, so the message reaches phoneService
		// receivers instead of TelephonyService ones.
		intent.setAction("ACTION_SERVICE_SDK");
		mContext.sendBroadcast(intent);
	}

	/**
	 * 通知TelephonyService,携带序列化数据
	 */
	public static void SendServiceMsg(int type, Serializable avo,
			Context mContext) {
		Intent intent = new Intent();
		intent.putExtra("MessageType", type);
		// The object goes under SerializableData and no MessageValue is set, so receivers must
		// read this key for this overload.
		intent.putExtra("SerializableData", avo);
		intent.setAction("ACTION_SERVICE");
		mContext.sendBroadcast(intent);
	}
	/**
	 * 退出系统
	 * @param mContext
	 */
	public static void ExitApp(Context mContext){
        //销毁所有的数据
		MYSP.getInstance().Clear(mContext);
        // LoginOut runs after MYSP is cleared and before the close broadcast and service shutdown
        // that follow.
        MYSDK.getInstance().LoginOut(mContext);
        //关闭所有Activity
        Close_Activity(mContext);
        //关闭相关的服务 TelephonyService
        Close_phoneService(mContext);
	}

    /**
     * 自定义弹出框,类型提示信息
     * @param context
     * @param str
     */
    public static void showDialogByStr_E(Context context, String str, final netChangeNoity noChangeNoite) {
        // OK reports 0 and Cancel reports -1 to the callback after dismissing; a null callback
        // just closes the dialog.
        final CustomAlertDialog ad = new CustomAlertDialog(context);

        ad.setTitle("系统提示");
        ad.setMessage(str);
        // Both buttons go through setNegativeButton and are told apart by their view ids:
        // submit_butt for OK, cancel_butt for Cancel.
        ad.setNegativeButton(R.id.submit_butt, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
                if (noChangeNoite != null) noChangeNoite.netChangeNoity(0);
            }
        });
        ad.setNegativeButton(R.id.cancel_butt, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
                if (noChangeNoite != null) noChangeNoite.netChangeNoity(-1);
            }
        });
    }

    /**
     * 弹出对话框
     *
     * @param msg
     *            要弹出的信息
     */
    public static void showDialogOKCancle(Context ctx, String title, String msg, final netChangeNoity noChangeNoite) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setIcon(R.mipmap.icon64);
        builder.setTitle(title);
        builder.setMessage(msg);
        // Only OK invokes the callback, with 0; the Cancel button dismisses without notifying
        // anyone.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(noChangeNoite != null)noChangeNoite.netChangeNoity(0);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

	public static void showDialogAbort(Context context) {
		final AlertDialog myDialog = new AlertDialog.Builder(context).create();
		// show comes before setContentView on the window, so the abortdialog layout replaces the
		// default alert content instead of being replaced by it when the dialog is shown.
		myDialog.show();
		myDialog.getWindow().setContentView(
				R.layout.abortdialog);
		WebView webview = (WebView)myDialog.getWindow().findViewById(R.id.webviewabort);
		webview.loadUrl("");
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){//重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
				view.loadUrl(url);  
				return true;
			}
		});
		// The back button only dismisses; no result is reported.
		myDialog.getWindow()
				.findViewById(R.id.button_back_mydialog)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});
	}
}
