/*
 * Process-wide singleton that holds the server address, the account, the session and the JSON
 * settings from the last login reply. It mirrors these to SharedPreferences and builds request
 * URLs from them. initPath must run before anything that saves; the login paths call it on demand.
 * A successful login stores the credentials and reply, turns on auto-login and notifies the app
 * callback, while logging out clears only the session and auto-login. Most remaining getters read
 * one field of the stored reply, defaulting to 0 or an empty string.
 */
package com.dalromex.phoneSdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.dalromex.phoneSdk.PhoneInterface.PhoneBackStatus;
import com.dalromex.phoneSdk.pool.CallHttpBack;
import com.dalromex.phoneSdk.pool.HttpManager;
import com.dalromex.phoneSdk.util.MyJson;
import com.dalromex.phoneSdk.util.baseUtil;
import com.dalromex.phoneSdk.vo.smsConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * SDK 的登录状态与设置:服务器、帐号、会话和登录回复带来的设置,保存在 SharedPreferences 中,
 * 下次启动时自动登录。
 */
public class MYSDK {

	private static MYSDK instance;
	/** 两次登录之间至少间隔的毫秒数 */
	private static final long LOGIN_INTERVAL = 3000;
	/** 超过这个毫秒数没有收到 socket 数据即为离线 */
	private static final long ONLINE_TIME = 15000;

	/**
	 * Application context set by initPath; null until then, which setUserSession,
	 * setExteLoginType, waterline and getPhoneState check before using it.
	 */
	private Context mContext;
	private String host = "";
	private int port = 8080;
	private String userName = "";
	private String userPass = "";
	private String session = "";
	private boolean autoLogin;
	/**
	 * The whole login reply; the settings getters read from it, and save stores it, so the values
	 * survive restarts.
	 */
	private JSONObject loginInfo = new JSONObject();
	/**
	 * Set while a login request is in flight and cleared when its callback runs, whatever the
	 * result.
	 */
	private boolean loginIng;
	private long lastLoginTime;
	/**
	 * Time of the last socket data, supplied from outside through setNewUserOnTime; 0 until then.
	 */
	private long userOnTime;
	private PhoneBackStatus phoneBackStatus;

	public static synchronized MYSDK getInstance() {
		if (instance == null) {
			instance = new MYSDK();
		}
		return instance;
	}

	private SharedPreferences getSp() {
		return mContext.getSharedPreferences("MYSDK_Info", Context.MODE_PRIVATE);
	}

	/** 读入保存的登录信息 */
	public void initPath(Context ctx) {
		// Keeps the application context so later saves do not hold an activity.
		mContext = ctx.getApplicationContext();
		SharedPreferences sp = getSp();
		host = sp.getString("host", "");
		// These defaults match the field initializers, so a fresh install reads the same values as
		// a new instance.
		port = sp.getInt("port", 8080);
		userName = sp.getString("userName", "");
		userPass = sp.getString("userPass", "");
		session = sp.getString("session", "");
		autoLogin = sp.getBoolean("autoLogin", false);
		try {
			// A stored reply that fails to parse falls back to an empty object, so the getters
			// return their defaults.
			loginInfo = new JSONObject(sp.getString("loginInfo", "{}"));
		} catch (JSONException e) {
			loginInfo = new JSONObject();
		}
	}

	private void save() {
		// Writes every field together with apply, which returns at once and commits in the
		// background.
		getSp().edit().putString("host", host).putInt("port", port).putString("userName", userName)
				.putString("userPass", userPass).putString("session", session).putBoolean("autoLogin", autoLogin)
				.putString("loginInfo", loginInfo.toString()).apply();
	}

	/** 应用接收登录、通话与上传结果的回调 */
	public void setPhoneBackStatus(PhoneBackStatus aBack) {
		phoneBackStatus = aBack;
	}

	public PhoneBackStatus getPhoneBackStatus() {
		return phoneBackStatus;
	}

	/**
	 * 登录。正在登录或距上次登录不足3秒时返回 false。成功时回调 0 与服务器回复,
	 * 失败时回调非0与错误文字。
	 */
	public boolean userLogin(Context ctx, final String user, final String pass, String aHost, int aPort, final CallHttpBack cb) {
		synchronized (this) {
			// The check and the update share the lock, so two quick calls start only one request;
			// for example, a second call 1.5 s after the first returns false even if the first has
			// finished.
			if (loginIng || System.currentTimeMillis() - lastLoginTime < LOGIN_INTERVAL) {
				return false;
			}
			loginIng = true;
			lastLoginTime = System.currentTimeMillis();
		}
		if (mContext == null) {
			initPath(ctx);
		}
		// Switches the server and port and drops the old session before the request; none of these
		// are restored if the login fails.
		host = aHost;
		port = aPort;
		session = "";
		HttpManager.getInstance(mContext).CallHttpInterface("userLogin", new CallHttpBack() {
			@Override
			public void CallHttpResult(int aType, String obj, Map<String, Object> aParams) {
				String rest = obj;
				// aType 0 means only that the transport succeeded; the server's own code then
				// replaces it, and on a server error the error text replaces the raw reply passed
				// to cb.
				if (aType == 0) {
					MyJson js = new MyJson(obj);
					aType = js.getCode();
					if (aType == 0) {
						loginOk(user, pass, js.getRoot());
					} else {
						rest = js.getErrorMsg();
					}
				}
				// Cleared before the callbacks run, so a callback can start a new login, subject
				// to the 3 s interval.
				loginIng = false;
				if (aType == 0 && phoneBackStatus != null) {
					phoneBackStatus.LoginBack(obj);
				}
				if (cb != null) {
					cb.CallHttpResult(aType, rest, aParams);
				}
			}
		}, "userName", user, "userPass", pass);
		return true;
	}

