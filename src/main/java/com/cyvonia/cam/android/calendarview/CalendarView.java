package com.cyvonia.cam.android.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 月视图日历：星期栏和 6 行日期格，点选一天、左右滑动换月，有标记的日期下方显示标记。
 */
public class CalendarView extends LinearLayout {

	public interface OnCalendarSelectListener {
		void onCalendarOutOfRange(Calendar calendar);

		void onCalendarSelect(Calendar calendar, boolean isClick);
	}

	public interface OnCalendarLongClickListener {
		void onCalendarLongClickOutOfRange(Calendar calendar);

		void onCalendarLongClick(Calendar calendar);
	}

	public interface OnMonthChangeListener {
		void onMonthChange(int year, int month);
	}

	public interface OnYearChangeListener {
		void onYearChange(int year);
	}

	public interface OnWeekChangeListener {
		void onWeekChange(List<Calendar> weekCalendars);
	}

	public interface OnViewChangeListener {
		void onViewChange(boolean isMonthView);
	}

	public interface OnCalendarInterceptListener {
		boolean onCalendarIntercept(Calendar calendar);

		void onCalendarInterceptClick(Calendar calendar, boolean isClick);
	}

	private static final String[] WEEKS = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int ROWS = 6;

	private final LinearLayout weekBar;
	private final TextView[] cells = new TextView[ROWS * 7];
	private final Calendar[] cellDays = new Calendar[ROWS * 7];
	private final GestureDetector gesture;
	private int curYear;
	private int curMonth;
	private Calendar selected;
	private Map<String, Calendar> schemes = new HashMap<>();

