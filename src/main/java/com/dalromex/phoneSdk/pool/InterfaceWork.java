/*
 * Performs one HTTP POST for HttpManager and turns the outcome into a code and text for the
 * callback. A preset error skips the request and reports a fixed message. Otherwise up to two
 * attempts are made 500 ms apart, and within each attempt a -1 from submitPostData leads to one
 * more try through getPostData after 200 ms. When the code is 0, getErrorType parses the body,
 * maps a JSON code of 10002 to 403 and stores any newsessionId; WorkEnd then sends a service
 * message when the code is 403.
 */
package com.dalromex.phoneSdk.pool;

import android.content.Context;

import com.dalromex.phoneSdk.MYSDK;
import com.dalromex.phoneSdk.util.HttpRestData;
import com.dalromex.phoneSdk.util.HttpUtils;
import com.dalromex.phoneSdk.util.MessageManage;
import com.dalromex.phoneSdk.util.MyJson;
import com.dalromex.phoneSdk.util.StringUtils;

import java.util.Map;

/** 接口异步实现类 */
public class InterfaceWork extends AbstractWork {
	private String httpUrl ;
	private Map<String,Object> wsParam ;
	private int time = 5000 ;
	/**
	 * -1 means no attempt has yet produced another code, and it is what keeps the retry loop in
	 * doWork going.
	 */
	private int code = -1;
	private String rest = "" ;
	private int error = 0;
	private CallHttpBack onBack ;
	private Context mContext;
	private int type;

	public void setWsParam(Map<String, Object> wsParam) {
		this.wsParam = wsParam;
	}
	
	public void setHttpUrl(String httpUrl) {
		this.httpUrl = httpUrl;
	}

	public void setError(int error) {
		this.error = error;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	public void setOnBack(CallHttpBack onBack) {
		this.onBack = onBack;
	}

	public InterfaceWork(Context ctx){
		mContext = ctx;
	}
	
	@Override
	public void doWork() {
		switch (this.error) {
		
		case 1 : //接口名为空
			this.rest = "调用接口名为空";
			this.code = error;
			break;
		case 2 : //用户未登录
			this.rest = "用户还没有登录";
			this.code = error;
			break;
			
		default :
			// At most two passes: if the first returns -1, the loop sleeps 500 ms and tries once
			// more, while any other code ends the loop at once.
			for(int i = 0 ;i < 2 ; i++){
				PostCallOkHttp();
				if(code != -1){
					break;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	
			}
			break;
		}
	}

	@Override
	public void stop() {}

	@Override
	public int getErrorType() {
		
		// Only code 0 responses are inspected. Because of the remap to 403, the second call from
		// endWork sees 403 and skips this block, so the session is not stored twice for a remapped
		// response.
		if(code == 0){
			
			MyJson js = new MyJson(rest);
			if(js.getCode() == 10002){
				
				code = 403 ;
			}
			
			try {
				String newsessionId = js.getRoot().optString("newsessionId");
				if(!StringUtils.isEmpty(newsessionId)){
					MYSDK.getInstance().setUserSession(newsessionId);
				}
			} catch (Exception e) {
			}
			
		}
		
		return code ;
	}

	@Override
	public String getRest ( ) {
		return rest ;
	}

	@Override
	public void WorkEnd(int aType) {
		
		// The 403 can come from the 10002 remap in getErrorType or directly from the HTTP result
		// code.
		if(aType == 403 && mContext != null){
			MessageManage.SendServiceMsg(2001, "3", mContext); 
		}
	}
	
	@Override
	public boolean TimeOut() {
		return false ;
	}

	@Override
	public CallHttpBack getOnCallHttpBack() {
		return onBack ;
	}
	/**
	 * 请求获取结果
	 */
	private void PostCallOkHttp() {
		HttpRestData strResult = HttpUtils.submitPostData(httpUrl,wsParam,0);
		if(strResult != null){
			if (strResult.getCode() == -1) {
				sleeptime(200) ;
				strResult = HttpUtils.getPostData( httpUrl,wsParam,0);
			}
		}
		
		code = strResult.getCode();
		rest = strResult.getRest();
	}

	private void sleeptime(long atime){
		try {				
			Thread.sleep(atime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}		
	}

	@Override
	public Map<String, Object> getSendParam() {
		return wsParam;
	}
}
