package com.cyvonia.cam.android.communication.view.calendar;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 日历中的一天; 内容视图由DayViewAdapter填充
 */
public class CalendarCellView extends FrameLayout {

	private TextView dayOfMonthTextView;
	private TextView hintTextView;

	public CalendarCellView(Context context) {
		super(context);
	}

	public void setDayOfMonthTextView(TextView textView) {
		dayOfMonthTextView = textView;
	}

	public TextView getDayOfMonthTextView() {
		return dayOfMonthTextView;
	}

	public void setHintTextView(TextView textView) {
		hintTextView = textView;
	}

	public TextView getHintTextView() {
		return hintTextView;
	}
}