	private void loginOk(String user, String pass, JSONObject info) {
		userName = user;
		userPass = pass;
		// The session id comes from the reply's sessionId field; optString gives "" when it is
		// absent.
		session = info.optString("sessionId");
		loginInfo = info;
		// Auto-login is turned on only here, by a successful login, and off only in LoginOut.
		autoLogin = true;
		save();
		phoneService.loginChanged();
	}

	/** 有保存的帐号且没有退出登录 */
	public boolean getAutoLoginService(Context ctx) {
		if (mContext == null) {
			initPath(ctx);
		}
		return autoLogin && !baseUtil.isNullString(userName) && !baseUtil.isNullString(userPass);
	}

	public boolean IsLoginOk(Context ctx) {
		// Logged in means a non-empty session; ctx is not read.
		return !baseUtil.isNullString(session);
	}

	/** 退出登录:清除会话与自动登录,保留服务器、帐号和密码 */
	public void LoginOut(Context ctx) {
		if (mContext == null) {
			initPath(ctx);
		}
		// After this, getAutoLoginService returns false until a new login succeeds.
		session = "";
		autoLogin = false;
		save();
		phoneService.loginChanged();
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getServerUrl() {
		return host + ":" + port;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserPass() {
		return userPass;
	}

	public void setUserSession(String aSession) {
		session = aSession;
		if (mContext != null) {
			save();
		}
	}

	public String getInterFaceUrl(String funcName) {
		return "http://" + getServerUrl() + "/voip/" + funcName + ".json?sessionId=" + session;
	}

	public String getAllUrl(String path) {
		return "http://" + getServerUrl() + path + (path.indexOf('?') >= 0 ? "&" : "?") + "sessionId=" + session;
	}

	public String getRootUrl(String name) {
		return getInterFaceUrl(name);
	}

	/** 相对地址("/"开头)加上服务器与会话,其余原样 */
	public String getCheckUrl(Context ctx, String url) {
		if (url == null) {
			return "";
		}
		// Only text starting with / is treated as relative; null becomes "".
		return url.startsWith("/") ? getAllUrl(url) : url;
	}

	public String getServiceMainUrl() {
		return loginInfo.optString("serviceMainUrl");
	}

	public String getCompLinkMan() {
		return loginInfo.optString("compLinkMan");
	}

	public String getCompName() {
		return loginInfo.optString("compName");
	}

	/** 最近一次 socket 数据在 15 秒内即为在线 */
	public boolean getUserOnTime() {
		// Compares against the time given to setNewUserOnTime: a value set 10 s ago gives true,
		// one set 16 s ago gives false, and the initial 0 means offline.
		return System.currentTimeMillis() - userOnTime < ONLINE_TIME;
	}

	public void setNewUserOnTime(long ms) {
		userOnTime = ms;
	}

	/** 上线(0)或下线(1):告诉应用,上线时向服务器报告水位线 */
	public void waterline(int state) {
		if (state == 0 && mContext != null) {
			// The server report is sent only when going online with a context available; the app
			// callback hears both states.
			HttpManager.getInstance(mContext).CallHttpInterface_waterline(null);
		}
		if (phoneBackStatus != null) {
			phoneBackStatus.waterline(state);
		}
	}

	/** 是否可以与服务器通讯(已登录) */
	public boolean getMobileBombNetModel(Context ctx) {
		return IsLoginOk(ctx);
	}

	public int getExteLoginType() {
		return loginInfo.optInt("loginType");
	}

	public void setExteLoginType(int type) {
		try {
			// Saved only if initPath has already run; otherwise the change lives in memory until
			// the next save.
			loginInfo.put("loginType", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (mContext != null) {
			save();
		}
	}

	public int getPhoneuploadtype() {
		return loginInfo.optInt("phoneuploadtype");
	}

	public boolean IsCheckBlack() {
		return loginInfo.optInt("isCheckBlack") == 1;
	}

	/** 电话状态,0 为空闲 */
	public int getPhoneState() {
		if (mContext == null) {
			// Without a context, reports idle instead of querying TelephonyManager.
			return TelephonyManager.CALL_STATE_IDLE;
		}
		return ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getCallState();
	}

	/** 号码只留数字的后11位,用来比对号码 */
	public String getPhoneLastBit(String phone) {
		String digits = phone == null ? "" : phone.replaceAll("[^0-9]", "");
		// For example, "+86 123 4567 8901" has 13 digits, and the last 11 give "12345678901";
		// shorter numbers come back as their digits only.
		return digits.length() > 11 ? digits.substring(digits.length() - 11) : digits;
	}

	public int getDisablePhoneNum() {
		return loginInfo.optInt("disablePhoneNum");
	}

	public int getAppSingDict() {
		return loginInfo.optInt("appSingDict");
	}

	public int getUseDataType() {
		return loginInfo.optInt("useDataType");
	}

	public String getFtpUrl() {
		return loginInfo.optString("ftpHost");
	}

	public int getFtpPort() {
		// Falls back to 21, the standard FTP port, when the reply lacks ftpPort; the other
		// settings fall back to 0 or "".
		return loginInfo.optInt("ftpPort", 21);
	}

	public String getFtpUser() {
		return loginInfo.optString("ftpUser");
	}

	public String getFtpPass() {
		return loginInfo.optString("ftpPass");
	}

	public int getSocketPort() {
		return loginInfo.optInt("socketPort");
	}

	/** 登录回复中的挂机短信设置,没有时不发送(sendType 0) */
	public smsConfig getSmsConfig() {
		JSONObject sms = loginInfo.optJSONObject("smsConfig");
		return sms == null ? new smsConfig() : new smsConfig(sms);
	}
}
