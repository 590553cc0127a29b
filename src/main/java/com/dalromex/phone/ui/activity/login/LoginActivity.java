/*
 * Runs the login screen: it fills the server, user and password fields from the values the SDK
 * holds, builds a host and port from them and hands the login to MYSDK.userLogin, whose reply
 * arrives in the CallHttpBack field. A Timer started in buildConvertView, together with onResume,
 * restarts phoneService and TelephonyService whenever either reports it is not ready, because
 * login refuses to run unless both are ready. The register link opens registerUi for a result, and
 * a successful registration fills the fields and logs in at once. MYSP's logging-in flag is set
 * when the views are built and cleared in onDestroy.
 */
package com.dalromex.phone.ui.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalromex.phone.MyPhone.MYSP;
import com.dalromex.phone.MyPhone.MessageManage;
import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseActivity;
import com.dalromex.phone.common.dialog.MsgTip;
import com.dalromex.phone.config.PhoneConst;
import com.dalromex.phone.service.CallPhone;
import com.dalromex.phone.service.TelephonyService;
import com.dalromex.phone.ui.activity.home.MainFragmentActivity;
import com.dalromex.phone.util.Utils;
import com.dalromex.phone.util.baseUtil;
import com.dalromex.phoneSdk.MYSDK;
import com.dalromex.phoneSdk.phoneService;
import com.dalromex.phoneSdk.pool.CallHttpBack;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_service,et_username,et_password;
    private Button btn_login;
    /**
     * Created in buildConvertView and cancelled in onDestroy, so it must be non-null by the time
     * the activity is destroyed.
     */
    private Timer timer = null;
	private TextView reglogid ;
    /**
     * Receives the result of MYSDK.userLogin; errorType 0 opens the main screen and closes this
     * one, and any other value passes the reply text on to be shown.
     */
    private CallHttpBack CallHttpBack = new CallHttpBack() {
        @Override
        public void CallHttpResult(int errorType, String rest,
                                   Map<String, Object> param) {
            dismissProgressDialog();
            switch (errorType) {
                case 0:
                    startActivity(MainFragmentActivity.class);
                    finish();
                    break;
                default:
                    // Message code 1 is the case DoHandleMsg handles by showing msg.obj as a tip.
                    SendLocaMsg(1, rest);
                    break;
            }
        }
    };

    @Override
    protected int loadLayResId() {
        return R.layout.activity_login;
    }

    @Override
    protected void buildConvertView() {
        setTitle("登录",R.id.tv_title);
        et_service = (EditText) findViewById(R.id.et_service);
        Drawable drawable= getResources().getDrawable(R.mipmap.server);
        drawable.setBounds(0,0,80,80);//第一0是距左边距离，第二0是距上边距离，80分别是长宽
        et_service.setCompoundDrawables(drawable,null,null,null);

        et_username = (EditText) findViewById(R.id.et_username);
        Drawable drawable1= getResources().getDrawable(R.mipmap.user);
        drawable1.setBounds(0,0,80,80);//第一0是距左边距离，第二0是距上边距离，80分别是长宽
        et_username.setCompoundDrawables(drawable1,null,null,null);

        et_password = (EditText) findViewById(R.id.et_password);
        Drawable drawable2= getResources().getDrawable(R.mipmap.password);
        drawable2.setBounds(0,0,80,80);//第一0是距左边距离，第二0是距上边距离，80分别是长宽
        et_password.setCompoundDrawables(drawable2,null,null,null);

        btn_login = (Button) findViewById(R.id.btn_login);



		findViewById(R.id.relay_top).setBackgroundColor(getResources().getColor(R.color.details_nav));
		tv_title .setTextColor(Color.WHITE);
		reglogid = (TextView)findViewById(R.id.reglogid);

		// Stays true for the whole life of this screen until onDestroy sets it back to false.
		MYSP.getInstance().setLoginIng(true);

        // First run after 1000 ms, then every 1000 ms on the timer's own thread, until onDestroy
        // cancels it.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!phoneService.isReady()) {
                    mContext.startService(new Intent(mContext, phoneService.class));
                }
                // 通话通知服务
                if (!TelephonyService.isReady()) {
                    mContext.startService(new Intent(mContext, TelephonyService.class));
                }
            }
        }, 1000, 1000);
    }


    @Override
    protected void buildListeners() {
        btn_login.setOnClickListener(this);
		reglogid.setOnClickListener(this);
    }
	@Override
	public void onResume(){
		super.onResume();
        // Repeats the timer's check at once on each resume, so the services can be ready before
        // the timer's first one-second run.
        if (!phoneService.isReady()) {
            mContext.startService(new Intent(mContext, phoneService.class));
        }
		// 通话通知服务
		if (!TelephonyService.isReady()) {
			mContext.startService(new Intent(mContext, TelephonyService.class));
		}
	}

    @Override
    protected void buildData() {
        if (et_service != null){
        	String ss = MYSDK.getInstance().getServerUrl();
        	// An empty URL, or one that is only the default port, is replaced by the default host;
        	// getServiceName later adds the port and a prefix to it.
        	if(baseUtil.isNullString(ss) || ":8080".equals(ss)){
            	ss = "phoneserver.example";
            }
        	// When the stored server text contains this particular address, the register link is
        	// hidden.
        	if(ss.indexOf("203.0.113.10:8080") >= 0){
        		reglogid.setVisibility(View.GONE);
        	}
			et_service.setText(ss);
		}
		if (et_username != null){
			et_username.setText(MYSDK.getInstance().getUserName());
		}
		if (et_password != null) {
			et_password.setText(MYSDK.getInstance().getUserPass());
		}
    }
    @Override
    public void onDestroy(){
		MYSP.getInstance().setLoginIng(false);
        timer.cancel();
        super.onDestroy();
    }
    @Override
    public void DodynamicReceiver(int opType,Intent intent){
        intent.getStringExtra("MessageValue");
    }

    @Override
    public void DoHandleMsg(Message msg) {
        switch (msg.what) {
            case 1:
                MsgTip.ShowMsgTip(mContext, "" + msg.obj);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicking register starts registerUi with request code 10, which onActivityResult
        // matches.
        switch (v.getId()) {
            case R.id.btn_login:
				loginService();
                break;
			case R.id.reglogid:
				Intent intent = new Intent(this,registerUi.class);
				startActivityForResult(intent,10);
				break;
        }
    }
	private void loginService(){
		String aServiceUrl = getServiceName();
		login(aServiceUrl,getUserLoginId(),getUserPass());
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// registerUi returns result code 1 with these three extras only after the user confirms
		// its success dialog; the fields are filled and the login runs with no further click.
		if (requestCode == 10 && resultCode == 1) {
			et_service.setText(data.getStringExtra("serviceUrl"));
			et_username.setText(data.getStringExtra("userPhone"));
			et_password.setText(data.getStringExtra("userPass"));
			loginService();
		}

	}
	/**
	 * Returns true when any of the three values is empty, so login shows its empty-field tip
	 * instead of calling the SDK.
	 */
	private boolean checkLogin(){
		return Utils.CheckStringIsNull(getServiceName())
				|| Utils.CheckStringIsNull(getUserLoginId())
				|| Utils.CheckStringIsNull(getUserPass());
	}
    private String getServiceName(){
        String ret = "";
		if (et_service != null){
            ret = "" + et_service.getText();
			// A colon after the first character counts as a port being present; otherwise ":8080"
			// is added, so "myhost" becomes "myhost:8080".
			if(ret.indexOf(":") > 0){
			}else{
				ret += ":8080";
			}
            // Only the default host that buildData fills in gets a prefix: a login id starting
            // with 102 or 103 gives "ai." plus the host, any other id gives "voip." plus the host,
            // both with port 8080.
            if("phoneserver.example:8080".equals(ret)){
                String id = getUserLoginId();
                if(id.startsWith("102") || id.startsWith("103")){
                    ret = "ai." + ret;
                }else{
                    ret = "voip." + ret;
                }
            }
		}
        return ret;
    }
    private String getUserLoginId(){
        String     ret = "";
        if (et_username != null){
            ret = "" + et_username.getText();
        }
        return ret;
    }
    private String getUserPass(){
        String     ret = "";
        if (et_password != null) {
            ret = "" + et_password.getText();
        }
        return ret;
    }
	private void login(String service,String username,String pw){
		CallPhone.getInstance(mContext).setConText(mContext);
		// Both services must report ready; otherwise the user is told to close and log in again,
		// which the Timer restart alone does not do.
		if (phoneService.isReady() && TelephonyService.isReady()) {
			if (!checkLogin()) {
				showProgressDialog("正在登录，请稍后...");
				boolean resp = false;
				// "host:9000" splits into the host "host" and the port 9000; the else branch uses
				// port 8080.
				if(service.indexOf(":") > 0){
					String[] sr = service.split(":");
					try {
						resp = MYSDK.getInstance().userLogin(mContext, username, pw, sr[0], Integer.parseInt(sr[1]), CallHttpBack);
					}catch (Exception e){
						MessageManage.SendServiceMsg(PhoneConst.BroadcastMessage.hint_msg,"登录出错，端口号错误",mContext);
					}
				}else{
					resp = MYSDK.getInstance().userLogin(mContext, username, pw, service,
							8080, CallHttpBack);
				}
				// A false return from userLogin means no request was sent, so the callback will
				// not dismiss the dialog and it is dismissed here.
				if (!resp) {
					dismissProgressDialog();
					MsgTip.ShowMsgTip(mContext, "登录过于频繁");
				}
			}else {
				MsgTip.ShowMsgTip(mContext, "所有地方都不允许为空");
			}
		}else {
			MsgTip.ShowMsgTip(mContext, "后台服务已经被杀，关闭后重新登录");
		}
	}
}
