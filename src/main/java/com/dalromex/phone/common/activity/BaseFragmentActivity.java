/*
 * Base activity that runs a fixed setup sequence for subclasses and offers shared helpers for
 * titles, progress dialogs, starting activities and handler messages. onCreate calls init, hides
 * the window title, inflates the layout from loadLayResId, then calls buildConvertView,
 * buildListeners, buildData and initFragment in that order, so views exist before listeners and
 * data are attached. It then registers a receiver for the "ACTION_FROM" broadcast that finishes
 * the activity on a close message, and onDestroy unregisters it.
 */
package com.dalromex.phone.common.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalromex.phone.common.dialog.ProgressDialog;
import com.dalromex.phone.config.IConstant;
import com.dalromex.phone.config.PhoneConst;
import com.dalromex.phone.ui.activity.web.WebViewActivity;
import com.dalromex.phone.util.StringUtils;

/**
 * FragmentActivity基类
 */

public abstract class BaseFragmentActivity extends FragmentActivity implements IConstant{

    protected Context mContext;
    protected String title = "";
    private ProgressDialog progressDialog;
    protected TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives this activity; it is used for toasts, not for anything
        // needing an activity.
        mContext = getApplicationContext();
        init();
        // requestWindowFeature must run before setContentView or Android throws, so init, which
        // runs before both, must not set the content view itself.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(loadLayResId());
        buildConvertView();
        buildListeners();
        buildData();
        initFragment();
        // 动态注册广播
        IntentFilter filter_dynamic = new IntentFilter();
        filter_dynamic.addAction("ACTION_FROM");
        // Registered only after every subclass hook has returned, and paired with
        // unregisterReceiver in onDestroy.
        registerReceiver(dynamicReceiver, filter_dynamic);
    }

    protected void init(){

    }

    /**
     * 载入布局ID
     *
     * @return
     */
    protected abstract int loadLayResId();

    /**
     * 组装View
     */
    protected abstract void buildConvertView();

    /**
     * 装配事件监听
     */
    protected abstract void buildListeners();

    /**
     * 装配数据
     */
    protected abstract void buildData();

    /**
     * 初始化Fragment
     */
    protected abstract void initFragment();
    protected void setTitle(String title,int resIdDrawable,int resIdTV){
        tv_title = (TextView) findViewById(resIdTV);
        tv_title.setText(title);
        Drawable drawable= getResources().getDrawable(resIdDrawable);
        // setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
        // minimum width and height first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
        tv_title.setCompoundDrawables(drawable, null, null, null);
        // Tapping the title acts as a back button; subclasses change this by overriding
        // backActivity.
        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backActivity();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(dynamicReceiver);
    }

    private BroadcastReceiver dynamicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing MessageType defaults to 0, so only an explicit close_Activity value closes
            // the activity.
            if("ACTION_FROM".equals(intent.getAction())&&intent.getIntExtra("MessageType",0)==PhoneConst.BroadcastMessage.close_Activity){
                finish();
            }
        }
    };

    /**
     * The field is overwritten, so both dismiss methods act only on the most recently created
     * dialog.
     */
    protected void showProgressDialog(String aText) {
        if (progressDialog != null) {
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(this, aText);
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void dismissProgressDialog(String ss) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // The toast appears only when a dialog was actually showing; "" + ss turns a null
            // message into the text "null".
            StringUtils.toast(mContext, "" + ss);
        }
    }
    protected void startActivity(Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(BaseFragmentActivity.this, cls);
        startActivity(intent);
    }
    /**
     * The caller's intent is changed in place, so its extras are kept and its target class is
     * replaced.
     */
    protected void startActivity(Class<?> cls,Intent intent) {
        intent.setClass(BaseFragmentActivity.this, cls);
        startActivity(intent);
    }
    protected void startActivityForResult(Class<?> cls,Intent intent,int requestCode) {
        intent.setClass(BaseFragmentActivity.this, cls);
        startActivityForResult(intent, requestCode);
    }

    protected void backActivity() {
        finish();
    }

    /**
     * The string travels in obj, so the receiving handler must cast it back to String.
     */
    protected void SendHandMsg(Handler msgHandler, int what, String aStr) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = aStr;
        msgHandler.sendMessage(msg);
    }

    /**
     * Passes the page address and heading as the "url" and "title" extras through
     * startActivity(Class, Intent).
     */
    protected void startNewVebView(String title,String url){
        Intent it = new Intent();
        it.putExtra("url", url);
        it.putExtra("title",title);
        startActivity(WebViewActivity.class,it);
    }
}
