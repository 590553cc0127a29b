/*
 * Web page fragment that takes its URL from the arguments bundle built by newInstance and loads it
 * when its view is built, using ref_list_view as the web frame. netObjectNoity callbacks are
 * passed on to the listener given through setNetObjectNoity, and nothing happens when no listener
 * is set.
 */
package com.dalromex.phone.ui.activity.web;

import android.os.Bundle;
import android.view.View;

import com.dalromex.phone.PhoneInterface.netObjectNoity;
import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseWebViewFragment;
import com.dalromex.phone.util.StringUtils;

/**
 * 网页展示页面
 * 
 *  */
public class WebViewFragment extends BaseWebViewFragment {
	
	private netObjectNoity objectNoity;

	@Override
	protected int getWebFrameId() {
		return R.id.ref_list_view;
	}

	@Override
	protected int loadLayResId() {
		return R.layout.fragment_base_webview_no_top_line;
	}

	public void setNetObjectNoity(netObjectNoity objectNoity) {
		this.objectNoity = objectNoity;
	}

	public static WebViewFragment newInstance(String url11) {
		WebViewFragment lightAppMainFragment = new WebViewFragment();
		Bundle bundle = new Bundle();
		// A null or empty URL is not stored, so getString("url") later returns null and loadUrl
		// receives null.
		if (!StringUtils.isEmpty(url11))
			bundle.putString("url", url11);
		lightAppMainFragment.setArguments(bundle);
		return lightAppMainFragment;
	}

	@Override
	protected void buildConvertView(View view, Bundle savedInstanceState) {
		super.buildConvertView(view, savedInstanceState);
		// Reads the url that newInstance stored in the arguments.
		String aurl = getArguments().getString("url");
		loadUrl(aurl);
	}

	@Override
	protected void buildListeners() {
	}

	@Override
	public void netObjectNoity(int code, String errormsg, Object obj) {
		// The null check lets the fragment run without a listener; the host activity registers
		// itself right after creating the fragment.
		if (objectNoity != null)
			objectNoity.netObjectNoity(code, errormsg, obj);
	}
}
