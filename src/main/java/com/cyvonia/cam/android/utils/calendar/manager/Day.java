package com.cyvonia.cam.android.utils.calendar.manager;

import com.cyvonia.cam.android.utils.calendar.LocalDate;

/**
 * 日历中的一天：是否在当前显示的月份、是否可选、是否选中。
 */
public class Day {

	private final LocalDate mDate;
	private boolean mSelected;
	private boolean mEnabled = true;
	private boolean mCurrent = true;

	public Day(LocalDate date, boolean current) {
		mDate = date;
		mCurrent = current;
	}

	public LocalDate getDate() {
		return mDate;
	}

	/** 日期数字 */
	public String getText() {
		return String.valueOf(mDate.getDayOfMonth());
	}

	public boolean isSelected() {
		return mSelected;
	}

	void setSelected(boolean selected) {
		mSelected = selected;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	/** 是否属于当前显示的月份 */
	public boolean isCurrent() {
		return mCurrent;
	}
}
