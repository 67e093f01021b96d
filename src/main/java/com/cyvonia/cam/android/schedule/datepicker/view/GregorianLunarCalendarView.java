package com.cyvonia.cam.android.schedule.datepicker.view;

import android.content.Context;
import android.icu.util.ChineseCalendar;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 选日期的视图（公历/农历两种模式）。选中的日期由 getCalendarData 给出：公历日期，另外可用
 * get(801)、get(802)、get(803) 取农历的年、月、日。
 */
public class GregorianLunarCalendarView extends FrameLayout implements DatePicker.OnDateChangedListener {

	/** 农历年、月、日的字段号 */
	public static final int LUNAR_YEAR = 801, LUNAR_MONTH = 802, LUNAR_DAY = 803;

	public interface OnDateChangedListener {
		void onDateChanged(CalendarData data);
	}

	/** 选中的日期 */
	public static class CalendarData {
		private final Calendar calendar;

		CalendarData(Calendar calendar) {
			this.calendar = calendar;
		}

		public Calendar getCalendar() {
			return calendar;
		}
	}

	/** 公历日期，另可读农历的年月日 */
	private static class LunarCalendar extends GregorianCalendar {
		private static final long serialVersionUID = 1L;

		LunarCalendar(long millis) {
			setTimeInMillis(millis);
		}

		@Override
		public int get(int field) {
			if (field < LUNAR_YEAR || field > LUNAR_DAY) {
				return super.get(field);
			}
			ChineseCalendar lunar = new ChineseCalendar();
			lunar.setTimeInMillis(getTimeInMillis());
			switch (field) {
			case LUNAR_YEAR:
				// 农历纪年（公元前 2637 年起）换算成公历的年数
				return lunar.get(ChineseCalendar.EXTENDED_YEAR) - 2637;
			case LUNAR_MONTH:
				return lunar.get(ChineseCalendar.MONTH) + 1;
			default:
				return lunar.get(ChineseCalendar.DAY_OF_MONTH);
			}
		}
	}

	private final DatePicker picker;
	private OnDateChangedListener listener;

	public GregorianLunarCalendarView(Context context) {
		this(context, null);
	}

	public GregorianLunarCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		picker = new DatePicker(context);
		picker.setCalendarViewShown(false);
		addView(picker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		init();
	}

	/** 以今天初始化 */
	public void init() {
		init(Calendar.getInstance());
	}

	public void init(Calendar calendar) {
		picker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), this);
	}

	public void setOnDateChangedListener(OnDateChangedListener listener) {
		this.listener = listener;
	}

	public CalendarData getCalendarData() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
		return new CalendarData(new LunarCalendar(c.getTimeInMillis()));
	}

	/** 换到公历页：日期不变，重新回调一次 */
	public void toGregorianMode() {
		onDateChanged(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
	}

	/** 换到农历页：日期不变，重新回调一次 */
	public void toLunarMode() {
		onDateChanged(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		if (listener != null) {
			listener.onDateChanged(getCalendarData());
		}
	}
}
