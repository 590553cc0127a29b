/*
 * Started service that registers as the SDK's PhoneBackStatus while it lives and turns the SDK's
 * callbacks into app actions. Login data is saved and may start a SIP login, an idle phone state
 * wakes the call task, records are uploaded by FTP, and hang-up texts open the SMS screen. It also
 * listens for ACTION_SERVICE broadcasts to show tips or to search for the phone's call-recording
 * folder. The static instance, set in onCreate and cleared in onDestroy, is what isReady reports
 * to bootService.
 */
package com.dalromex.phone.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.dalromex.phone.MyPhone.MYSP;
import com.dalromex.phone.MyPhone.UpFtpFileWork;
import com.dalromex.phone.TaskManager.TaskManager;
import com.dalromex.phone.sipvoip.SipPhoneCall;
import com.dalromex.phone.ui.activity.call.sipCallPhone;
import com.dalromex.phone.ui.activity.sms.SmsActivity;
import com.dalromex.phone.common.dialog.MsgTip;
import com.dalromex.phone.config.PhoneConst;
import com.dalromex.phone.util.baseUtil;
import com.dalromex.phoneSdk.MYSDK;
import com.dalromex.phoneSdk.PhoneInterface.PhoneBackStatus;
import com.dalromex.phoneSdk.vo.MediaRecorderVo;

import org.json.JSONObject;

import java.io.File;

/**
 * 通话通知服务:显示提示,接收 SDK 的登录、通话与上传结果;软电话用户登录后登录 SIP,
 * 呼叫任务的自动拨号随服务开始。
 */
public class TelephonyService extends Service implements PhoneBackStatus {

	private static TelephonyService instance;
	/** 各品牌手机保存通话录音的目录(相对外部存储) */
	private static final String[] RECORD_DIRS = {"MIUI/sound_recorder/call_rec", "Sounds/CallRecord", "Recordings/Call",
			"Record/Call", "CallRecordings", "PhoneRecord", "Recorder/call", "Music/Recordings/Call Recordings"};

	/**
	 * Switches on the MessageType extra; a missing extra reads as 0 and, like any type other than
	 * the two cases, is ignored.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getIntExtra("MessageType", 0)) {
				case PhoneConst.BroadcastMessage.hint_msg:
					MsgTip.ShowMsgTip(context, intent.getStringExtra("MessageValue"));
					break;
				case 3004:
					String path = saveRecordPath(context);
					MsgTip.ShowMsgTip(context, path != null ? "录音目录:" + path : "没有找到录音目录");
					break;
			}
		}
	};

	public static boolean isReady() {
		return instance != null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(mReceiver, new IntentFilter("ACTION_SERVICE"));
		MYSDK.getInstance().setPhoneBackStatus(this);
		instance = this;
		TaskManager.getInstance().CallGroupPhone(this);
	}

	@Override
	public void onDestroy() {
		instance = null;
		// Clears the SDK callback only if it still points here, so a newer registration is not
		// wiped.
		if (MYSDK.getInstance().getPhoneBackStatus() == this) {
			MYSDK.getInstance().setPhoneBackStatus(null);
		}
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/** 找到手机的通话录音目录并保存,找不到时为 null */
	private static String saveRecordPath(Context ctx) {
		String path = findRecordPath();
		if (path != null) {
			MYSP.getInstance().savesp(ctx, "modelAutoSavepath", path);
		}
		return path;
	}

	/** 手机的通话录音目录,找不到时为 null */
	private static String findRecordPath() {
		File root = Environment.getExternalStorageDirectory();
		// Tries the directories in array order and returns the first that exists, so if both
		// Sounds/CallRecord and Recordings/Call exist, the former wins.
		for (String dir : RECORD_DIRS) {
			File f = new File(root, dir);
			if (f.isDirectory()) {
				return f.getAbsolutePath();
			}
		}
		return null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Runs as a started service only; binding returns no binder.
		return null;
	}

	/** 登录成功:保存外呼设置,加载代码表;软电话用户(类型0)用回复中的 SIP 帐号登录 SIP */
	@Override
	public void LoginBack(String msg) {
		MYSP.getInstance().setLoginInfo(msg);
		MYSP.getInstance().InitCodeValue(this);
		if (MYSDK.getInstance().getExteLoginType() == 0) {
			JSONObject info = new JSONObject();
			try {
				info = new JSONObject(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
			SipPhoneCall sip = SipPhoneCall.getInstance();
			sip.setOpenActivity(sipCallPhone.class);
			sip.initCall(getApplicationContext(), info.optString("sipUser"), info.optString("sipPass"), info.optString("sipDomain"));
		}
	}

	/** 服务器要求拨打的号码 */
	@Override
	public void CallTel(String tel) {
		CallPhone.getInstance(this).CallTel(tel, 0);
	}

	/** 通话结束后,呼叫任务按间隔拨下一个号码 */
	@Override
	public void PhoneBack(int phonestatus, int CallType, String Callid) {
		// Only the idle state, that is after a call ends, wakes the task manager; ringing and
		// off-hook states do nothing.
		if (phonestatus == TelephonyManager.CALL_STATE_IDLE) {
			TaskManager.getInstance().WaitNotify(2);
		}
	}

	/** 通话结束:还没有保存录音目录时,像 3004 一样找一次并保存 */
	@Override
	public void CallPhoneBack(MediaRecorderVo aRecorder) {
		// Runs the search only while no path is stored, so a saved folder is not replaced on each
		// call.
		if (baseUtil.isNullString(MYSP.getInstance().getspValue(this, "modelAutoSavepath"))) {
			saveRecordPath(this);
		}
	}

	/** SDK 交来一条通话记录:把它的录音用 FTP 传到服务器的根目录 */
	@Override
	public void SendDataBack(MediaRecorderVo Recorder) {
		new UpFtpFileWork(this, Recorder, "/").doWork();
	}

	/** SDK 交来挂机短信(内容, 号码):打开短信界面,由用户发送 */
	@Override
	public void SendPhoneMessage(String utilId, String Tel) {
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a Service context;
		// the SDK's utilId argument becomes the message content.
		startActivity(new Intent(this, SmsActivity.class).putExtra("phone", Tel).putExtra("content", utilId)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	@Override
	public void offLine() {
	}

	@Override
	public void endCall() {
	}

	@Override
	public boolean CheckFileFormat(File aFile, String path, String sendTag, long minSize, long maxSize) {
		return true;
	}

	@Override
	public void waterline(int aNum) {
	}

	@Override
	public boolean isAutoFormat(String autoAnswer) {
		return false;
	}
}
