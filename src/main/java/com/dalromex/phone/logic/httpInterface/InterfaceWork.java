/*
 * Runs an HTTP POST of wsParam to httpUrl and keeps the outcome for whatever drives this
 * AbstractWork. doWork fills code and rest, and getErrorType and getRest read them afterwards, so
 * those values mean something only after doWork has run. An attempt that fails leaves code at -1,
 * and that value is what triggers a retry. getErrorType also post-processes a successful body: a
 * JSON code of 10002 becomes 403, and any newsessionId is pushed into MYSDK. The callback is only
 * stored here and handed back through getOnCallHttpBack.
 */
package com.dalromex.phone.logic.httpInterface;

import android.content.Context;

import com.dalromex.phone.MyPhone.MyJson;
import com.dalromex.phone.util.StringUtils;
import com.dalromex.phoneSdk.MYSDK;
import com.dalromex.phoneSdk.util.HttpRestData;
import com.dalromex.phoneSdk.util.HttpUtils;

import java.util.Map;

public class InterfaceWork extends AbstractWork {
	private Context mContext;
	private String httpUrl;
	private int type;
	private CallHttpBack onBack;
	/**
	 * Read timeout passed to HttpUtils. It is 0 by default, and any positive value turns off the
	 * retry in doWork.
	 */
	private int readOutTime=0;
	private int time = 5 * 1000;
	private int code = -1;
	private int error = 0;
	private String rest = "";
	private Map<String, Object> wsParam;

	public Map<String, Object> getWsParam() {
		return wsParam;
	}

	public InterfaceWork(Context context) {
		mContext = context;
	}

	public void setReadOutTime(int value) {
		readOutTime = value;
	}

	public void setWsParam(Map<String, Object> aParameter) {
		wsParam = aParameter;
	}

	public String getHttpUrl() {
		return httpUrl;
	}

	public void setHttpUrl(String httpUrl) {
		this.httpUrl = httpUrl;
	}

	public int getType() {
		return type;
	}

	public void setError(int aError) {
		error = aError;
	}

	public void setType(int type) {
		this.type = type;
	}

	public CallHttpBack getOnBack() {
		return onBack;
	}

	public void setOnBack(CallHttpBack onBack) {
		this.onBack = onBack;
	}

	@Override
	public void doWork() {
		// At most two attempts. The second runs only if the first left code at -1 and readOutTime
		// is not positive, so a caller that sets a read timeout gets a single attempt.
		for (int i = 0; i < 2; i++) {
			PostCallOkHttp();
			if (code != -1 || readOutTime > 0) {
				break;
			}
		}
	}

	@Override
	public void stop() {
	}

	@Override
	public int getErrorType() {
		// Only a code of 0 is inspected. Because code is overwritten with 403 here, a later call
		// returns 403 without parsing the body again.
		if (code == 0) {
			MyJson js = new MyJson(rest);
			if (js.getCode() == 10002) {
				code = 403;
			} else {
				try {
					// A failure while reading the session field is swallowed, so the result code
					// is still returned.
					String newsessionId = js.getRoot().optString("newsessionId");
					if (!StringUtils.isEmpty(newsessionId)) {
						MYSDK.getInstance().setUserSession(newsessionId);
					}
				} catch (Exception e) {
				}
			}
		}
		return code;
	}

	@Override
	public String getRest() {
		return rest;
	}

	@Override
	public void WorkEnd(int error) {
	}

	@Override
	public boolean TimeOut() {
		return false;
	}

	@Override
	public CallHttpBack getOnCallHttpBack() {
		return onBack;
	}

	private void PostCallOkHttp() {
		try {
			HttpRestData strResult = HttpUtils.submitPostData(httpUrl, wsParam, readOutTime);
			// An initial result of -1 leads to a second request through getPostData after a 200 ms
			// pause. If submitPostData returns null, the next line throws and the catch records
			// -1.
			if (strResult != null && strResult.getCode() == -1) {
				sleeptime(200);
				strResult = HttpUtils.getPostData(httpUrl, wsParam, readOutTime);
			}
			code = strResult.getCode();
			rest = strResult.getRest();
		} catch (Exception e) {
			// On failure, rest keeps whatever value it had before.
			code = -1;
		}

	}

	private void sleeptime(long l) {
		try {
			Thread.sleep(l);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Map<String, Object> getSendParam() {
		return wsParam;
	}
}
