/*
 * Call-state fields are filled in across calls to callStateChanged and read by callEnded once the
 * state returns to idle. The PhoneBackStatus callback is fetched from MYSDK each time and may be
 * null; then the app is told nothing and no hang-up text is asked for. checkSocket is the only
 * place the socket is opened or reset. It runs from onCreate and from loginChanged, which reaches
 * the service through the static instance.
 */
package com.dalromex.phoneSdk;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.dalromex.phoneSdk.PhoneInterface.PhoneBackStatus;
import com.dalromex.phoneSdk.PhoneInterface.SocketCallMsg;
import com.dalromex.phoneSdk.socket.BaseMsg;
import com.dalromex.phoneSdk.socket.ClientSocket;
import com.dalromex.phoneSdk.util.baseUtil;
import com.dalromex.phoneSdk.vo.MediaRecorderVo;
import com.dalromex.phoneSdk.vo.smsConfig;

/**
 * SDK 的后台服务:登录后保持与服务器的 socket 连接,接收 ACTION_SERVICE_SDK 消息,
 * 监听电话状态,通话结束时保存通话记录并上传。
 */
public class phoneService extends Service implements SocketCallMsg {

	/**
	 * Set in onCreate and cleared in onDestroy, so isReady and loginChanged see no service before
	 * creation or after destruction.
	 */
	private static phoneService instance;
	private ClientSocket mSocket;
	private String socketAddress;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("MessageType", 0);
			// 2001 "3": 会话已失效,用保存的帐号重新登录
			if (type == 2001 && "3".equals(intent.getStringExtra("MessageValue"))) {
				SDKManager.getInstance(context).userLogin(null);
			}
		}
	};

	/** 应用拨出的号码在拨号后这么多毫秒内接通,才算本应用拨出 */
	private static final long DIAL_WINDOW = 60 * 1000;
	/**
	 * The previous call state: OFFHOOK straight after IDLE means a call out, and IDLE after any
	 * other state means a call has ended.
	 */
	private int lastState = TelephonyManager.CALL_STATE_IDLE;
	private long callStart;
	private String callNumber;
	private boolean incoming;
	private boolean answered;

	private PhoneStateListener callListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String phoneNumber) {
			callStateChanged(state, phoneNumber);
		}
	};

	public static boolean isReady() {
		return instance != null;
	}

	/** 登录或退出后连接或断开 socket */
	static void loginChanged() {
		phoneService service = instance;
		if (service != null) {
			service.checkSocket();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MYSDK.getInstance().initPath(this);
		registerReceiver(mReceiver, new IntentFilter("ACTION_SERVICE_SDK"));
		instance = this;
		checkSocket();
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	private void callStateChanged(int state, String phoneNumber) {
		long now = System.currentTimeMillis();
		if (state == TelephonyManager.CALL_STATE_RINGING) {
			incoming = true;
			answered = false;
			callNumber = phoneNumber;
			callStart = now;
		} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
			answered = true;
			// OFFHOOK with no RINGING first is a call out and takes the number given now; after
			// RINGING it answers the incoming call, whose number is kept.
			if (lastState == TelephonyManager.CALL_STATE_IDLE) {
				incoming = false;
				callNumber = phoneNumber;
			}
			// callStart is reset on every OFFHOOK, so for a call in the recorded start is the
			// moment it was picked up, not when it rang.
			callStart = now;
		}
		int last = lastState;
		lastState = state;
		PhoneBackStatus back = MYSDK.getInstance().getPhoneBackStatus();
		if (back != null) {
			back.PhoneBack(state, incoming ? 2 : 1, callNumber);
		}
		// Only a change into IDLE ends a call, so a repeated IDLE records nothing.
		if (state == TelephonyManager.CALL_STATE_IDLE && last != TelephonyManager.CALL_STATE_IDLE) {
			callEnded(now);
		}
	}

	/** 保存刚结束的通话,交给应用,然后上传 */
	private void callEnded(long end) {
		SDKDATA data = SDKDATA.getData(this);
		String phone = callNumber;
		// A call out with no number from the system takes one from SDKDATA.getLastCallPhone, given
		// a time 60 000 ms before the start (callStart 100 000 gives 40 000).
		if (!incoming && (phone == null || phone.length() == 0)) {
			phone = data.getLastCallPhone(callStart - DIAL_WINDOW);
		}
		MediaRecorderVo vo = new MediaRecorderVo(phone);
		vo.setId(callStart);
		vo.setStartTime(callStart);
		vo.setEndTime(end);
		vo.setDirection(incoming ? 2 : 1);
		// This is 1 only for a call out with a known number that isAppCallPhone accepts for the
		// same 60 s earlier time; calls in always get 0.
		vo.setMobileOutCall(!incoming && phone != null && data.isAppCallPhone(phone, callStart - DIAL_WINDOW) ? 1 : 0);
		vo.setFilename("");
		data.addCdrRecordData(vo);
		PhoneBackStatus back = MYSDK.getInstance().getPhoneBackStatus();
		if (back != null) {
			back.CallPhoneBack(vo);
			hangUpSms(back, phone, vo);
		}
		CdrRecordData upload = CdrRecordData.getInstance();
		// Only calls starting at or after CdrRecordData's minimum time are queued for upload;
		// older ones stay saved and still reach the app.
		if (callStart >= upload.getMinTime(this)) {
			upload.setMediaRecordVoFile(this, vo);
			upload.SendDataService(this);
		}
	}

	/** 按通话方向与是否接通取挂机短信的内容,需要发送时交给应用;呼出的通话只有超过1秒才算接通 */
	private void hangUpSms(PhoneBackStatus back, String phone, MediaRecorderVo vo) {
		smsConfig sms = MYSDK.getInstance().getSmsConfig();
		// The OFFHOOK of a call out comes at dialling, so it proves nothing; a call in counts as
		// talked once it went offhook, because answered was set then.
		boolean talked = incoming ? answered : vo.getTime_sec() > 1;
		String text = incoming ? (talked ? sms.getCallInScsContent() : sms.getCallInEroContent())
				: (talked ? sms.getCallOutScsContent() : sms.getCallOutEroContent());
		if (sms.getSendType() != 0 && !baseUtil.isNullString(text) && !baseUtil.isNullString(phone)) {
			back.SendPhoneMessage(text, phone);
		}
	}

	private synchronized void checkSocket() {
		MYSDK sdk = MYSDK.getInstance();
		if (sdk.IsLoginOk(this)) {
			String address = sdk.getHost() + ":" + sdk.getSocketPort();
			// While logged in, a new socket opens only if none exists or host:port changed, and
			// the method returns. With the same address, control falls through and the existing
			// socket gets restSocket, as after logout.
			if (mSocket == null || !address.equals(socketAddress)) {
				socketAddress = address;
				mSocket = new ClientSocket(sdk.getSocketPort(), sdk.getHost(), this, getApplicationContext());
				mSocket.start();
				return;
			}
		}
		if (mSocket != null) {
			mSocket.restSocket();
		}
	}

	/** 服务器推送的消息交给应用拨号 */
	@Override
	public void SocketCallMsg(BaseMsg basemsg) {
		PhoneBackStatus back = MYSDK.getInstance().getPhoneBackStatus();
		if (back != null) {
			back.CallTel(basemsg.getContent());
		}
	}

	@Override
	public void onDestroy() {
		instance = null;
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callListener, PhoneStateListener.LISTEN_NONE);
		unregisterReceiver(mReceiver);
		if (mSocket != null) {
			mSocket.restSocket();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
