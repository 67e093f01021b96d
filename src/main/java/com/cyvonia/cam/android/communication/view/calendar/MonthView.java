package com.cyvonia.cam.android.communication.view.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日历中的一个月: 标题和按周排列的日期格; 超过maxDate的日期不可选
 */
public class MonthView extends LinearLayout {

	/** 可选的最大日期 */
	public static Date maxDate;
	/** 当前选中的日期 */
	public static Date selectDate;

	public interface Listener {
		void handleClick(Date date);
	}

	public MonthView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	/**
	 * @param month 该月任意一天
	 */
	public void init(Calendar month, Date minDate, List<Date> selectedDates, DayViewAdapter dayViewAdapter,
			List<CalendarCellDecorator> decorators, final Listener listener) {
		removeAllViews();
		TextView title = new TextView(getContext());
		title.setGravity(Gravity.CENTER);
		title.setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
		addView(title);
		Calendar day = (Calendar) month.clone();
		day.set(Calendar.DAY_OF_MONTH, 1);
		int thisMonth = day.get(Calendar.MONTH);
		day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
		while (true) {
			LinearLayout week = new LinearLayout(getContext());
			week.setOrientation(HORIZONTAL);
			for (int i = 0; i < 7; i++) {
				final Date date = day.getTime();
				CalendarCellView cell = new CalendarCellView(getContext());
				dayViewAdapter.makeCellView(cell);
				boolean inMonth = day.get(Calendar.MONTH) == thisMonth;
				boolean selectable = inMonth && !isBeforeDay(date, minDate) && (maxDate == null || !isBeforeDay(maxDate, date));
				cell.setEnabled(selectable);
				cell.setSelected(inMonth && contains(selectedDates, date));
				if (cell.getDayOfMonthTextView() != null) {
					cell.getDayOfMonthTextView().setText(inMonth ? String.valueOf(day.get(Calendar.DAY_OF_MONTH)) : "");
					cell.getDayOfMonthTextView().setTextColor(
							cell.isSelected() ? Color.RED : (selectable ? Color.BLACK : Color.LTGRAY));
				}
				if (decorators != null) {
					for (CalendarCellDecorator decorator : decorators) {
						decorator.decorate(cell, date);
					}
				}
				if (selectable) {
					cell.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.handleClick(date);
						}
					});
				}
				week.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
			addView(week);
			if (day.get(Calendar.MONTH) != thisMonth) {
				break;
			}
		}
	}

	static boolean isBeforeDay(Date a, Date b) {
		return dayKey(a) < dayKey(b);
	}

	static boolean contains(List<Date> dates, Date date) {
		if (dates != null) {
			for (Date d : dates) {
				if (dayKey(d) == dayKey(date)) {
					return true;
				}
			}
		}
		return false;
	}

	private static int dayKey(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
	}
}
