/*
 * Drives one shared SIP phone session on top of EasyLinphone: initCall registers an account, the
 * registration callback reports progress through LoginResult, and the phone callback reacts to
 * call events. Each incoming or outgoing call creates a MediaRecorderVo, opens the configured
 * activity, and hands the record to the CallPhoneStatusFace listener as the call is offered,
 * answered and ended. saveData closes the record on end or release. The loginIng and loginStatus
 * flags keep initCall from starting a second login while one is pending or done, and killSelf
 * clears them.
 */
package com.dalromex.phone.sipvoip;

import android.content.Context;
import android.content.Intent;

import com.dalromex.phone.sipvoip.callback.CallPhoneStatusFace;
import com.dalromex.phone.sipvoip.callback.LoginResult;
import com.dalromex.phone.sipvoip.callback.PhoneCallback;
import com.dalromex.phone.sipvoip.callback.RegistrationCallback;

import org.linphone.core.LinphoneCall;

public class SipPhoneCall {
	private boolean loginStatus = false;//登录成功了
	private static SipPhoneCall instance = null;
	private MediaRecorderVo SipVo = null;//通话录音记录
	private Context mContext = null;
	private int custPort=0;
	/**
	 * True from initCall until registration succeeds or fails; while set, initCall returns at
	 * once.
	 */
	private boolean loginIng = false;
	private String sip_phone;//电话号码
	private CallPhoneStatusFace callstatus = null;
	private Class<?> openActivity = null;
	/**
	 * Counts registration results of none or failed since the last success, which resets it to 0.
	 */
	private int loginNum;
	public static final int Direction_out = 1;//外呼
	public static final int Direction_in = 2;//呼入
	private LoginResult loginResult;//登录结果
	private String serviceUrl;
	private int servicePort;
	
	private SipPhoneCall(){}
	
	public void setServiceTcpPort(int val){
		this.servicePort = val;
	}
	
	public void setSip_phone(String aPhone){
		this.sip_phone = aPhone;
	}
	
	public String getSip_phone(){
		return sip_phone;
	}
	
	public boolean getLoginStatus(){
		return loginStatus;
	}
	
	public static SipPhoneCall getInstance(){
		if(instance==null){
			instance = new SipPhoneCall();
		}
		return instance;
	}

	public Context getmContext() {
		return mContext;
	}

	private void startActivity(Context mContext,Class<?> cls){
		// 打开新的activity
		Intent intent = new Intent();
	    intent.setClass(mContext, cls);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//设置标志     
	    mContext.startActivity(intent);
	}
	
