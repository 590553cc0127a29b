/*
 * Hosts a WebViewFragment that shows the "url" extra after MYSDK's getCheckUrl has processed it,
 * under an optional title bar. initFragment reads url, so it depends on buildData having set it.
 * When the fragment reports through netObjectNoity, the activity posts message 1 to its own
 * handler, and the handler finishes the activity.
 */
package com.dalromex.phone.ui.activity.web;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.dalromex.phone.PhoneInterface.netObjectNoity;
import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseFragmentActivity;
import com.dalromex.phoneSdk.MYSDK;

/**
 * 普通网页界面
 * 
 */
public class WebViewActivity extends BaseFragmentActivity implements netObjectNoity {

	private WebViewFragment webViewFragment;
	private FragmentTransaction fragmentTransaction;
	private String url;
	private ImageView img_right;

	@Override
	protected int loadLayResId() {
		return R.layout.activity_base_with_top;
	}

	@Override
	protected void buildConvertView() {

	}

	@Override
	protected void buildListeners() {
	}

	@Override
	protected void buildData() {
		url = getIntent().getStringExtra("url");
		// The result of getCheckUrl replaces the raw extra, and that result is what the fragment
		// loads.
		url = MYSDK.getInstance().getCheckUrl(this, url);
		title = getIntent().getStringExtra("title");

		// 判断标题是否为空，如果为空则不显示顶部栏
		getString(R.string.app_name);
		// A null or empty "title" extra hides the whole relay_top bar; otherwise the bar shows the
		// title with a back icon.
		if (title == null || "".equals(title)) {
			findViewById(R.id.relay_top).setVisibility(View.GONE);
		} else {
			setTitle(title, R.mipmap.img_back, R.id.tv_title);
		}
		img_right = (ImageView) findViewById(R.id.img_right);
		// img_right may be absent from the layout, so it is null-checked. It starts hidden but
		// already has a search icon and a handler that runs showQueryModel() in the page through a
		// javascript: URL.
		if (img_right != null) {
			img_right.setVisibility(View.GONE);
			img_right.setImageResource(R.mipmap.img_search_black);
			img_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					WebViewActivity.this.webViewFragment.loadUrl("javascript:showQueryModel()");
				}
			});
		}

	}

	@Override
	protected void initFragment() {
		webViewFragment = WebViewFragment.newInstance(url);
		webViewFragment.setNetObjectNoity(WebViewActivity.this);
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// replace puts the fragment into R.id.content, swapping out any fragment already there.
		fragmentTransaction.replace(R.id.content, webViewFragment, "WebViewFragment");
		fragmentTransaction.commit();
	}

	@Override
	public void netObjectNoity(int code, String errormsg, Object obj) {
		// Any callback closes the screen, whatever its code. Posting to the handler defers
		// finish() until the current call has returned.
		msgHandle.sendEmptyMessage(1);
	}

    /**
     * Handler() with no arguments binds to the looper of the thread that builds the activity, so
     * finish() runs on that thread.
     */
    protected Handler msgHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
        		WebViewActivity.this.finish();
            }
            super.handleMessage(msg);
        }
    };
}
