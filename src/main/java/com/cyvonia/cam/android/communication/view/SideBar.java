package com.cyvonia.cam.android.communication.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 通讯录右侧的字母索引条：按住/滑动时回调所在的字母，当前列表首项的字母高亮。
 */
public class SideBar extends View {

	public static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private static final int COLOR_NORMAL = Color.parseColor("#888888");
	private static final int COLOR_LIGHT = Color.parseColor("#1E90FF");

	private OnTouchingLetterChangedListener mListener;
	private int mChoose = -1;
	private int mLight = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		if (height <= 0) {
			return;
		}
		float singleHeight = (float) height / LETTERS.length;
		mPaint.setTextSize(Math.min(singleHeight * 0.8f,
				12 * getResources().getDisplayMetrics().scaledDensity));
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			boolean light = i == mChoose || i == mLight;
			mPaint.setColor(light ? COLOR_LIGHT : COLOR_NORMAL);
			mPaint.setTypeface(light ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			float y = singleHeight * i + singleHeight / 2f - (mPaint.ascent() + mPaint.descent()) / 2f;
			canvas.drawText(LETTERS[i], width / 2f, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int height = getHeight();
		if (height <= 0) {
			return false;
		}
		int c = (int) (event.getY() / height * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mChoose = -1;
			invalidate();
			break;
		default:
			if (c != mChoose && c >= 0 && c < LETTERS.length) {
				mChoose = c;
				if (mListener != null) {
					mListener.onTouchingLetterChanged(LETTERS[c]);
				}
				invalidate();
			}
			break;
		}
		return true;
	}

	/** 高亮某个字母（列表滚动时显示当前首项的字母），非字母高亮 "#" */
	public void setLightLetter(char letter) {
		char upper = Character.toUpperCase(letter);
		int index = 0;
		for (int i = 1; i < LETTERS.length; i++) {
			if (LETTERS[i].charAt(0) == upper) {
				index = i;
				break;
			}
		}
		if (index != mLight) {
			mLight = index;
			invalidate();
		}
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
