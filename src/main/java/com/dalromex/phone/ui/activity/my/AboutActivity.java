package com.dalromex.phone.ui.activity.my;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseActivity;
import com.dalromex.phone.ui.activity.web.WebViewActivity;
import com.dalromex.phone.util.AppUtils;
import com.dalromex.phone.util.StringUtils;
import com.dalromex.phone.util.Utils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private TextView aboutversion, Copyright;

	@Override
	protected int loadLayResId() {
		return R.layout.myabout;
	}

	@Override
	protected void buildConvertView() {
		aboutversion = findViewById(R.id.aboutversion);
		Copyright = findViewById(R.id.Copyright);
		// The version name comes from AppUtils for the application context and is shown after a
		// fixed "Version:" prefix.
		aboutversion.setText("Version:" + AppUtils.getAppVersionName(getApplicationContext()));
		setTitle("关于", R.mipmap.img_back, R.id.tv_title);
		// The start year is fixed at 2018, and the end year is the current year formatted with
		// "yyyy". The app_about string resource follows with no separator.
		Copyright.setText("Copyright 2018-" + Utils.FormatDateShort("yyyy") + getString(R.string.app_about));
	}
	@Override
	protected void buildListeners() {
		findViewById(R.id.checkversion).setOnClickListener(this);
		findViewById(R.id.openfilexy).setOnClickListener(this);
		findViewById(R.id.openfilezy).setOnClickListener(this);
	}
	@Override
	protected void buildData() {

	}

	@Override
	public void DodynamicReceiver(int opType, Intent intent) {

	}

	@Override
	public void DoHandleMsg(Message msg) {
		switch (msg.what) {
			case 0x01:
				// Concatenating with "" turns any msg.obj into text, so a null obj shows the word
				// "null".
				StringUtils.toast(mContext, "" + msg.obj);
				break;
			default:
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.openfilexy:
				startWebView("软件许可及服务协议","file:///android_asset/www/xy.html");
				break;
			case R.id.openfilezy:
				startWebView("隐私保护指引","file:///android_asset/www/zy.html");
				break;
		}
	}
	/**
	 * Puts the page address and heading under the extra keys "url" and "title". It then opens
	 * WebViewActivity through BaseActivity's startActivity(Class, Intent) helper.
	 */
	private void startWebView(String title,String url){
		Intent it=new Intent();
		it.putExtra("url",url);
		it.putExtra("title",title);
		startActivity(WebViewActivity.class,it);
	}
}
