/*
 * Fills a calendar cell with one date-themed TextView and registers it as the cell's day-of-month
 * label.
 */
package com.cyvonia.cam.android.communication.view.calendar;

import android.view.ContextThemeWrapper;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;

public class DefaultDayViewAdapter implements DayViewAdapter {
	
	
	
	@Override
	public void makeCellView(CalendarCellView parent) {
		TextView tv = new TextView(new ContextThemeWrapper(parent.getContext(),
				R.style.CalendarCell_CalendarDate));
		// The text takes on the cell's drawable state, so state-based text colours follow the
		// cell.
		tv.setDuplicateParentStateEnabled(true);
		parent.addView(tv);
		parent.setDayOfMonthTextView(tv);
	}
	
}
