package com.cyvonia.cam.android.utils.calendar.manager;

import com.cyvonia.cam.android.utils.calendar.LocalDate;

import java.util.ArrayList;
import java.util.List;

/**
 * 一周（星期日到星期六）的七天。month 为当前显示的月份（0~11），不在该月的天 isCurrent 为 false；
 * month 为 -1 时七天都算当前。
 */
public class Week extends CalendarUnit {

	private final List<Day> mDays = new ArrayList<Day>();

	Week(LocalDate anyDay, int month) {
		LocalDate first = anyDay.withDayOfWeek(1);
		for (int i = 0; i < 7; i++) {
			LocalDate date = first.plusDays(i);
			mDays.add(new Day(date, month < 0 || date.getMonthOfYear() == month));
		}
	}

	public List<Day> getDays() {
		return mDays;
	}

	LocalDate getFrom() {
		return mDays.get(0).getDate();
	}

	LocalDate getTo() {
		return mDays.get(6).getDate();
	}

	@Override
	void select(LocalDate selected, LocalDate min, LocalDate max) {
		for (Day day : mDays) {
			mark(day, selected, min, max);
		}
	}
}
