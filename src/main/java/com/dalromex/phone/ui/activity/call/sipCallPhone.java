/*
 * In-call screen for a SIP call handled through EasyLinphone and SipPhoneCall. onCreate binds the
 * views and wires hang-up, accept, speaker, mute and the twelve keypad keys. It also registers a
 * status callback whose methods update the number, start the call timer on answer, and close the
 * screen when the call ends or fails. After an answer, a Timer posts message 1 every second to
 * msgHandle, where setPhoneText redraws the elapsed time and the speaker and mute images;
 * onDestroy cancels it. Keypad presses send DTMF tones and append the key to dial_edit.
 */
package com.dalromex.phone.ui.activity.call;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalromex.phone.MyPhone.MYSP;
import com.dalromex.phone.PhoneInterface.PhoneInterSip;
import com.dalromex.phone.R;
import com.dalromex.phone.sipvoip.EasyLinphone;
import com.dalromex.phone.sipvoip.MediaRecorderVo;
import com.dalromex.phone.sipvoip.SipPhoneCall;
import com.dalromex.phone.sipvoip.callback.CallPhoneStatusFace;
import com.dalromex.phone.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.linphone.core.LinphoneCall;

/**
 * 类功能描述:电话窗口
 */
public class sipCallPhone extends AppCompatActivity implements android.view.View.OnClickListener {
	private Context mContext;
	private Button mToggleSpeaker;//扬声器
	private Button mHangUp;//挂机
	private Button mToggleMute;//静音
	private Button hide_button;//收起
	private TextView sip_phone;//电话号码
	private TextView sip_Time;//电话拨打时间
	private TextView dial_edit;
	private Button accept_call;//接电话
	/**
	 * Holds at most one running timer per screen. It is cancelled before being replaced in
	 * initTime, and cancelled again in onDestroy.
	 */
	private Timer timer=null;
	/**
	 * Set when the call is answered and used as the base for the elapsed time shown. It stays 0
	 * until then.
	 */
	private long StartCallTime=0;
	private RelativeLayout keyboard;
	private LinearLayout opt_layout;
	/**
	 * Maps type codes to the same UI changes as the status callbacks. Type 1 refreshes the number,
	 * type 5 shows the toggle row and starts the timer, and type 9 hides the buttons and closes
	 * the screen.
	 */
	private PhoneInterSip faceNoity = new PhoneInterSip() {
		@Override
		public void SipChangeNoity(LinphoneCall call, int type) {
			switch (type) {
				case 1:
					sip_phone.setText(SipPhoneCall.getInstance().getSip_phone());
					break;
				case 5:
					findViewById(R.id.toggle_Layout).setVisibility(View.VISIBLE);
					setaccept_callView();
					initTime();
					break;
				case 9:
					accept_call.setVisibility(View.GONE);
					mHangUp.setVisibility(View.GONE);
					finish();
					break;
				default:
					break;
			}
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so the call screen can only close through the end or error
		// callbacks.
		if (keyCode ==KeyEvent. KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		setContentView(R.layout.activity_call);
		keyboard=(RelativeLayout)findViewById(R.id.keyboard_number_rlayout);
		opt_layout=(LinearLayout)findViewById(R.id.opt_layout);
		sip_phone=(TextView)findViewById(R.id.sip_phone);
		sip_Time=(TextView)findViewById(R.id.sip_Time);
		dial_edit=(TextView)findViewById(R.id.dial_edit);
		sip_Time.setText("呼叫中...");
		mHangUp= (Button)findViewById(R.id.hang_up);
		mHangUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EasyLinphone.hangUp();
			}
		});
		hide_button=(Button)findViewById(R.id.hide_button);
		hide_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(keyboard.getVisibility()==View.VISIBLE){
					keyboard.setVisibility(View.GONE);
					hide_button.setBackgroundResource(R.drawable.key_yes);
				}else{
					keyboard.setVisibility(View.VISIBLE);
					hide_button.setBackgroundResource(R.drawable.key_no);
				}
				setOpt_button();
			}
		});
		accept_call=(Button)findViewById(R.id.accept_call);
		accept_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EasyLinphone.acceptCall();
			}
		});
		// When getDict returns 2, the accept button is hidden from the start.
		if(SipPhoneCall.getInstance().getDict()==2){
			setaccept_callView();
		}
		mToggleSpeaker=(Button)findViewById(R.id.toggle_speaker);
		mToggleSpeaker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the current speaker state from the core on each click and requests the
				// opposite. The mute toggle below does the same for the microphone.
				EasyLinphone.toggleSpeaker(!EasyLinphone.getLC().isSpeakerEnabled());
			}
		});
		mToggleMute=(Button)findViewById(R.id.toggle_mute);
		mToggleMute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EasyLinphone.toggleMicro(!EasyLinphone.getLC().isMicMuted());
			}
		});
		SipPhoneCall.getInstance().setCallStatus(new CallPhoneStatusFace() {
			@Override
			public void callIn(MediaRecorderVo vo) {
				// A null or empty number in the callback falls back to the number stored in
				// SipPhoneCall. callOut uses the same rule.
				if(vo.getPhoneNum()!=null&&!"".equals(vo.getPhoneNum())) {
					sip_phone.setText(vo.getPhoneNum());
				}else {
					sip_phone.setText(SipPhoneCall.getInstance().getSip_phone());
				}
			}

			@Override
			public void callOut(MediaRecorderVo vo) {
				if(vo.getPhoneNum()!=null&&!"".equals(vo.getPhoneNum())) {
					sip_phone.setText(vo.getPhoneNum());
				}else {
					sip_phone.setText(SipPhoneCall.getInstance().getSip_phone());
				}
			}

			@Override
			public void CallAnswer(MediaRecorderVo vo) {
				findViewById(R.id.toggle_Layout).setVisibility(View.VISIBLE);
				setaccept_callView();
				initTime();
			}

			@Override
			public void CallEndApp(MediaRecorderVo vo) {
				accept_call.setVisibility(View.GONE);
				mHangUp.setVisibility(View.GONE);
				finish();
			}

			@Override
			public void Error(String error) {
				// The toast is shown with the activity context after finish has been requested.
				finish();
				StringUtils.toast(mContext, "拔打失败:" + error);
			}
		});
		findViewById(R.id.one).setOnClickListener(this);
		findViewById(R.id.two).setOnClickListener(this);
		findViewById(R.id.three).setOnClickListener(this);
		findViewById(R.id.four).setOnClickListener(this);
		findViewById(R.id.five).setOnClickListener(this);
		findViewById(R.id.six).setOnClickListener(this);
		findViewById(R.id.seven).setOnClickListener(this);
		findViewById(R.id.eight).setOnClickListener(this);
		findViewById(R.id.nine).setOnClickListener(this);
		findViewById(R.id.star).setOnClickListener(this);
		findViewById(R.id.zero).setOnClickListener(this);
		findViewById(R.id.pound).setOnClickListener(this);
	}
	/**
	 * Created during the activity's construction, so it runs on that thread. This lets the Timer's
	 * background thread update the views by posting message 1 instead of touching them directly.
	 */
	private Handler msgHandle=new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what){
				case 1:
					setPhoneText();
					break;
			}
			super.handleMessage(msg);
		}
	};
	private void initTime(){
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		StartCallTime=System.currentTimeMillis();
		// The first tick comes one second after the answer, then every second, so the text reads
		// 呼叫中... until the first tick.
		timer.schedule(new TimerTask(){
			public void run(){
				msgHandle.sendEmptyMessage(1);
			}
		},1000, 1000);
	}
	private void setPhoneText(){
		// Elapsed seconds are formatted as zero-padded minutes and seconds. For example, 65
		// seconds gives 01:05 and 754 seconds gives 12:34. Minutes are not wrapped, so 6000
		// seconds gives 100:00.
		long a= (System.currentTimeMillis()-StartCallTime)/1000;
		String st="";
		int mm=(int)(a / 60);
		if(mm>=10){
			st+=mm;
		}else {
			st+="0"+mm;
		}
		mm=(int)(a % 60);
		if(mm>=10){
			st+=":"+mm;
		}else {
			st+=":0"+mm;
		}
		sip_Time.setText(st);
		// The speaker and mute images are resynced on every tick, so they follow state changes
		// made by the buttons or elsewhere.
		if(!EasyLinphone.getLC().isSpeakerEnabled()){
			mToggleSpeaker.setBackgroundResource(R.drawable.speaker_button_off2x);
		}else {
			mToggleSpeaker.setBackgroundResource(R.drawable.speaker_button_on2x);
		}
		if(!EasyLinphone.getLC().isMicMuted()){
			mToggleMute.setBackgroundResource(R.drawable.micro_button_on);
		}else {
			mToggleMute.setBackgroundResource(R.drawable.micro_button_off);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setPhoneDta();
	}
	/**
	 * Runs on every resume, so the number shown is reset to SipPhoneCall's stored number after it
	 * passes through MYSP.getShowPhone, replacing any number set by callIn or callOut.
	 */
	private void setPhoneDta(){
		String sPhone=SipPhoneCall.getInstance().getSip_phone();
		sPhone= MYSP.getInstance().getShowPhone(sPhone);
		sip_phone.setText(sPhone);
	}
	/**
	 * Besides hiding the accept button, it clears all of its layout margins.
	 */
	private void setaccept_callView(){
		accept_call.setVisibility(View.GONE);
		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)accept_call.getLayoutParams();
		lp.setMargins(0,0,0,0);
		accept_call.setLayoutParams(lp);
	}
	private void setOpt_button(){
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.one:
				sendDtmfs("1");
				break;
			case R.id.two:
				sendDtmfs("2");
				break;
			case R.id.three:
				sendDtmfs("3");
				break;
			case R.id.four:
				sendDtmfs("4");
				break;
			case R.id.five:
				sendDtmfs("5");
				break;
			case R.id.six:
				sendDtmfs("6");
				break;
			case R.id.seven:
				sendDtmfs("7");
				break;
			case R.id.eight:
				sendDtmfs("8");
				break;
			case R.id.nine:
				sendDtmfs("9");
				break;
			case R.id.star:
				sendDtmfs("*");
				break;
			case R.id.zero:
				sendDtmfs("0");
				break;
			case R.id.pound:
				sendDtmfs("#");
				break;
			default:
				break;
		}
	}

	/**
	 * The tone goes to the core first, then the key is appended to dial_edit, so the field shows
	 * every key pressed during the call.
	 */
	private void sendDtmfs(String s){

		EasyLinphone.getLC().sendDtmfs(s);
		dial_edit.setText(dial_edit.getText()+s);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops the timer thread from posting ticks to msgHandle after the screen is
		// gone.
		if (timer != null) {
			timer.cancel();
		}
	}
}
