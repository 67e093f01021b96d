/*
 * Fills a calendar cell from the day_view_custom layout, registering its day_view text as the
 * day-of-month label and its tv_hint text as the hint.
 */
package com.cyvonia.cam.android.communication.view.calendar;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;

public class MultiDayViewAdapter implements DayViewAdapter{

	@Override
	public void makeCellView(CalendarCellView parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// Inflated without a parent, so the root's layout params are dropped and addView applies
		// default ones.
		View v = inflater.inflate(R.layout.day_view_custom, null);
		parent.addView(v);
		parent.setDayOfMonthTextView((TextView) v.findViewById(R.id.day_view));
		parent.setHintTextView((TextView) v.findViewById(R.id.tv_hint));
	}

}
