package com.cyvonia.cam.android.utils.calendar.manager;

import com.cyvonia.cam.android.utils.calendar.LocalDate;

/**
 * 日历显示的单位（一月或一周）的共同部分。
 */
abstract class CalendarUnit {

	/** 选中某天，并按 min/max 设置各天是否可选 */
	abstract void select(LocalDate selected, LocalDate min, LocalDate max);

	static void mark(Day day, LocalDate selected, LocalDate min, LocalDate max) {
		long t = day.getDate().getLocalTimeMillis();
		day.setSelected(day.getDate().equals(selected));
		day.setEnabled(t >= min.getLocalTimeMillis() && t <= max.getLocalTimeMillis());
	}
}