	private OnCalendarSelectListener selectListener;
	private OnCalendarLongClickListener longClickListener;
	private OnMonthChangeListener monthChangeListener;
	private OnYearChangeListener yearChangeListener;
	private OnWeekChangeListener weekChangeListener;
	private OnCalendarInterceptListener interceptListener;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		weekBar = new LinearLayout(context);
		for (String w : WEEKS) {
			TextView tv = new TextView(context);
			tv.setText(w);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, 12, 0, 12);
			weekBar.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(weekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		for (int r = 0; r < ROWS; r++) {
			LinearLayout row = new LinearLayout(context);
			for (int c = 0; c < 7; c++) {
				final int index = r * 7 + c;
				TextView cell = new TextView(context);
				cell.setGravity(Gravity.CENTER);
				cell.setPadding(0, 16, 0, 16);
				cell.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onDayClick(cellDays[index]);
					}
				});
				cell.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (longClickListener != null) {
							longClickListener.onCalendarLongClick(cellDays[index]);
						}
						return longClickListener != null;
					}
				});
				cells[index] = cell;
				row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				if (e1 == null || Math.abs(vx) < Math.abs(vy)) {
					return false;
				}
				showMonth(vx < 0 ? 1 : -1);
				return true;
			}
		});
		java.util.Calendar today = java.util.Calendar.getInstance();
		selected = Calendar.of(today);
		curYear = selected.getYear();
		curMonth = selected.getMonth();
		update();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return gesture.onTouchEvent(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gesture.onTouchEvent(event) || super.onTouchEvent(event);
	}

	/** 固定显示 6 行的月视图 */
	public void setFixMode() {
		update();
	}

	public int getCurYear() {
		return curYear;
	}

	public int getCurMonth() {
		return curMonth;
	}

	public Calendar getSelectedCalendar() {
		return selected;
	}

	/** 星期栏的背景色和文字色 */
	public void setWeeColor(int weekBackground, int weekTextColor) {
		weekBar.setBackgroundColor(weekBackground);
		for (int i = 0; i < weekBar.getChildCount(); i++) {
			((TextView) weekBar.getChildAt(i)).setTextColor(weekTextColor);
		}
	}

	/** 月视图第一格（该月 1 日所在周的周日）零点的毫秒数 */
	public long getMonthViewFirstDay(int year, int month) {
		return firstCell(year, month).getTimeInMillis();
	}

	/** 月视图最后一格当天结束前的毫秒数 */
	public long getMonthViewEndDay(int year, int month) {
		java.util.Calendar c = firstCell(year, month);
		c.add(java.util.Calendar.DAY_OF_MONTH, ROWS * 7);
		return c.getTimeInMillis() - 1;
	}

	public void setSchemeDate(Map<String, Calendar> schemeDates) {
		schemes = schemeDates == null ? new HashMap<String, Calendar>() : schemeDates;
		update();
	}

	/** 跳到某天并选中它 */
	public void scrollToCalendar(int year, int month, int day) {
		Calendar target = new Calendar();
		target.setYear(year);
		target.setMonth(month);
		target.setDay(day);
		boolean monthChanged = year != curYear || month != curMonth;
		curYear = year;
		curMonth = month;
		selected = target;
		update();
		if (monthChanged) {
			notifyMonthChange();
		}
		if (selectListener != null) {
			selectListener.onCalendarSelect(selected, false);
		}
	}

	public void scrollToCurrent() {
		java.util.Calendar today = java.util.Calendar.getInstance();
		scrollToCalendar(today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH) + 1,
				today.get(java.util.Calendar.DAY_OF_MONTH));
	}

	/** 选中日期后立即回调一次当前选中的日期 */
	public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
		this.selectListener = listener;
		if (listener != null && selected != null) {
			listener.onCalendarSelect(selected, false);
		}
	}

	public void setOnCalendarLongClickListener(OnCalendarLongClickListener listener,
			boolean preventLongPressedSelect) {
		this.longClickListener = listener;
	}

	/** 设置后立即回调一次当前显示的月份 */
	public void setOnMonthChangeListener(OnMonthChangeListener listener) {
		this.monthChangeListener = listener;
		if (listener != null) {
			listener.onMonthChange(curYear, curMonth);
		}
	}

	public void setOnYearChangeListener(OnYearChangeListener listener) {
		this.yearChangeListener = listener;
	}

	public void setOnWeekChangeListener(OnWeekChangeListener listener) {
		this.weekChangeListener = listener;
	}

	/** 这里只有月视图，不切换到周视图，所以不会回调 */
	public void setOnViewChangeListener(OnViewChangeListener listener) {
	}

	public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
		this.interceptListener = listener;
	}

	/** 按当前月份、选中日期和标记重画日期格 */
	public void update() {
		java.util.Calendar c = firstCell(curYear, curMonth);
		for (int i = 0; i < cells.length; i++) {
			Calendar day = Calendar.of(c);
			cellDays[i] = day;
			Calendar scheme = schemes.get(day.toString());
			String text = String.valueOf(day.getDay());
			if (scheme != null && scheme.getScheme() != null && scheme.getScheme().length() > 0) {
				text += "\n" + (scheme.isShowDot() ? "•" : scheme.getScheme());
			}
			TextView cell = cells[i];
			cell.setText(text);
			boolean inMonth = day.getMonth() == curMonth;
			boolean isSelected = day.equals(selected);
			cell.setTextColor(isSelected ? Color.WHITE
					: scheme != null && inMonth ? scheme.getSchemeColor() | 0xff000000
							: inMonth ? 0xff333333 : 0xffbbbbbb);
			cell.setBackgroundColor(isSelected ? 0xff5b9bf2 : Color.TRANSPARENT);
			cell.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
			c.add(java.util.Calendar.DAY_OF_MONTH, 1);
		}
	}

	private void onDayClick(Calendar day) {
		if (interceptListener != null && interceptListener.onCalendarIntercept(day)) {
			interceptListener.onCalendarInterceptClick(day, true);
			return;
		}
		boolean monthChanged = day.getYear() != curYear || day.getMonth() != curMonth;
		int oldYear = curYear;
		selected = day;
		curYear = day.getYear();
		curMonth = day.getMonth();
		update();
		if (monthChanged) {
			notifyMonthChange();
			if (oldYear != curYear && yearChangeListener != null) {
				yearChangeListener.onYearChange(curYear);
			}
		}
		if (selectListener != null) {
			selectListener.onCalendarSelect(day, true);
		}
	}

	/** 前后翻月，选中新月份里同一天（没有这天时取该月最后一天） */
	private void showMonth(int step) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.clear();
		c.set(curYear, curMonth - 1, 1);
		c.add(java.util.Calendar.MONTH, step);
		int max = c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
		int oldYear = curYear;
		scrollToCalendar(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
				Math.min(selected.getDay(), max));
		if (oldYear != curYear && yearChangeListener != null) {
			yearChangeListener.onYearChange(curYear);
		}
	}

	private void notifyMonthChange() {
		if (monthChangeListener != null) {
			monthChangeListener.onMonthChange(curYear, curMonth);
		}
		if (weekChangeListener != null) {
			List<Calendar> week = new ArrayList<>();
			int start = 0;
			for (int i = 0; i < cellDays.length; i++) {
				if (cellDays[i].equals(selected)) {
					start = i - i % 7;
				}
			}
			for (int i = start; i < start + 7; i++) {
				week.add(cellDays[i]);
			}
			weekChangeListener.onWeekChange(week);
		}
	}

	private static java.util.Calendar firstCell(int year, int month) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		c.add(java.util.Calendar.DAY_OF_MONTH, -(c.get(java.util.Calendar.DAY_OF_WEEK) - 1));
		return c;
	}
}
