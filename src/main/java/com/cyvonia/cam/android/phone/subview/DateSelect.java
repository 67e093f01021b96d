/*
 * A dialog for picking a date and time with three wheels: one holding every day from 1 January of
 * last year to 31 December of next year, labelled as month, day and weekday, plus an hour wheel
 * (0–23) and a minute wheel (0–59). Each wheel gets mDateHandler as its change handler, which
 * rewrites the top text as year-month-day and, when the time wheels are visible, hour:minute. The
 * OK button packs the chosen values into a Bundle, sends it to the caller's handler under the
 * caller's type code, then closes. getMonthAndDays must run before initDateWheel, because it sets
 * the year boundary indexes and today's index that the wheels and decideShowMonthDays read.
 */
package com.cyvonia.cam.android.phone.subview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.subview.wheelutil.ArrayWheelAdapter;
import com.cyvonia.cam.android.phone.subview.wheelutil.NumericWheelAdapter;
import com.cyvonia.cam.android.phone.subview.wheelutil.WheelView;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.Calendar;

public class DateSelect extends Dialog implements View.OnClickListener {

	private LinearLayout body = null;
	private TextView showDateTime;
	private WheelView monthAndDay;
	private WheelView hour;
	private WheelView minute;
	private Button btn_ok;
	private String[] monthAndDays;
	private Handler dateHandler;
	private Context mContext;
	private final String FORMAT2 = "%02d";
	private int currentYearCount;// 上一年最后一天的索引
	private int nextYearCount;// 今年最后一天的索引
	/**
	 * Index of today's entry in monthAndDays, filled in by getMonthAndDays and used as the day
	 * wheel's starting position.
	 */
	private int currentDayIndex;
	/**
	 * Sent back as msg.what when OK is pressed, so one caller handler can tell several DateSelect
	 * dialogs apart.
	 */
	private int type;
	/**
	 * 根据屏幕密度来计算的wheel字体大小
	 */
	private int fontSize = 30;
	private boolean isTimeViewVisible=true;//时分数轮是否可见

	// 数轮滚动后刷新顶部显示的日期时间
	private Handler mDateHandler = new Handler() {
		// Only messages whose what is 1001 refresh the text; any other code falls to the default
		// branch and is ignored.
		public static final int changeFlag = 1001;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case changeFlag:
				if (isTimeViewVisible) {
					// The day wheel's index, not its label, decides the year; hour and minute
					// indexes double as values because both numeric adapters start at 0.
					showDateTime.setText(decideShowMonthDays(monthAndDay.getCurrentItem())
							+ " "
							+ decideShwoHourMinutes(hour.getCurrentItem(),
									minute.getCurrentItem()));
				} else {
					showDateTime.setText(decideShowMonthDays(monthAndDay.getCurrentItem()));
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Build order matters: the layout is inflated, then the day list is computed (setting the
	 * boundary and today indexes), then the wheels are wired to it, and only then is the view
	 * installed.
	 */
	public DateSelect(Context context, int theme, Handler dateHandler, int type) {
		super(context, theme);
		mContext = context;
		this.dateHandler = dateHandler;
		this.type = type;
		this.setCanceledOnTouchOutside(true);
		body = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.leavebill_dataselect, null);
		monthAndDays = getMonthAndDays();
		fontSize=Helper.getWheelFontSize(this.mContext);
		initDateWheel();
		setContentView(body);
	}
	
	//带是否显示时分数轮参数的构造
	public DateSelect(Context context, int theme, Handler dateHandler, int type,boolean isTimeViewVisible) {
		super(context, theme);
		mContext = context;
		this.dateHandler = dateHandler;
		this.type = type;
		// Must be stored before initDateWheel runs, since that method hides the hour and minute
		// wheels when this is false.
		this.isTimeViewVisible=isTimeViewVisible;
		this.setCanceledOnTouchOutside(true);
		body = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.leavebill_dataselect, null);
		monthAndDays = getMonthAndDays();
		fontSize=Helper.getWheelFontSize(this.mContext);
		initDateWheel();
		setContentView(body);
	}

