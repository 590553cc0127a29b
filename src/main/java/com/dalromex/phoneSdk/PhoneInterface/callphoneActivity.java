/*
 * Places a phone call through the system dialer and then closes itself. onCreate reads the Action
 * and phone extras. When Action is callPhone and CALL_PHONE is already granted, it starts an
 * ACTION_CALL intent at once; otherwise it requests the permission and waits.
 * onRequestPermissionsResult dials the stored number if the permission was granted, shows a tip if
 * not, and finishes either way.
 */
package com.dalromex.phoneSdk.PhoneInterface;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dalromex.phoneSdk.util.MsgTip;

public class callphoneActivity extends Activity {
	private final static int REQUEST_CALL_PERMISSION = 10111; 

	protected Context mContext;
	private String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		// The match ignores case and is null-safe, so a missing or different Action skips dialing
		// and goes straight to finish().
		String Action =	getIntent().getStringExtra("Action");
		if("callPhone".equalsIgnoreCase(Action)){
			// Kept in a field because the permission callback dials later with this same number.
			phone = getIntent().getStringExtra("phone");	
			if(checkReadPermission(Manifest.permission.CALL_PHONE,REQUEST_CALL_PERMISSION)){
				call(Intent.ACTION_CALL, phone);
			}else{
				return; // finished once the request is answered
			}
		}
		finish();
	}
	/** 检查权限,未授予时发起申请 */
	public boolean checkReadPermission(String string_permission,int request_code){
		
		boolean flag = false;
		// Returns true only when the permission is already held; otherwise it starts the request
		// and returns false, so the caller must wait for onRequestPermissionsResult.
		if(ContextCompat.checkSelfPermission(this, string_permission) == PackageManager.PERMISSION_GRANTED){
			
			flag = true;
		}else{
			
			ActivityCompat.requestPermissions(this,new String[]{string_permission},request_code);
		}
		return flag;
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		  
		 switch(requestCode){
		
		case REQUEST_CALL_PERMISSION:    

		  // An interrupted request (empty results) dials nothing, as a refusal.
		  if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			  //不同意执行的操作
			  MsgTip.ShowMsgTip(mContext, "请允许拨号权限后再试");
		  }else{
			  call(Intent.ACTION_CALL, phone);
		  } 
		
		break;
		 }
		 // Reached for every request code, including ones the switch does not handle, so the
		 // activity never stays open after a permission answer.
		 finish();
	}
	/** 通过系统拨打电话 */
	private boolean call(String action,String aPhone) {
		boolean flag = true;
		Intent intent = null;
		// A null or blank number shows a tip instead of opening the dialer; the number is trimmed
		// before it is placed in the tel: URI.
		if (aPhone != null && aPhone.trim().length() > 0) {
			intent = new Intent(action, Uri.parse("tel:"+ aPhone.trim()));
			mContext.startActivity(intent);
			flag = true;
		} else {
			MsgTip.ShowMsgTip(mContext, "电话号码不能为空");
			flag = false;
		}
		return flag;
	}

}
