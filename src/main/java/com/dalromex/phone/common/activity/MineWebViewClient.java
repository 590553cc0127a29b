package com.dalromex.phone.common.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Hands link loads and the end of each page to the page's owner, and shows the page's images once it has loaded. */
public class MineWebViewClient extends WebViewClient {

	public interface PageLoadingLister {
		void onRefresh();

		boolean shouldOverrideUrlLoading(String url);
	}

	private final PageLoadingLister lister;

	public MineWebViewClient(WebView webView, PageLoadingLister lister) {
		this.lister = lister;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return lister.shouldOverrideUrlLoading(url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		view.getSettings().setBlockNetworkImage(false);
		lister.onRefresh();
	}
}
