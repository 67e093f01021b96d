package com.cyvonia.cam.android.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 日历和其下内容的容器；收起时日历保留的高度由 setOutheight 给出。
 */
public class CalendarLayout extends LinearLayout {

	public CalendarLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public CalendarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** 收起时保留的高度（像素），不小于它 */
	public void setOutheight(int height) {
		setMinimumHeight(height);
	}
}
