/*
 * Stacks a hidden text header above a child view that subclasses create, and turns a downward drag
 * that starts at the child's top into a refresh. onInterceptTouchEvent watches each gesture and
 * takes it over once the child is at its top and the finger has gone down past the touch slop.
 * onTouchEvent then shows the header and reports the pull distance, and on release it either
 * starts the refresh or hides the header. The refreshing flag blocks new pulls until
 * onRefreshComplete clears it.
 */
package com.dalromex.phone.common.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A view that holds a scrollable view and refreshes when it is pulled down from its top: a header
 * tells the state, and the refresh listener runs on release past the threshold until
 * onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START;

		public static Mode getDefault() {
			return PULL_FROM_START;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/** Told how far the header is pulled. */
	public interface OnFollowScrollListener {
		void scroll(int headHeight);
	}

	protected T mRefreshableView;
	private TextView header;
	private Mode mode = Mode.getDefault();
	private OnRefreshListener<T> refreshListener;
	private OnFollowScrollListener followScrollListener;
	private boolean refreshing;
	private boolean pulling;
	private float downY;
	private final int touchSlop;
	private final int threshold;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// This is 60 dp in pixels. At density 2 it is 120 px, so a release must land more than 120
		// px below the touch-down point, and the header gets 30 px of padding top and bottom.
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, threshold / 4, 0, threshold / 4);
		header.setVisibility(GONE);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mRefreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 lets the child fill whatever space the header leaves.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view is scrolled to its top, so that a pull may start. */
	protected abstract boolean isReadyForPull();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		refreshListener = listener;
	}

	public void setOnFollowScrollListener(OnFollowScrollListener listener) {
		followScrollListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While disabled or refreshing, every gesture goes to the child.
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pulling = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && isReadyForPull() && ev.getY() - downY > touchSlop) {
			pulling = true;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pulling) {
			return super.onTouchEvent(ev);
		}
		// Measured from the ACTION_DOWN point kept by the intercept, so it is negative if the
		// finger moves back above that point.
		int distance = (int) (ev.getY() - downY);
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				header.setVisibility(VISIBLE);
				header.setText(distance > threshold ? "松开刷新" : "下拉刷新");
				if (followScrollListener != null) {
					followScrollListener.scroll(distance);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				pulling = false;
				// Without a refresh listener, even a long pull just hides the header.
				if (distance > threshold && refreshListener != null) {
					refreshing = true;
					header.setText("正在刷新…");
					refreshListener.onRefresh(this);
				} else {
					header.setVisibility(GONE);
				}
				break;
		}
		return true;
	}
}
