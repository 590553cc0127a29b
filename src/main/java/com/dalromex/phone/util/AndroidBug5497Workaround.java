/*
 * Shrinks a full-screen activity's content when the soft keyboard opens. A global-layout listener
 * on the content root's first child measures the visible window frame after each layout pass. It
 * sets the child's height to that visible height plus an offset, or back to the full root height
 * once the keyboard is gone.
 */
package com.dalromex.phone.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/** 全屏页面弹出软键盘时,把内容的高度缩到可见区域(加上 offset) */
public class AndroidBug5497Workaround {

	private final View childOfContent;
	private final int offset;
	/**
	 * Last visible height acted on; it starts at 0, so the first pass always resizes, and later
	 * passes with an unchanged height do nothing, so requestLayout does not loop.
	 */
	private int usableHeightPrevious;

	public static void assistActivity(Activity activity, int offset) {
		// The instance is reachable only through the listener it registers, so callers need not
		// keep a reference.
		new AndroidBug5497Workaround(activity, offset);
	}

	private AndroidBug5497Workaround(Activity activity, int offset) {
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		childOfContent = content.getChildAt(0);
		this.offset = offset;
		childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				resize();
			}
		});
	}

	private void resize() {
		Rect r = new Rect();
		childOfContent.getWindowVisibleDisplayFrame(r);
		int usableHeightNow = r.bottom - r.top;
		if (usableHeightNow != usableHeightPrevious) {
			int full = childOfContent.getRootView().getHeight();
			// A shrink of more than a quarter of the root height counts as the keyboard showing:
			// with root 1920 and visible 1100, 820 > 480, so the height becomes 1100 + offset;
			// with visible 1850, 70 ≤ 480, so it stays 1920.
			childOfContent.getLayoutParams().height = full - usableHeightNow > full / 4 ? usableHeightNow + offset : full;
			childOfContent.requestLayout();
			usableHeightPrevious = usableHeightNow;
		}
	}
}