	private boolean CheckStringIsNull(String s){
		if("".equals(s) || s==null){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * The context is saved even when the method returns early; a login already pending or done, or
	 * any null or empty argument, leaves the login state unchanged. Both callbacks are added
	 * before the account is set and login starts.
	 */
	public void initCall(Context context,String sip_id, String sip_pwd, String sip_url){
		mContext = context;
		if(loginStatus || loginIng)return;
		if(CheckStringIsNull(sip_id) || CheckStringIsNull(sip_pwd) || CheckStringIsNull(sip_url)){
			return;
		}
		loginIng = true;
		loginNum = 0;
		serviceUrl = sip_url;
		EasyLinphone.startService(context);
		EasyLinphone.addCallback(RegCallBack, callback);
		EasyLinphone.setAccount(sip_id, sip_pwd, sip_url);
		EasyLinphone.login();//登录
	}
	
	/**
	 * Acts only once LinphoneManager exists; resetting both flags lets initCall log in again.
	 */
	public void killSelf(){
		if(LinphoneManager.isInstantiated()){
			LinphoneUtils.getInstance().closeNetWork(mContext);
	        loginStatus = false;
	        loginIng = false;
	    }
	}
	
	public void setLoginIng(boolean status){
		this.loginIng = status;
	}
	
	public void setLoginStatus(boolean status){
		this.loginStatus = status;
	}
	
	//设置回调
	public void setCallStatus(CallPhoneStatusFace callStatus){
		this.callstatus = callStatus;
	}
	
	public void SetLoginResult(LoginResult loginResult){
		this.loginResult = loginResult;
	}
	
	public void setOpenActivity(Class<?> act){
		this.openActivity = act;
	}
	
	public int getLoginNum(){
		return loginNum;
	}
	
	/**
	 * Set to 1 when a call is offered or started and back to 0 on end or error.
	 */
	private int dict=0;//正在说话中的状态
	
	/**
	 * A port set through setServiceTcpPort always wins. Otherwise each call advances custPort
	 * through 0 to 20 and then wraps, so repeated calls yield different ports: step 0 gives 7080
	 * for a URL starting with "ai", else 5060; step 1 gives 5060 for "voip", else 7080; step n
	 * from 2 to 20 gives 7059+n, e.g. step 2 is 7061.
	 */
	public int getPort(){
		int sipport = 5060;
		if(servicePort!=0){
			sipport = servicePort;
		}else{
			String sURL = serviceUrl;
			if(CheckStringIsNull(sURL))sURL="";
			sURL = sURL.toLowerCase();
			switch(custPort){
				case 0:
					if(sURL.startsWith("ai")){
						sipport = 7080;
					}else{
						sipport = 5060;
					}
					break;
				case 1:
					if(sURL.startsWith("voip")){
						sipport = 5060;
					}else{
						sipport = 7080;
					}
					break;
				default:
					sipport = 7059 + custPort;
					break;
			}
			
			custPort++;
			if(custPort>20){
				custPort = 0;
			}
		}
		return sipport;
	}
	
	public int getDict(){
		return dict;
	}
	
	//登录回调
	private RegistrationCallback RegCallBack = new RegistrationCallback() {//后台返回登录情况
        @Override
        public void registrationNone() {
            super.registrationNone();
            loginNum++;
            if(loginResult!=null)loginResult.LoginStatus(0, null);
        }

        @Override
        public void registrationProgress() {
            super.registrationProgress();
            loginIng = true;
            if(loginResult!=null)loginResult.LoginStatus(1, null);
        }

        @Override
        public void registrationOk() {
            super.registrationOk();
            
            // Code 2 is sent only on the first success; later successes while already logged in
            // stay silent.
            if(loginResult!=null)
            	if(!loginStatus)loginResult.LoginStatus(2, null);
            
        	loginStatus = true;
        	loginIng = false;
        	loginNum=0;
        }

        @Override
        public void registrationFailed(String msg) {
            super.registrationFailed(msg);
            loginNum++;
            loginIng = false;
            if(loginResult!=null)
            	loginResult.LoginStatus(-1, null);
        }
    };
	
    private PhoneCallback callback = new PhoneCallback() {
        @Override
        public void incomingCall(LinphoneCall linphoneCall) {
            // The caller's user name becomes sip_phone, so the new record carries it.
            sip_phone = linphoneCall.getRemoteAddress().getUserName();
            dict = 1;
            setVo(Direction_in);
            super.incomingCall(linphoneCall);
            startActivity(mContext,openActivity);

            // Blocks this callback for one second after opening the activity, before the speaker
            // is switched off and the listener is told.
            try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			EasyLinphone.toggleSpeaker(false);
            if(callstatus!=null)callstatus.callIn(SipVo);
        }
        
        @Override
        public void outgoingInit() {
            super.outgoingInit();
            dict = 1;
            setVo(Direction_out);
            startActivity(mContext,openActivity);

            try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			EasyLinphone.toggleSpeaker(false);
            if(callstatus!=null)callstatus.callOut(SipVo);
        }
        
        @Override
        public void callConnected() {
            super.callConnected();
            
            EasyLinphone.toggleSpeaker(false);
            // Replaces the start of 0 from setVo, so the duration counts from the answer, not from
            // the ring.
            if(SipVo!=null)SipVo.setStartTime(System.currentTimeMillis());
            EasyLinphone.toggleMicro(false);
            
            if(callstatus!=null)callstatus.CallAnswer(SipVo);
        }

        @Override
        public void callEnd() {
            super.callEnd();
            dict = 0;
            if(callstatus!=null)callstatus.CallEndApp(SipVo);
            saveData();
        }

        @Override
        public void callReleased() {
            // If both callEnd and callReleased run, the second saveData finds SipVo null and does
            // nothing.
            saveData();
        }

        @Override
        public void error(String msg) {
        	dict = 0;
            LinphoneUtils.getInstance().hangUp();
            LinphoneService.getInstance().updateNetworkReachability();
            if(callstatus!=null)callstatus.Error(msg);
        }
    };
    
    //存储数据
    private Object lockdata = new Object();
	private void saveData(){
		synchronized(lockdata){
			if(SipVo!= null){
				// A call that never connected still has start 0; setting it now gives a
				// zero-length duration.
				if(SipVo.getStartTime()==0){
					SipVo.setStartTime(System.currentTimeMillis());
				}
				SipVo.setEndTime(System.currentTimeMillis());
				
				SipVo = null;
			}
		}
	}
    
	private void setVo(int type){
		// A startTime of 0 marks a call not yet connected, which saveData checks.
		SipVo = new MediaRecorderVo(sip_phone);
        SipVo.setId(System.currentTimeMillis());
        SipVo.setStartTime(0);
        SipVo.setDirection(type);
        SipVo.setFilename(null);
        SipVo.setCtdId(1);
        SipVo.setFilestatus(2);
        SipVo.setUserName(sip_phone);
        SipVo.setSendNum(0);
	}
}
