package com.dalromex.phoneSdk;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.dalromex.phoneSdk.PhoneInterface.PhoneBackStatus;
import com.dalromex.phoneSdk.PhoneInterface.SocketCallMsg;
import com.dalromex.phoneSdk.socket.BaseMsg;
import com.dalromex.phoneSdk.socket.ClientSocket;

/** SDK 的后台服务:登录后保持与服务器的 socket 连接,接收 ACTION_SERVICE_SDK 消息 */
public class phoneService extends Service implements SocketCallMsg {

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
	}

	private synchronized void checkSocket() {
		MYSDK sdk = MYSDK.getInstance();
		if (sdk.IsLoginOk(this)) {
			String address = sdk.getHost() + ":" + sdk.getSocketPort();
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
