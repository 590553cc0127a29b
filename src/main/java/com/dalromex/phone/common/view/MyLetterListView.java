/*
 * Draws 27 index labels in equal slices of its height and reports the label under the finger, once
 * per change, while a touch lasts.
 */
package com.dalromex.phone.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** 字母索引条:#、A-Z 竖排,手指下的字母交给监听者 */
public class MyLetterListView extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
	private OnTouchingLetterChangedListener listener;
	private int chosen = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.parseColor("#666666"));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each label gets height/27. At a height of 540 px a cell is 20 px, the text size is
		// min(16, 0.8 × width), and label i sits on the baseline 20(i+1) − 4, so 'A' (i = 1) sits
		// at 36.
		float cell = getHeight() / (float) LETTERS.length;
		paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 1) - cell * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Maps the finger to a slice: y = 30 of 540 gives 30/540 × 27 = 1.5, which truncates to 1,
		// 'A'.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Clearing the choice on release lets the same letter fire again on the next touch;
			// returning true keeps move events coming.
			chosen = -1;
		} else if (index != chosen && index >= 0 && index < LETTERS.length) {
			chosen = index;
			if (listener != null) {
				listener.onTouchingLetterChanged(LETTERS[index]);
			}
		}
		return true;
	}
}
