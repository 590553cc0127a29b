/*
 * Singleton that starts outgoing calls and sends SMS. CallTel is the entry point: it rejects empty
 * numbers, throttles repeats of the last number using lastCallPhone and lastCallTime, then chooses
 * a route by the login type from MYSDK. The routes are a SIP call through EasyLinphone, a call
 * broadcast to the phone activity (optionally after a blacklist check through HttpManager), or a
 * callback request. A tel_x number returned by the callback request re-enters CallTel with type 9.
 * The HTTP callbacks report outcomes as broadcast hint messages and update lastCallTime, including
 * the 999 marker for a blocked number.
 */
package com.dalromex.phone.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.SmsManager;

import com.dalromex.phone.MyPhone.MYSP;
import com.dalromex.phone.MyPhone.MessageManage;
import com.dalromex.phone.MyPhone.MyJson;
import com.dalromex.phone.TaskManager.TaskManager;
import com.dalromex.phone.common.dialog.MsgTip;
import com.dalromex.phone.config.PhoneConst;
import com.dalromex.phone.logic.httpInterface.CallHttpBack;
import com.dalromex.phone.logic.httpInterface.HttpManager;
import com.dalromex.phone.sipvoip.EasyLinphone;
import com.dalromex.phone.sipvoip.SipPhoneCall;
import com.dalromex.phone.ui.activity.init.InitActivity;
import com.dalromex.phone.util.InterfaceDialog;
import com.dalromex.phone.util.dialog.MyDialog;
import com.dalromex.phoneSdk.MYSDK;
import com.dalromex.phoneSdk.SDKDATA;
import com.dalromex.phoneSdk.util.baseUtil;

import java.util.List;
import java.util.Map;

public class CallPhone {
	private static CallPhone instance = null;
	private Context mContext = null;
	private String lastCallPhone = null;
	/**
	 * Time of the last accepted call in milliseconds, or 999 after a number was reported as
	 * blocked.
	 */
	private long lastCallTime = 0;

	private CallPhone(Context context) {
		this.mContext = context;
		lastCallPhone = "";
		lastCallTime = 0;
	}

	/**
	 * The first context passed creates the instance. Later contexts are ignored here and must be
	 * supplied through setConText.
	 */
	public static CallPhone getInstance(Context context) {
		if (instance == null) {
			instance = new CallPhone(context);
		}
		return instance;
	}

	public void setConText(Context context) {
		this.mContext = context;
	}

