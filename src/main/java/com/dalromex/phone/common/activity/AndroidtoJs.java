/*
 * Bridges a WebView page to native phone features. The page passes a JSON command to exec, and its
 * action field selects one branch. Every branch writes its outcome into a single response object,
 * which defaults to code 0 and is returned as a JSON string. Recording, call-record
 * retransmission, contacts, call history, dialing, location and call-task branches hand off to
 * shared singletons such as RecordHelper, SDKDATA, MYSP and CallPhone. The location and task
 * branches block the caller on a private lock until an asynchronous callback fills the response or
 * a timeout passes, so the page sees them as synchronous.
 */
package com.dalromex.phone.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.dalromex.phone.MyPhone.MYSP;
import com.dalromex.phone.MyPhone.MessageManage;
import com.dalromex.phone.MyPhone.MyJson;
import com.dalromex.phone.PhoneInterface.netObjectNoity;
import com.dalromex.phone.TaskManager.RemoteCallActivity;
import com.dalromex.phone.UtilRecord.RecordHelper;
import com.dalromex.phone.location.CurrentLoacation;
import com.dalromex.phone.location.interfaceLocation;
import com.dalromex.phone.logic.httpInterface.CallHttpBack;
import com.dalromex.phone.logic.httpInterface.HttpManager;
import com.dalromex.phone.model.bo.ContactBo;
import com.dalromex.phone.service.CallPhone;
import com.dalromex.phone.sipvoip.SipPhoneCall;
import com.dalromex.phone.ui.activity.init.InitActivity;
import com.dalromex.phone.ui.activity.web.WebViewActivity;
import com.dalromex.phone.util.AppUtils;
import com.dalromex.phone.util.DateUtil;
import com.dalromex.phone.util.Utils;
import com.dalromex.phoneSdk.CdrRecordData;
import com.dalromex.phoneSdk.MYSDK;
import com.dalromex.phoneSdk.SDKDATA;
import com.dalromex.phoneSdk.vo.MediaRecorderVo;
import com.dalromex.phoneSdk.vo.TaskDataInfo;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidtoJs {
	private Context mContext;
	private CurrentLoacation fCurrentLoacation;
	/**
	 * locaAddr and mapLocation are written by the location callbacks and read by setLocation after
	 * its wait; both are reset at the start of every getLocation request.
	 */
	private String locaAddr;
	private AMapLocation mapLocation;
	/**
	 * Receiver for the camera and close actions; when it is null, those actions answer code 1
	 * instead.
	 */
	private netObjectNoity netObjectNoity;
	private Gson gson;

	public AndroidtoJs(Context context,netObjectNoity fnetObjectNoity,Gson aGson) {
		mContext = context;
		gson = aGson;
		netObjectNoity = fnetObjectNoity;
	}

	/**
	 * These monitors are used only for the wait/notify handshakes in setLocation and setTaskData:
	 * the request thread waits on one while a callback notifies it.
	 */
	private Object LocationLock = new Object();
	private Object TaskNodeLock = new Object();

	/**
	 * Android calls this on a JavaScript bridge thread, not the UI thread, which is why the
	 * blocking waits below do not freeze the screen. Unknown or missing actions match no branch
	 * and return {"code":0} unchanged. A malformed command, or a missing required field such as
	 * recordId, startTime or url, ends in the JSONException handler with code 1.
	 */
	@JavascriptInterface
	public String exec(String comm) {
		JSONObject ret = null;
		
		try {
			ret = new JSONObject("{}");
			ret.put("code", 0);
			JSONObject json = new JSONObject(comm);
			String action = json.optString("action");
			
			if("camera".equals(action)){
				if(netObjectNoity!=null){
					// The response object itself is passed to the receiver, so it can add fields
					// before exec returns it.
					netObjectNoity.netObjectNoity(0, "camera", ret);
				}else{
					ret.put("code", 1);	
					ret.put("message", "系统错误");				
				}
			}else if ("startRecord".equals(action)){
				JSONObject obj = RecordHelper.getInner().StartRecord(mContext);
				ret.put("data", obj);
			}else if ("pauesRecord".equals(action)){
				if(!RecordHelper.getInner().setPause()){
					ret.put("code", 1);	
				}				
			}else if("stopRecord".equals(action)){
				if(!RecordHelper.getInner().stop()){
					ret.put("code", 1);	
				}
			}else if("stopRecordAll".equals(action)){
				RecordHelper.getInner().stopAll();
				ret.put("code", 0);	
			}else if("getRecordInfo".equals(action)){
				String id = json.getString("recordId");
				JSONObject obj = RecordHelper.getInner().getInfo(id);		
				if(obj!=null){
					ret.put("data", obj);
				}else{
					ret.put("code", 1);	
					ret.put("message", "没有相关录音数据");		
				}
			}else if ("setArqCdrRecord".equals(action)){
				// getString throws when a time is absent, and an empty value is caught by
				// CheckStringIsNull. Valid times are converted with DateUtil.getNowDateTime before
				// DelCdrRecordData is called.
				String startTime = json.getString("startTime");
				String endTime = json.getString("endTime");
				if(Utils.CheckStringIsNull(startTime)||Utils.CheckStringIsNull(endTime)){
					ret.put("code", 1);	
					ret.put("message", "重传开始日期和结束日期不能为空");	
				}else{
					SDKDATA.getData(mContext).DelCdrRecordData(DateUtil.getNowDateTime(startTime), DateUtil.getNowDateTime(endTime));
				}
			}else if ("getuploadtime".equals(action)){
				ret.put("code", 0);
				ret.put("time", this.getSysStartTime());
			}else if ("setuploadtime".equals(action)){
				// opt returns null only when the key is absent. A non-numeric value passes this
				// check, and optLong turns it into 0, so {"time":5000} stores "5000" while
				// {"time":"x"} stores "0".
				if(json.opt("time")!=null){
					long aTime = json.optLong("time");				
					SDKDATA.getData(mContext).saveVoipCfg("CdrRecordMinDataId", aTime+"",false);
				}else{
					ret.put("code", 1);	
					ret.put("message", "需要要传一个时间参数time,长整型毫秒");	
				}								
			}else if ("retransmission".equals(action)){
				if(json.opt("id")!=null){
					long id = json.optLong("id");
					// Reloads the stored record by id and reattaches its media file through
					// CdrRecordData.
					MediaRecorderVo vo = SDKDATA.getData(mContext).getMediaRecorderVo_ById(id);
					if(vo!=null){
						CdrRecordData.getInstance().setMediaRecordVoFile(mContext, vo);
						// The status is reset to 0 and saved before SendDataService is triggered,
						// so the send service finds the record already stored with the new status.
						vo.setFilestatus(0);
						SDKDATA.getData(mContext).saveCdrRecordData_E(vo);	
						CdrRecordData.getInstance().SendDataService(mContext);
						ret.put("code", 0);
					}else{
						ret.put("code", 1);	
						ret.put("message", "找不到相关记录，请传数据ID");	
					}					
				}else{
					ret.put("code", 1);	
					ret.put("message", "没有传id参数，操作失败");					
				}				
			}else if ("contacts".equals(action)){
				setContacts(ret, json);		
			}else if("close".equals(action)){
				// A close request reaches the receiver with an empty tag and a null result.
				if(netObjectNoity!=null){
					netObjectNoity.netObjectNoity(0, "", null);
				}else{
					ret.put("code", 1);	
					ret.put("message", "不能关闭最顶层窗口");				
				}
			}else if ("userInfo".equals(action)){
				setUserInfo(ret);		
			}else if ("conversation".equals(action)){
				setConversation(ret,json);
			}else if ("callPhone".equals(action)){
				// callPhone and callPhoneMiddle differ only in the second argument to CallTel, 0
				// here and 9 below; a missing phone becomes an empty string.
				CallPhone.getInstance(mContext).CallTel(
						json.optString("phone"),
						0);
			}else if ("callPhoneMiddle".equals(action)){
				CallPhone.getInstance(mContext).CallTel(
						json.optString("phone"),
						9);
			}else if ("openUrl".equals(action)){
				// The url is required (getString), while title and phone default to empty strings.
				RemoteCallActivity.getInstance(mContext).openUrl(
						json.optString("title"), 
						json.getString("url"),
						json.optString("phone"));
			}else if ("exitApp".equals(action)){		
				// ExitApp runs first, and InitActivity is started 500 ms later. The Handler posts
				// to the looper of the thread that runs exec.
				MessageManage.ExitApp(mContext);
				new Handler().postDelayed(new Runnable(){   
				    public void run() {   
						   Intent intent = new Intent();
						   intent.setClass(mContext, InitActivity.class);
						   mContext.startActivity(intent);
				    }   
				 }, 500); 
			}else if ("getLocation".equals(action)) {
				setLocation(ret);
			}else if ("setTaskData".equals(action)) {
				setTaskData(ret,json);
			}else if ("getTaskData".equals(action)) {
				getTaskData(ret);
			}else if ("stopTaskData".equals(action)) {
				// The stored task is cleared only if one exists; otherwise the answer is code 1.
				if(MYSP.getInstance().getTaskNode()!=null){
					MYSP.getInstance().setTaskNode(mContext, null);
					ret.put("code", 0);
				}else{
					ret.put("code", 1);
					ret.put("message", "没有正在执行的任务");
				}
			}
		} catch (JSONException e1) {
			// Fields written before the failure stay in the response; only the code is forced to
			// 1.
			e1.printStackTrace();
			try {
				ret.put("code", 1);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
		}
		
		return ret.toString();
	}
	/**
	 * Reads the CdrRecordMinDataId setting as milliseconds. If it is missing or non-numeric,
	 * parsing fails and the current time is used, then formatted by DateUtil.getTime_date.
	 */
	private String getSysStartTime(){
		String sTime = SDKDATA.getData(mContext).getVoipCfg("CdrRecordMinDataId");
		long aTime = System.currentTimeMillis();
		try{
			aTime = Long.parseLong(sTime);
		}catch(Exception ex){
			
		}
		return DateUtil.getTime_date(aTime);
	}
	private void setTaskData(final JSONObject ret,final JSONObject json)throws JSONException {
		long ctkId = json.optLong("ctkId");
		// These defaults remain if no callback arrives within 30 s, or if the server replies with
		// a non-zero code, because that path writes nothing.
		ret.put("code", -1);
		ret.put("message", "未知错误");
		if(ctkId!=0){
			synchronized (TaskNodeLock) {
			// The request starts while this thread holds TaskNodeLock. A callback on another
			// thread blocks at its synchronized block until wait releases the monitor, so even a
			// fast reply cannot notify before this thread is waiting.
			HttpManager.getInstance(mContext).CallHttpInterface(
					"getCallTask", new CallHttpBack() {
						@Override
						public void CallHttpResult(int errorType, String rest,
								Map<String, Object> param) {
							if (errorType == 0) {
								MyJson js = new MyJson(rest);
								if (js.getCode() == 0) {
									// The request asks for up to 10 rows for this ctkId, but only
									// the first row becomes the stored task node.
									JSONArray pm = js.getRoot().optJSONArray("rows");
									if (pm != null && pm.length() > 0) {
										TaskDataInfo info = new TaskDataInfo(pm.optJSONObject(0));
										MYSP.getInstance().setTaskNode(mContext, info);
										try {
											ret.put("code", 0);
											ret.remove("message");
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}else{
										try {
											ret.put("code", 1);
											ret.put("message", "获取任务失败");
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							}else{
								try {
									ret.put("code", 1);
									ret.put("message", "HTTP错误，请重新登录");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							synchronized (TaskNodeLock) {
								TaskNodeLock.notifyAll();
							}
						}
					}, 0, "start", 0, "limit", 10, "ctkId", ctkId);
			
				try {
					// Waits at most 30000 ms and returns earlier once the callback calls
					// notifyAll.
					TaskNodeLock.wait(30000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}else{
			// An absent or 0 ctkId gives code 2, and no request is made.
			ret.put("code", 2);
			ret.put("message", "ctkId为能为空或0");		
		}	
	}
	/**
	 * Here data holds the task as a Gson JSON string, not a nested object as in setContacts.
	 */
	private void getTaskData(JSONObject ret)throws JSONException {
		TaskDataInfo info = MYSP.getInstance().getTaskNode();
		if(info!=null){
			ret.put("ctkId", info.getId());
			ret.put("code", 0);
			ret.put("data", gson.toJson(info));
		}else{
			ret.put("code", 1);
			ret.put("message", "没有可执行任务");
		}	
	}

	private void setLocation(JSONObject obj) throws JSONException {
		locaAddr = "";
		mapLocation = null;
		// A valid cached position from MYSP is used directly. Otherwise a fresh one-off location
		// request is made and waited for.
		if (MYSP.getInstance().checkGpsData()) {
			mapLocation = MYSP.getInstance().getCustLocation();
			locaAddr = mapLocation.getAddress();
		} else {
			synchronized (LocationLock) {
			// A new CurrentLoacation is created for each request. It is created and given its
			// listener inside the lock, for the same no-missed-notify reason as in setTaskData.
			fCurrentLoacation = new CurrentLoacation(mContext.getApplicationContext(), 0);
			fCurrentLoacation.setOnInterfaceLocation(new interfaceLocation() {
				@Override
				public void ReLocation(AMapLocation location) {
					mapLocation = location;
					if (location != null) {
						locaAddr = location.getAddress();
					}
					synchronized (LocationLock) {
						LocationLock.notifyAll();
					}
				}

				@Override
				public void OutTimeExit(String errorMsg) {
					locaAddr = errorMsg;
					synchronized (LocationLock) {
						LocationLock.notifyAll();
					}
				}
			});

			// 异步定位，需要使用wait等待定位结果
				try {
					// Waits at most 10000 ms; either callback wakes this thread early.
					LocationLock.wait(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The locator is closed after the wait, whether a fix, a timeout message or nothing
			// arrived.
			fCurrentLoacation.Close();
		}

		// With a fix, the answer is code 0 with address, coordinates and city. If OutTimeExit
		// delivered "msg", the answer is code 1 with message "msg". If no callback came within 10
		// s, locaAddr is still "" and the default message replaces it.
		if (mapLocation != null) {
			obj.put("code", 0);
			obj.put("address", locaAddr);
			obj.put("lon", mapLocation.getLongitude());
			obj.put("lat", mapLocation.getLatitude());
			obj.put("city", mapLocation.getCity());
		} else {
			obj.put("code", 1);
			if ("".equals(locaAddr) || locaAddr == null) {
				locaAddr = "未知错误";
			}
			obj.put("message", locaAddr);
		}
	}

	/**
	 * Each contact is serialized with Gson and reparsed, so the array holds nested objects rather
	 * than strings. A null or empty list leaves out data and keeps code 0.
	 */
	private void setContacts(JSONObject ret, JSONObject json)
			throws JSONException {
		Vector<ContactBo> list = MYSP.getInstance().getContactList(mContext);
		if (list != null && list.size() > 0) {
			JSONArray ar = new JSONArray();
			for (ContactBo bo : list) {
				JSONObject item = new JSONObject(gson.toJson(bo));
				ar.put(item);
			}
			ret.put("data", ar);
		}

	}

	private void startNewVebView(String title, String url) {
		if (url.startsWith("/voip/")) {
			url = "http://" + MYSDK.getInstance().getServerUrl() + url;
		}

		Intent it = new Intent();
		it.putExtra("url", url);
		it.putExtra("title", title);
		// FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an Activity.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.setClass(mContext, WebViewActivity.class);
		mContext.startActivity(it);
	}

	private void setConversation(JSONObject ret, JSONObject json)
			throws JSONException {
		// An absent page reads as 0, and negative pages are clamped to 0. Each page holds up to 50
		// records from getLimitData.
		int page = json.optInt("page");
		if (page < 0) {
			page = 0;
		}
		List<MediaRecorderVo> list = SDKDATA.getData(mContext).getLimitData(page,50);
		if (list != null && list.size() > 0) {
			JSONArray ar = new JSONArray();
			for (MediaRecorderVo bo : list) {
				JSONObject item = new JSONObject(gson.toJson(bo));
				ar.put(item);
			}
			ret.put("data", ar);
		}
	}

	/**
	 * Fields are added at the top level of the response, alongside code, not under data.
	 */
	private void setUserInfo(JSONObject obj) throws JSONException {
		obj.put("UserOnTime", MYSDK.getInstance().getUserOnTime());
		obj.put("userName", MYSDK.getInstance().getUserName());
		obj.put("model", Build.MODEL);
		obj.put("var",
				AppUtils.getAppVersionName(mContext.getApplicationContext()));
		obj.put("CompLinkMan",MYSDK.getInstance().getCompLinkMan());
		obj.put("CompName",MYSDK.getInstance().getCompName());
		obj.put("SipLoginStatus", SipPhoneCall.getInstance().getLoginStatus());
	}

}
