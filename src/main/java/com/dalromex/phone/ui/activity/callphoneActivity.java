/*
 * Activity with no layout that places a phone call. When the "Action" extra is "callPhone", it
 * reads the "phone" extra and dials at once if CALL_PHONE is already granted. Otherwise it
 * requests the permission and dials from onRequestPermissionsResult. Both the direct path and the
 * permission callback end with finish, so the activity never stays open after the call or refusal.
 */
package com.dalromex.phone.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dalromex.phone.common.dialog.MsgTip;

public class callphoneActivity extends Activity{
	protected Context mContext;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		String Action = this.getIntent().getStringExtra("Action");
		// equalsIgnoreCase on the literal handles a null or missing extra and accepts any letter
		// case.
		if("callPhone".equalsIgnoreCase(Action)){
			phone = this.getIntent().getStringExtra("phone");
			if(checkReadPermission(android.Manifest.permission.CALL_PHONE, REQUEST_CALL_PERMISSION)){
				call(Intent.ACTION_CALL,phone); 
			}else{
				return; // finished once the request is answered
			}
		}
		finish();
	}
    /**
     * 检查权限，未授予时发起请求
     */
	private static final int  REQUEST_CALL_PERMISSION = 10111;
    /**
     * Returns true only when the permission is already held; false means a request was issued and
     * its answer arrives later in onRequestPermissionsResult.
     */
    public boolean checkReadPermission(String string_permission,int request_code) {
        boolean flag = false;
        if (ContextCompat.checkSelfPermission(this, string_permission) ==
                PackageManager.PERMISSION_GRANTED) {
            flag = true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]
                    {string_permission}, request_code);
        }

        return flag;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CALL_PERMISSION:
                // An empty grantResults array means the request was cancelled, and it is treated
                // like a denial.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    MsgTip.ShowMsgTip(this,"请允许拨号权限后再试");
                } else {
					call(Intent.ACTION_CALL,phone);
                }
                break;
            default:
                break;
        }
        // Finishes whatever the request code was, closing the activity after the request is
        // answered.
        finish();
    }    
	private boolean call(String action, String aPhone) {
        // Null, empty or whitespace-only numbers are refused with a tip; otherwise the trimmed
        // value is used, so " 123 " dials "tel:123".
        if (aPhone != null && aPhone.trim().length() > 0) {
        	Intent intent = new Intent(action,Uri.parse("tel:" + aPhone.trim()));
        	mContext.startActivity(intent);
        	return true;
        } else {
        	MsgTip.ShowMsgTip(mContext,"电话号码不能为空");
        	return false;
        }
	} 
}