	public void ExtrusionLine() {
		MyDialog.showDialog_ok(mContext, "挤下线", "你被其它手机挤下线了，确定后重新登录", new InterfaceDialog() {
			@Override
			public void CallDialog(String res, Object obj) {
				MessageManage.ExitApp(mContext);
				// new Handler() binds to the calling thread's Looper, so this callback has to run
				// on a thread that has one, such as the UI thread.
				Handler handler = new Handler();
				Runnable task = new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent();
						intent.setClass(mContext, InitActivity.class);
						mContext.startActivity(intent);
					}
				};
				handler.postDelayed(task, 500);
			}
		}, null);
	}

	public boolean CallTel(String aPhone, int type) {
		boolean ret = false;
		if (baseUtil.isNullString(aPhone)) {
			MsgTip.ShowMsgTip(mContext, "空号不能呼叫");
			return ret;
		}
		// The same number dialled again within 3000 ms, or after it was reported blocked (999), is
		// refused, except with type 9, which callBackPhone uses to dial tel_x.
		if (aPhone.equals(lastCallPhone) && (lastCallTime == 999 || (System.currentTimeMillis() - lastCallTime) < 3000) && type != 9) {
			// 999 is never close to the current time, so a blocked number stays refused until a
			// different number is dialled.
			if (lastCallTime == 999) {
				MsgTip.ShowMsgTip(mContext, "高危号码，不能呼叫!!!!");
			} else {
				MsgTip.ShowMsgTip(mContext, "呼叫频率过高，不能呼叫");
			}
			return ret;
		}
		// These are recorded before routing, so a call that later fails is still throttled.
		lastCallPhone = aPhone;
		lastCallTime = System.currentTimeMillis();
		SipPhoneCall.getInstance().setSip_phone(aPhone);

		// Routing works as follows: type 9 goes straight to the phone activity, login type 0 uses
		// SIP, type 1 or login type 2 dials through the phone, and login types 3 and 4 request a
		// callback. Anything else is refused. Example: login type 3 with type 1 dials through the
		// phone, because that branch is checked first.
		int msgType = MYSDK.getInstance().getExteLoginType();
		// ret is true for every routed call, so it means a route was taken, not that the call
		// connected. The SIP and HTTP paths report failures only through messages.
		ret = true;
		if (type == 9) {
			MessageManage.CallPhoneActivityMsg(PhoneConst.BroadcastMessage.MainCallPhone_serivce, aPhone, mContext);
		} else if (msgType == 0) {
			callPhone_sip(aPhone);
		} else if (type == 1 || msgType == 2) {
			callPhone_phone(aPhone);
		} else if (msgType == 3 || msgType == 4) {
			callBackPhone(aPhone);
		} else {
			ret = false;
			MsgTip.ShowMsgTip(mContext, "用户类型不对，不能拔号");
		}
		return ret;
	}

	private void callPhone_sip(String aPhone) {
		boolean ret = SipPhoneCall.getInstance().getLoginStatus();
		if (ret) {
			EasyLinphone.callTo(mContext, aPhone, false);
			MessageManage.CallPhoneActivityMsg(PhoneConst.BroadcastMessage.CallPhoneOK_serivce, "", mContext);
		} else {
			MsgTip.ShowMsgTip(mContext, "用户SIP没有登录，不能拔号");
		}
	}

	private void callPhone_phone(String aPhone) {
		if (MYSDK.getInstance().IsCheckBlack()) {
			MessageManage.SendServiceMsg(PhoneConst.BroadcastMessage.hint_msg, "正在呼叫", mContext);
			// The check is asynchronous: the number is sent as descPhone and read back from param
			// inside the callback.
			HttpManager.getInstance(mContext).CallHttpInterface("CheckBlackPhone", new CallHttpBack() {
				@Override
				public void CallHttpResult(int errorType, String rest, Map<String, Object> param) {
					// The blocked marker is set first. Only a non-zero JSON code, meaning the
					// number passed the check, replaces it with the current time. Every other
					// outcome leaves 999, so redialling that number is refused.
					lastCallTime = 999;
					if (errorType == 0) {
						MyJson js = new MyJson(rest);
						if (js.getCode() == 0) {
							String error = js.getRoot().optString("message");
							if (error == null || "".equals(error)) {
								MessageManage.SendServiceMsg(PhoneConst.BroadcastMessage.hint_msg, "高危号码，不能呼叫", mContext);
							} else {
								MessageManage.SendServiceMsg(PhoneConst.BroadcastMessage.hint_msg, "高危号码：" + error, mContext);
							}
						} else {
							lastCallTime = System.currentTimeMillis();
							// String concatenation turns the stored parameter value into text.
							String sPhone = param.get("descPhone") + "";
							MessageManage.CallPhoneActivityMsg(PhoneConst.BroadcastMessage.MainCallPhone_serivce, sPhone, mContext);
							// In AXB mode the call is also recorded through SDKDATA, with the AXB
							// phone and type 3.
							if (MYSP.getInstance().getAxbCall()) {
								SDKDATA.getData(mContext).addCallPhone(sPhone, MYSP.getInstance().getAxbPhone(), 3);
							}
						}
					} else if (errorType != 0) {
						MessageManage.SendServiceMsg(PhoneConst.BroadcastMessage.hint_msg, "调用接口超时，不能呼叫，请重新登录", mContext);
						// A waiting task is woken only while a task node exists.
						if (MYSP.getInstance().getTaskNode() != null) {
							TaskManager.getInstance().WaitNotify(1);
						}
					}
				}
			}, 0, new String[] { "descPhone", aPhone });
		} else {
			MessageManage.CallPhoneActivityMsg(PhoneConst.BroadcastMessage.MainCallPhone_serivce, aPhone, mContext);
		}
	}

	private void callBackPhone(String aPhone) {
		HttpManager.getInstance(mContext).CallHttpInterface("callbackPhone", new CallHttpBack() {
			@Override
			public void CallHttpResult(int errorType, String rest, Map<String, Object> param) {
				// Defaults to a network-error text, which is what is shown when the request itself
				// fails.
				String error = "网络错误";
				if (errorType == 0) {
					MyJson js = new MyJson(rest);
					if (js.getCode() == 0) {
						String tel_x = js.getRoot().optString("tel_x");
						error = "拔号成功";
						// Without tel_x the call is reported as placed. Otherwise tel_x is dialled
						// with type 9 so the throttle does not block it.
						if (tel_x == null || "".equals(tel_x)) {
							MessageManage.CallPhoneActivityMsg(PhoneConst.BroadcastMessage.CallPhoneOK_serivce, "", mContext);
						} else {
							CallTel(tel_x, 9);
						}
					} else {
						error = js.getRoot().optString("message");
						if (error == null || "".equals(error)) {
							// When the server sends no message, the hint falls back to the code
							// and the error text.
							error = "未知错误：" + js.getCode() + ",error:" + js.getErrorMsg();
						}
					}
				}
				MessageManage.SendServiceMsg(PhoneConst.BroadcastMessage.hint_msg, error, mContext);
			}
		}, 0, new String[] { "descPhone", aPhone });
	}

	public static boolean sendSmsMessage(String phoneNumber, String content) {
		boolean ret = false;
		// Empty or single-character content is not sent, and the method returns false.
		if (baseUtil.isNullString(content) || content.length() < 2) {
			return ret;
		}
		ret = true;
		SmsManager smsManager = SmsManager.getDefault();
		// Texts of 70 characters or more are split by divideMessage, and each part is sent as its
		// own SMS. A return of true only means sending was requested.
		if (content.length() >= 70) {
			List<String> divideContents = smsManager.divideMessage(content);
			for (String mMsg : divideContents) {
				smsManager.sendTextMessage(phoneNumber, null, mMsg, null, null);
			}
		} else {
			smsManager.sendTextMessage(phoneNumber, null, content, null, null);
		}
		return ret;
	}

}
