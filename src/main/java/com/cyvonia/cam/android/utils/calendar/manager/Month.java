package com.cyvonia.cam.android.utils.calendar.manager;

import com.cyvonia.cam.android.utils.calendar.LocalDate;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个月：从包含 1 日的那周到包含最后一天的那周。
 */
public class Month extends CalendarUnit {

	private final List<Week> mWeeks = new ArrayList<Week>();
	private final LocalDate mFirst;

	Month(LocalDate anyDay) {
		mFirst = anyDay.withDayOfMonth(1);
		int month = mFirst.getMonthOfYear();
		LocalDate last = mFirst.withDayOfMonth(mFirst.getMaximumValue());
		LocalDate weekStart = mFirst.withDayOfWeek(1);
		while (weekStart.getLocalTimeMillis() <= last.getLocalTimeMillis()) {
			mWeeks.add(new Week(weekStart, month));
			weekStart = weekStart.plusDays(7);
		}
	}

	public List<Week> getWeeks() {
		return mWeeks;
	}

	LocalDate getFrom() {
		return mFirst;
	}

	LocalDate getTo() {
		return mFirst.withDayOfMonth(mFirst.getMaximumValue());
	}

	@Override
	void select(LocalDate selected, LocalDate min, LocalDate max) {
		for (Week week : mWeeks) {
			week.select(selected, min, max);
		}
	}
}
