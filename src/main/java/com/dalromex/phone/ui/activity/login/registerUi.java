/*
 * Runs the trial-registration screen in two server steps that share state through fields. Sending
 * a code signs a timestamp with MD5, posts it with the phone number and keeps the mId the server
 * returns. Registering posts that mId with the code, phone and names, then keeps the password the
 * server returns in userPass. Both HTTP callbacks report back through SendLocaMsg codes, which
 * DoHandleMsg turns into tips, button states, a countdown or a dialog. Confirming the success
 * dialog sends message 0, which returns the server, phone and password to the caller with result
 * code 1 and closes the screen.
 */
package com.dalromex.phone.ui.activity.login;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalromex.phone.MyPhone.MyJson;
import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseActivity;
import com.dalromex.phone.common.dialog.MsgTip;
import com.dalromex.phone.logic.httpInterface.CallHttpBack;
import com.dalromex.phone.logic.httpInterface.HttpManager;
import com.dalromex.phone.ui.activity.web.WebViewActivity;
import com.dalromex.phone.util.InterfaceDialog;
import com.dalromex.phone.util.MD5;
import com.dalromex.phone.util.dialog.MyDialog;

import java.util.Map;

public class registerUi extends BaseActivity implements View.OnClickListener{					

	private Button   btn_sendcode,btn_register;
	private EditText et_username_regiter,et_service_regiter,et_code,regInfoCompName,regInfoUserName;
	private TextView readxy;
	/**
	 * mId is set only by a successful send-code reply and userPass only by a successful
	 * registration; both stay null until then and are sent or returned as they are.
	 */
	private String   mId,userPass;
	private CheckBox selectxy;
    /**
     * Joined with "@" and the timestamp in getMd5 to form the sign parameter.
     */
    private static final String pas = "YOUR_SIGN_SECRET";
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_sendcode:
				SendRegisterCode();
				break;
			case R.id.btn_register:
				RegisterNewUser();
				break;
			case R.id.readxy:
				startWebView("软件许可及服务协议","file:///android_asset/www/register.html");
				break;
			default:
				break;

		}
	}
	private void startWebView(String title,String  url){
		Intent it = new Intent();
		it.putExtra("url", url);
		it.putExtra("title", title);
		startActivity(WebViewActivity.class, it);
	}
	private void RegisterNewUser() {
		// The agreement checkbox is tested first; an unchecked box stops the request before any
		// field is read.
		if(!selectxy.isChecked()){
			SendLocaMsg(9,"你没有同意测试协议，不能注册");
			return;
		}
		String code = "" + et_code.getText();
		code = code.trim();
		String phone = getPhone();
		String aCompName = "" + regInfoCompName.getText();
		String aUserName = "" + regInfoUserName.getText();
		aUserName = aUserName.trim();
		aCompName = aCompName.trim();
		// Only the user name is required here; an empty code, phone or company name is still sent.
		if(aUserName.length() == 0){
			SendLocaMsg(9,"请输入你的姓名");
			return;
		}
		// The button stays unclickable until the callback below runs, so a second request cannot
		// start while one is pending.
		btn_register.setClickable(false);
		showProgressDialog("正在注册测试账号，请稍后...");
		// After the callback, 0 is passed, followed by alternating parameter names and values.
		HttpManager.getInstance(mContext).CallHttp_Url(getServiceUrl() + "RegisterNewUser.json",
				new CallHttpBack() {
					@Override
					public void CallHttpResult(int errorType, String rest, Map<String, Object> param) {
						btn_register.setClickable(true);
						dismissProgressDialog();
						if(errorType == 0){
							MyJson js = new MyJson(rest);
							if(js.getCode() == 0){
								// The password the server returns is kept for message 0, which
								// hands it back to LoginActivity.
								userPass = js.getRoot().optString("pass");
								SendLocaMsg(2,"账号：" + getPhone()
										+ ",密码：" + userPass
										+ "\n确定后APP将自动登录");
							}else{
								SendLocaMsg(9,"错误:"
										+ js.getRoot().optString("message"));
							}
						}else{
							SendLocaMsg(9,"网络错误");
						}
					}
				},0,"mId",mId,"phone",phone,"code",code,
				"userName",aUserName,"compName",aCompName);

	}

	private String getPhone(){
		String phone = "" + et_username_regiter.getText();
		return phone.trim();
	}

	private void SendRegisterCode() {
		// Read once, so the timestamp parameter and the signed timestamp are the same value.
		long timestamp = System.currentTimeMillis();
		String phone = "" + et_username_regiter.getText();
		phone = phone.trim();
		if (phone.length() == 0) {
            MsgTip.ShowMsgTip(mContext,"手机号不能为空");
		}else {
			String aUrl = "" + et_service_regiter.getText();
			if(aUrl.trim().length() == 0){
                MsgTip.ShowMsgTip(mContext,"服务器地址不能为空");
				return;
			}
			// The button is locked before the request; message 4 keeps it locked for the countdown
			// and message 5 unlocks it after a failure.
			btn_sendcode.setClickable(false);
			btn_sendcode.setEnabled(false);
			showProgressDialog("正在发送验证码，请稍后...");
			HttpManager.getInstance(mContext).CallHttp_Url(getServiceUrl() + "sendRegisterCode.json?1=1",
					new CallHttpBack() {
						@Override
						public void CallHttpResult(int errorType, String rest, Map<String, Object> param) {

							dismissProgressDialog();
							if(errorType == 0){
								MyJson js = new MyJson(rest);
								if(js.getCode() == 0){
									// Needed later by RegisterNewUser, which sends it back with
									// the code.
									mId = js.getRoot().optString("mId");
									SendLocaMsg(9,"发送验证码成功，请注意查收");
									SendLocaMsg(4,"");
								}else{
									SendLocaMsg(9,"错误:"
											+ js.getRoot().optString("message"));
									SendLocaMsg(5,"");
								}
							}else{
								SendLocaMsg(9,"网络错误");
								SendLocaMsg(5,"");
							}
						}
					},0,"timestamp",timestamp,"phone",phone,"sign",
					getMd5(timestamp).toLowerCase());

		}

	}

	private String getMd5(long timestamp){
		return MD5.toMD5(pas + "@" + timestamp);
	}
	private String getServiceUrl(){
		String aUrl = "" + et_service_regiter.getText();
		return "http://" + aUrl.trim() + "/voip/";
	}



	@Override
	protected int loadLayResId() {
		return R.layout.activity_register;
	}

	@Override
	protected void buildConvertView() {
		et_service_regiter  = (EditText) findViewById(R.id.et_service_regiter);
		et_username_regiter = (EditText) findViewById(R.id.et_username_regiter);
		et_code             = (EditText) findViewById(R.id.et_code);

		btn_sendcode        = (Button) findViewById(R.id.btn_sendcode);
		btn_register        = (Button) findViewById(R.id.btn_register);
		// The default server is written already prefixed and with its port, unlike LoginActivity,
		// which adds both itself.
		et_service_regiter.setText("voip.phoneserver.example:8080");
		selectxy = (CheckBox)findViewById(R.id.selectxy);
		readxy = (TextView)findViewById(R.id.readxy);

		regInfoCompName = (EditText)findViewById(R.id.regInfoCompName);
		regInfoUserName = (EditText)findViewById(R.id.regInfoUserName);
	}

	@Override
	protected void buildListeners() {
		btn_sendcode.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		readxy.setOnClickListener(this);

	}
	@Override
	protected void buildData() {
		setTitle("申请试用",R.mipmap.img_back,R.id.tv_title);
	}
	@Override
	public void DodynamicReceiver(int opType,Intent intent){
	}
	@Override
	public void DoHandleMsg(Message msg) {
		switch (msg.what) {
			case 9:
				MsgTip.ShowMsgTip(mContext,""+msg.obj);
				break;
			case 5: //验证码未发出,可重新获取
				btn_sendcode.setClickable(true);
				btn_sendcode.setEnabled(true);
				break;
			case 4: { //发送注册验证码
				btn_sendcode.setClickable(false);
				btn_sendcode.setEnabled(false);
				CountDownTimer timer = new CountDownTimer(60*1000, 1000) {// 开启计时器，第一个参数为总时长，第二个参数为时间的间隔
					@Override
					public void onTick(long millisUntilFinished) {
						if (!isFinishing()){     //部前面任务的判断是进行时间显示，当退出本界面时，为了安全起见判断Activity是否销毁，在进行显示
							// The remaining milliseconds are cut down to whole seconds, so 59500
							// shows as 59.
							btn_sendcode.setText("倒计时" + millisUntilFinished / 1000 + "秒");
						}
					}

					@Override
					public void onFinish() {
						if (!isFinishing()) {  //如果Activity没销毁，进行下面的操作

							btn_sendcode.setText("获取验证码");
							btn_sendcode.setClickable(true);
							btn_sendcode.setEnabled(true);
						}
					}
				};
				timer.start();
				break;
			}
			// Shows the same confirm dialog as case 2 under a different title; OK also leads to
			// message 0.
			case 1:
				MyDialog.showDialog_ok(mContext,"申请提示","" + msg.obj,
						new InterfaceDialog() {
							@Override
							public void CallDialog(String str, Object st) {
								if("OK".equals(str)){
									msgHandle.sendEmptyMessage(0);
								}
							}
						},null);
				break;
			case 2:
				// Sent after a successful registration; only the OK answer goes on to return the
				// account to the login screen.
				MyDialog.showDialog_ok(mContext,"申请成功","" + msg.obj,
						new InterfaceDialog() {
							@Override
							public void CallDialog(String str, Object st) {
								if("OK".equals(str)){
									msgHandle.sendEmptyMessage(0);
								}
							}
						},null);
				break;
			case 0:{
				String aUrl = "" + et_service_regiter.getText();
				String phone = getPhone();
				// The server text is returned as typed, without a scheme or path, in the form
				// LoginActivity's server field expects; userPass is the password from the
				// registration reply.
				Intent data = new Intent();
				data.putExtra("userPass", userPass);
				data.putExtra("serviceUrl",aUrl.trim());
				data.putExtra("userPhone", phone.trim());

				setResult(1, data);
				finish();
				break;
			}
			default:
				break;

		}
	}

}