	private void whenTimeWheelViewGone()
	{
		hour.setVisibility(View.GONE);
		minute.setVisibility(View.GONE);
	}
	private void initDateWheel() {

		showDateTime = (TextView) body
				.findViewById(R.id.leavebill_date_time_show);
		monthAndDay = (WheelView) body
				.findViewById(R.id.leavebill_monthandday);
		hour = (WheelView) body.findViewById(R.id.leavebill_hour);
		minute = (WheelView) body.findViewById(R.id.leavebill_minute);

		DisplayMetrics metric = mContext.getResources().getDisplayMetrics();
		int width = metric.widthPixels; // 屏幕宽度（像素）

		// The day wheel takes 132/260 of the screen width and each time wheel 108/520; on a 1080
		// px screen that is 548 and 224 px, so the three wheels fill 996 px, with integer division
		// dropping fractions.
		monthAndDay.getLayoutParams().width = width * 12 * 11 / 260;

		hour.getLayoutParams().width = width * 12 * 9 / 520;
		minute.getLayoutParams().width = width * 12 * 9 / 520;

		btn_ok = (Button) body
				.findViewById(R.id.leavebill_date_time_OkButton);
		btn_ok.setOnClickListener(this);

		// Supplies the current hour and minute as the default selection for the time wheels.
		Calendar c = Calendar.getInstance();

		monthAndDay.setChangeHandler(mDateHandler);
		monthAndDay.setAdapter(new ArrayWheelAdapter<String>(monthAndDays));
		monthAndDay.setCurrentItem(currentDayIndex);
		monthAndDay.TEXT_SIZE=fontSize;

		hour.setChangeHandler(mDateHandler);
		hour.setAdapter(new NumericWheelAdapter(0, 23, FORMAT2));
		hour.setLabel("时");
		hour.TEXT_SIZE=fontSize;

		minute.setChangeHandler(mDateHandler);
		minute.setAdapter(new NumericWheelAdapter(0, 59, FORMAT2));
		minute.setLabel("分");
		minute.TEXT_SIZE=fontSize;

		// Hour and minute positions equal their values because the numeric adapters start at 0.
		hour.setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
		minute.setCurrentItem(c.get(Calendar.MINUTE));

		minute.setCyclic(true);
		hour.setCyclic(true);
		// 对wheelview的滚轮背景设置透明色
		monthAndDay.setWheelBgTrans();
		hour.setWheelBgTrans();
		minute.setWheelBgTrans();
		
		//设置时分数轮不可见
		if(!isTimeViewVisible)
		{
			whenTimeWheelViewGone();
		}
	}

