package com.dalromex.phone.common.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

/** Pull-to-refresh around a ListView; tells when its last row comes into view. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private OnLastItemVisibleListener lastItemVisibleListener;
	private int firedAtCount = -1;
	private boolean lastRowShown;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		listView.setId(android.R.id.list);
		// the list's own (empty) loading frame: callers count on exactly one footer
		listView.addFooterView(new FrameLayout(context), null, false);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// each time the last data row comes into view, and when rows were added while it shows
				ListView list = (ListView) view;
				int rows = total - list.getHeaderViewsCount() - list.getFooterViewsCount();
				boolean shown = rows > 0 && first + visible >= total - list.getFooterViewsCount();
				if (lastItemVisibleListener != null && shown && (!lastRowShown || total != firedAtCount)) {
					firedAtCount = total;
					lastItemVisibleListener.onLastItemVisible();
				}
				lastRowShown = shown;
			}
		});
		return listView;
	}

	@Override
	protected boolean isReadyForPull() {
		ListView list = getRefreshableView();
		return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		lastItemVisibleListener = listener;
	}
}
