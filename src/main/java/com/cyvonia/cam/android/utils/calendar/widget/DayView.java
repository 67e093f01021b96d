package com.cyvonia.cam.android.utils.calendar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 日历中一天的数字。不属于当前显示月份的日子淡一些。
 */
public class DayView extends TextView {

	private boolean mCurrent = true;

	public DayView(Context context) {
		super(context);
	}

	public DayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCurrent(boolean current) {
		if (mCurrent != current) {
			mCurrent = current;
			setAlpha(current ? 1f : 0.5f);
		}
	}
}