	/**
	 * 设置上一次设定过的日期
	 * 
	 * @param date
	 *            上次设定的形如 2013-10-10 10:05的日期
	 */
	public void setLastSetDateTime(String date) {

		// Expects "yyyy-MM-dd HH:mm"; the day index comes from counting days from the start of the
		// list, and the hour and minute from the text around the colon.
		monthAndDay.setCurrentItem(getLastSetDateIndex(date));
		hour.setCurrentItem(getLastSetHour(date)[0]);
		minute.setCurrentItem(getLastSetHour(date)[1]);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leavebill_date_time_OkButton:
			Bundle bundle = new Bundle();
			// "monthday" carries the full yyyy-MM-dd string, not just the month and day.
			bundle.putString("monthday",
					decideShowMonthDays(monthAndDay.getCurrentItem()));
			// The label text is parsed back to a number, so a padded "05" becomes 5.
			bundle.putInt("hour",
					Integer.valueOf((String) hour.getAdapter().getItem(hour 
							.getCurrentItem())));
			bundle.putInt("minute", Integer.valueOf((String) minute
					.getAdapter().getItem(minute.getCurrentItem())));
			Message msg = new Message();
			msg.obj = bundle;
			msg.what = type;
			dateHandler.sendMessage(msg);
			dismiss();
			break;

	
		default:
			break;
		}

	}

	/**
	 * Picks the year from where the index falls: up to currentYearCount is last year, up to
	 * nextYearCount this year, anything later next year; with current year Y, item 0 gives
	 * "(Y-1)-01-01".
	 */
	private String decideShowMonthDays(int item) {

		String result = null;

		Calendar c = Calendar.getInstance();
		if (item <= currentYearCount) {
			result = (c.get(c.YEAR) - 1)
					+ "-"
					+ formatShowString(monthAndDay.getAdapter().getItem(item));
		} else if (item <= nextYearCount) {
			result = c.get(c.YEAR)
					+ "-"
					+ formatShowString(monthAndDay.getAdapter().getItem(item));
		} else {
			result = (c.get(c.YEAR) + 1)
					+ "-"
					+ formatShowString(monthAndDay.getAdapter().getItem(item));
		}
		return result;
	}

	/**
	 * Zero-pads each part to two digits, e.g. (9, 5) gives "09:05".
	 */
	private String decideShwoHourMinutes(int hour, int minute) {
		String result = null;

		if (hour < 10) {
			result = "0" + String.valueOf(hour);
		} else {
			result = String.valueOf(hour);
		}
		result += ":";
		if (minute < 10) {
			result += "0" + String.valueOf(minute);
		} else {
			result += String.valueOf(minute);
		}

		return result;
	}

	/**
	 * Reads the two characters before the first colon and everything after it: for "yyyy-MM-dd
	 * 08:30" the colon is at 13, giving "08" and "30", returned as {8, 30}. A blank string returns
	 * {9, 0}, i.e. 09:00.
	 */
	private int[] getLastSetHour(String date) {
		int temp = date.indexOf(":") - 2;
		int end = date.indexOf(":") + 1;
		if (date != null & date.trim().length() != 0) {
			int year = Integer.valueOf(date.substring(temp, temp + 2));
			int month = Integer.valueOf(date.substring(end));
			return new int[] { year, month };
		} else {
			return new int[] { 9, 0 };
		}
	}

	/**
	 * Walks day by day from 1 January of last year, stopping at the list end or once past the
	 * chosen day, so the result is that day's position in monthAndDays; e.g. 3 January of last
	 * year gives 2. A day before the range gives 0 and one after it gives the last index.
	 * selectedDay is created after start, so its time of day is not earlier and the chosen day
	 * itself is counted.
	 */
	private int getLastSetDateIndex(String date) {
		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		Calendar selectedDay = Calendar.getInstance();
		int currentYear = getYear(start) + 1;
		start.set(currentYear - 2, 0, 1);
		end.set(currentYear, 11, 31);
		selectedDay
				.set(Integer.valueOf(date.substring(0, 4)),
						Integer.valueOf(date.substring(5, 7)) - 1,
						Integer.valueOf(date.substring(8, 10)));
		int index = 0;
		int count = 0;
		while (start.compareTo(end) <= 0 && start.compareTo(selectedDay) <= 0) {
			start.add(Calendar.DAY_OF_YEAR, 1);
			index = count;
			count++;
		}
		return index;
	}

	/**
	 * 返回指定年指定月的天数
	 * 
	 * @param year
	 * @param month
	 * @return
	 */
	private int getMonthDays(int year, int month) {
		Calendar a = Calendar.getInstance();
		// Month is zero-based; setting the day to 1 keeps the month from rolling over (asking for
		// February on the 31st would otherwise land in March), so a leap-year February gives 29.
		a.set(year, month, 1);
		return a.getActualMaximum(Calendar.DAY_OF_MONTH);

	}

	private int getCurrentMonthDays() {
		Calendar a = Calendar.getInstance();
		return a.getActualMaximum(Calendar.DAY_OF_MONTH);

	}

	/**
	 * wheelview 滚动显示的条目超过一定数量时开启循环滚动
	 * 
	 * @param wheelView
	 */
	private void setWheelCyclic(WheelView wheelView) {
		// Lists of fewer than five items stop wrapping; five or more wrap.
		if (wheelView.getAdapter().getItemsCount() < 5) {
			wheelView.setCyclic(false);
		} else {
			wheelView.setCyclic(true);
		}
	}

	/**
	 * Besides returning one label per day, records currentYearCount (last index in last year),
	 * nextYearCount (last index in this year) and currentDayIndex; year here is next year, so the
	 * range covers three calendar years.
	 */
	private String[] getMonthAndDays() {
		Calendar start = Calendar.getInstance();
		Calendar endCalendar = Calendar.getInstance();
		Calendar today = Calendar.getInstance();

		int year = getYear(start) + 1;
		start.set(year - 2, 0, 1);
		endCalendar.set(year, 11, 31);
		ArrayList<String> monthAndDay = new ArrayList<String>();
		int index = 0;
		while (start.compareTo(endCalendar) <= 0) {
			monthAndDay.add(formatString4Date(getMonth(start),
					getDayOfMonth(start), getWeekday(start)));
			if (start.get(start.YEAR) < year) {
				nextYearCount = index;
				if (start.get(start.YEAR) < year - 1) {
					currentYearCount = index;
				}
			}
			// start keeps the time of day it was created with, which is not later than today's, so
			// today's own entry still counts as not after today and becomes currentDayIndex.
			if (start.compareTo(today) <= 0) {
				currentDayIndex = index;
			}
			start.add(Calendar.DAY_OF_YEAR, 1);
			index++;
		}
		return monthAndDay.toArray(new String[monthAndDay.size()]);

	}

	private int getYear(Calendar c) {
		return c.get(c.YEAR);
	}

	private int getDayOfMonth(Calendar c) {
		return c.get(c.DAY_OF_MONTH);
	}

	private int getWeekday(Calendar c) {
		return c.get(c.DAY_OF_WEEK);
	}

	private int getMonth(Calendar c) {
		// Calendar months run 0–11, hence the +1 for display.
		return c.get(c.MONTH) + 1;
	}

	/**
	 * 格式化日期为上面的需要显示的格式 日 月 周
	 * 
	 * @param month
	 * @param day
	 * @param weekday
	 * @return
	 */
	private String formatString4Date(int month, int day, int weekday) {
		String result = "";
		// For example (3, 5, 3) yields "03 月 05 日 周二".
		result = String.format("%02d", month) + " 月 "
				+ String.format("%02d", day) + " 日 " + "周"
				+ getChinaWeekDayFromNum(weekday);
		return result;
	}

	/**
	 * 格式化取得的日期为显示形式
	 * 
	 * @param str
	 * @return
	 */
	private String formatShowString(String str) {
		// Reverses formatString4Date: "03 月 05 日 周二" becomes "03-05"; " 日" with a leading space
		// only matches after the day number, so a Sunday label keeps its " 周日" for the later
		// replace.
		str = str.replace(" 月 ", "-");
		str = str.replace(" 日", "");
		str = str.replace(" 周日", "");
		str = str.replace(" 周一", "");
		str = str.replace(" 周二", "");
		str = str.replace(" 周三", "");
		str = str.replace(" 周四", "");
		str = str.replace(" 周五", "");
		str = str.replace(" 周六", "");
		return str;

	}

	/**
	 * Maps Calendar.DAY_OF_WEEK (1 = Sunday through 7 = Saturday) to the Chinese weekday
	 * character; anything else gives an empty string.
	 */
	private String getChinaWeekDayFromNum(int num) {
		switch (num) {
		case 1:
			return "日";
		case 2:
			return "一";
		case 3:
			return "二";
		case 4:
			return "三";
		case 5:
			return "四";
		case 6:
			return "五";
		case 7:
			return "六";
		default:
			return "";
		}
	}

}
