/*
 * Wraps a plain WebView in the pull-to-refresh layout, and a pull may start only when the page is
 * scrolled to its very top. The PageFinishLister set here is kept for getPageFinishLister to
 * return.
 */
package com.dalromex.phone.common.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** Pull-to-refresh around a WebView, with a listener for the end of a page load. */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

	public interface PageFinishLister {
		void onFinish();
	}

	private PageFinishLister pageFinishLister;

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected WebView createRefreshableView(Context context, AttributeSet attrs) {
		return new WebView(context);
	}

	@Override
	protected boolean isReadyForPull() {
		return getRefreshableView().getScrollY() == 0;
	}

	public PageFinishLister getPageFinishLister() {
		return pageFinishLister;
	}

	public void setPageFinishLister(PageFinishLister lister) {
		pageFinishLister = lister;
	}
}
