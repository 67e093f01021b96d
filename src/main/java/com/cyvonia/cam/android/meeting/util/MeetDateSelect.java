/*
 * Shows a dialog for choosing a date and time from three wheels. The day wheel runs from today to
 * the last day of next year, and the other two wheels pick hour and minute. The constructor builds
 * the day labels first, which also fixes which indices fall in the current year and which one is
 * today, and then wires the wheels to those labels. Each wheel gets mDateHandler as its change
 * handler, and a message with what 1001 rewrites the preview text. The OK button checks the choice
 * against the clock, then sends it as a Bundle to the caller's handler with what set to type.
 */
package com.cyvonia.cam.android.meeting.util;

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
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MeetDateSelect extends Dialog implements View.OnClickListener{
	
	private Context mContext;
	private Handler dateHandler;
	/**
	 * Sent back as Message.what so the receiving handler can tell uses of this dialog apart.
	 * Values 0 and 1 also select the past-time message.
	 */
	private int type;
	private LinearLayout body = null;

	private WheelView hour;
	private WheelView minute;
	private WheelView monthAndDay;

	private Button btn_ok;
	private TextView showDateTime;
	private final String FORMAT2 = "%02d";
	/**
	 * Holds one label per day in the form MM 月 dd 日 周X, starting with today at index 0.
	 */
	private String[] monthAndDays;
	/**
	 * Index of the last label still in the current year; every larger index belongs to next year.
	 */
	private int nextYearCount;
	/**
	 * Index of today in monthAndDays, used as the day wheel's default position.
	 */
	private int currentDayIndex;
	private int fontSize = 30;

	private Handler mDateHandler = new Handler() {
		public static final int changeFlag = 1001;

		@Override
		public void handleMessage(Message msg) {
			// Rebuilds the preview as yyyy-MM-dd HH:mm from the three current wheel positions.
			if (msg.what == changeFlag) {
				showDateTime.setText(decideShowMonthDays(monthAndDay.getCurrentItem()) + " "
						+ decideShwoHourMinutes(hour.getCurrentItem(), minute.getCurrentItem()));
			}
		}
	};

	public MeetDateSelect(Context context, int theme,Handler handler,int type) {
		super(context, theme);
		mContext = context;
		dateHandler = handler;
		this.type = type;
		setCanceledOnTouchOutside(true);
		body = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.leavebill_dataselect,null);

		// This must run before initDateWheel, which reads monthAndDays and currentDayIndex;
		// fontSize is likewise read there.
		monthAndDays = getMonthAndDays();
		fontSize = Helper.getWheelFontSize(mContext);
		initDateWheel();
		setContentView(body);
	}

	private void initDateWheel() {
		showDateTime = (TextView) body.findViewById(R.id.leavebill_date_time_show);
		monthAndDay = (WheelView) body.findViewById(R.id.leavebill_monthandday);
		hour = (WheelView) body.findViewById(R.id.leavebill_hour);
		minute = (WheelView) body.findViewById(R.id.leavebill_minute);

		// 设置宽度按比例取值
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// Widths are fractions of the screen width: 132/260 for the day wheel and 108/520 for each
		// time wheel. On a 1080 px wide screen that is 548 px and 224 px after integer division.
		monthAndDay.getLayoutParams().width = dm.widthPixels*12*11/260;
		hour.getLayoutParams().width = dm.widthPixels*12*9/520;
		minute.getLayoutParams().width = dm.widthPixels*12*9/520;

		btn_ok = (Button) body.findViewById(R.id.leavebill_date_time_OkButton);
		btn_ok.setOnClickListener(this);

		Calendar calendar = Calendar.getInstance();

		monthAndDay.setChangeHandler(mDateHandler);
		monthAndDay.setAdapter(new ArrayWheelAdapter<String>(monthAndDays));
		monthAndDay.setCurrentItem(currentDayIndex); //默认当前日期

		monthAndDay.TEXT_SIZE = fontSize;

		hour.setChangeHandler(mDateHandler);
		hour.setAdapter(new NumericWheelAdapter(0, 23,FORMAT2));
		hour.setLabel("时");
		hour.TEXT_SIZE = fontSize;
			
		minute.setChangeHandler(mDateHandler);
		minute.setAdapter(new NumericWheelAdapter(0, 59, FORMAT2));
		minute.setLabel("分");
		minute.TEXT_SIZE = fontSize;

		// The indices equal the hour and minute values because both numeric adapters start at 0.
		hour.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
		minute.setCurrentItem(calendar.get(Calendar.MINUTE));

		minute.setCyclic(true);
		hour.setCyclic(true);
		
		monthAndDay.setWheelBgTrans();
		hour.setWheelBgTrans();
		minute.setWheelBgTrans();

	}

	/**
	 * Expects a string that starts with yyyy-MM-dd and contains HH:mm. The parsed hour and minute
	 * are used directly as wheel indices.
	 */
	public void setLastSetDateTime(String lastSetDateTime) {
		monthAndDay.setCurrentItem(getLastSetDateIndex(lastSetDateTime));
		hour.setCurrentItem(getLastSetHour(lastSetDateTime)[0]);
		minute.setCurrentItem(getLastSetHour(lastSetDateTime)[1]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leavebill_date_time_OkButton:
			Bundle result = new Bundle();
			String monthDay = decideShowMonthDays(monthAndDay.getCurrentItem());
			// Hour and minute are parsed back from the zero-padded labels, so the label 09 yields
			// 9.
			int hour2 = Integer.valueOf(hour.getAdapter().getItem(hour.getCurrentItem()));
			int minute2 = Integer.valueOf(minute.getAdapter().getItem(minute.getCurrentItem()));
			
			result.putString("monthday", monthDay);
			result.putInt("hour", hour2);
			result.putInt("minute", minute2);
			
			String desstr ;
			// Date and time are joined with no separator, giving yyyy-MM-ddHH:mm, which is the
			// string parsed below.
			if (hour2 > 9) {
				desstr = monthDay + hour2 ;
			} else {
				desstr = monthDay + "0" +hour2 ;
			}
			if (minute2 > 9) {
				desstr += ":" + minute2 ;
			} else {
				desstr += ":0" + minute2 ;
			}
			try {
				CAMLog.v("respone meetdateselect", desstr);
				// A time at or before now keeps the dialog open. Types 0 and 1 show a message, and
				// other types show nothing.
				if (DateFormatUtil.LEAVE_FULL_FORMATE.parse(desstr).getTime() <= System
						.currentTimeMillis()) {
					switch (type) {
					case 0:
						T.showShort(mContext,"不能早于当前时间");
						break;
					case 1:
						T.showShort(mContext,"不能早于当前时间");
						break;

					default:
						break;
					}
				}else {
					Message message = new Message();
					message.obj = result ;
					message.what = type ;
					dateHandler.sendMessage(message);
					this.dismiss();
				}
			} catch (ParseException e) {
				// When the string cannot be parsed, the selection is still delivered and the
				// dialog is closed, skipping the past-time check.
				Message message = new Message();
				message.obj = result ;
				message.what = type ;
				dateHandler.sendMessage(message);
				this.dismiss();
				e.printStackTrace();
			}
			break;
		}

	}

	private String decideShowMonthDays(int monthAndDayIndex) {
		Calendar calendar = Calendar.getInstance();
		String days = "";
		// Indices up to nextYearCount get the current year, and later ones get the next year. For
		// example, with nextYearCount 9, index 10 is prefixed with the following year.
		if (monthAndDayIndex <= nextYearCount) {
			days = calendar.get(Calendar.YEAR) + "-" + formatShowString(monthAndDay.getAdapter().getItem(monthAndDayIndex));
		} else {
			days = calendar.get(Calendar.YEAR) + 1 + "-" + formatShowString(monthAndDay.getAdapter().getItem(monthAndDayIndex));
		}
		return days;
	}

	private String formatShowString(String s) {
		// Turns MM 月 dd 日 周X into MM-dd: the month marker becomes a dash, and the day marker and
		// weekday suffix are removed. ' 日' does not match inside 周日 because 周 comes before that 日.
		s = s.replace(" 月 ", "-");
		s = s.replace(" 日", "");
		s = s.replace(" 周日", "");
		s = s.replace(" 周一", "");
		s = s.replace(" 周二", "");
		s = s.replace(" 周三", "");
		s = s.replace(" 周四", "");
		s = s.replace(" 周五", "");
		s = s.replace(" 周六", "");
		return s;
	}

	/**
	 * Takes wheel indices, which equal the hour and minute because both wheels start at 0.
	 */
	private String decideShwoHourMinutes(int currentItem, int currentItem2) {
		String hour = currentItem < 10 ? "0" + String.valueOf(currentItem) : String.valueOf(currentItem);
		String minute = currentItem2 < 10 ? "0" + String.valueOf(currentItem2) : String.valueOf(currentItem2);
		return hour + ":" + minute;
	}

	/**
	 * Walks day by day from today up to the parsed date, stopping at the end of next year, and
	 * returns the number of steps minus one as the list index. For example, a date two days ahead
	 * passes today, tomorrow and itself, so the count is 3 and the index is 2. A past date returns
	 * 0, and a date beyond the range returns the last index.
	 */
	private int getLastSetDateIndex(String str) {
		Calendar thisDay = Calendar.getInstance();
		Calendar nextDay = Calendar.getInstance();
		Calendar lastSetDate = Calendar.getInstance();
		int year = getYear(thisDay) + 1;
		thisDay.set(year - 1, lastSetDate.get(Calendar.MONTH), lastSetDate.get(Calendar.DAY_OF_MONTH));
		nextDay.set(year, 11, 31);
		int index = 0;
		// lastSetDate keeps the current time of day, taken after thisDay's. On the target date
		// thisDay therefore still compares as not later, so that day is counted.
		lastSetDate.set(
				Integer.valueOf(str.substring(0, 4)).intValue(),
				Integer.valueOf(str.substring(5, 7)).intValue()-1,
				Integer.valueOf(str.substring(8, 10))
		);
		while (thisDay.compareTo(nextDay) <= 0 && (thisDay.compareTo(lastSetDate) <= 0)) {
			thisDay.add(Calendar.DAY_OF_MONTH, 1);
			index++;
		}
		// no step taken means the first day
		return index > 0 ? index - 1 : 0;
	}

	private int[] getLastSetHour(String str) {
		// Defaults to 9:00. The hour is the two characters before the first colon and the minute
		// is everything after it, so yyyy-MM-dd 14:30 gives 14 and 30. A blank string keeps the
		// default.
		int[] ret = new int[] {9, 0};
		int posHourStart = str.indexOf(":")- 2;
		int posMinuteStart = str.indexOf(":") + 1;
		if (str != null & str.trim().length() != 0) {
			ret[0] = Integer.valueOf(str.substring(posHourStart, posHourStart + 2));
			ret[1] = Integer.valueOf(str.substring(posMinuteStart));
			return ret;
		} else {
			return ret;
		}
	}

	private String[] getMonthAndDays() {
		Calendar thisDay = Calendar.getInstance();
		Calendar nextDay = Calendar.getInstance();
		Calendar today = Calendar.getInstance();
		int year = getYear(thisDay) + 1;
		// year is the current year plus one, so thisDay becomes today's date in the current year
		// and nextDay the last day of next year.
		thisDay.set(year - 1, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)); // 定位此年的对应日期
		nextDay.set(year, 11, 31);//+1年的最后一天
		List<String> list = new ArrayList<String>();
		int index = 0;
		// Each pass appends one label. nextYearCount ends at the last current-year index.
		// currentDayIndex ends at the last day not after today, which is index 0 because the walk
		// starts at today.
		while (thisDay.compareTo(nextDay) <= 0) {
			list.add(formatString4Date(getMonth(thisDay), getDayOfMonth(thisDay), getWeekday(thisDay)));
			if (thisDay.get(Calendar.YEAR) < year) {
				nextYearCount = index;
			}
			if (thisDay.compareTo(today) <= 0) {
				currentDayIndex = index;
			}
			thisDay.add(Calendar.DAY_OF_MONTH, 1);
			index++;
		}
		String[] stringArray = list.toArray(new String[list.size()]);
		return stringArray;
	}

	private int getYear(Calendar date) {
		return date.get(Calendar.YEAR);
	}

	private int getDayOfMonth(Calendar calendar) {
		int date = calendar.get(Calendar.DAY_OF_MONTH);
		return date;
	}

	private int getWeekday(Calendar calendar) {
		int weekday = calendar.get(Calendar.DAY_OF_WEEK);
		return weekday;
	}

	private int getMonth(Calendar calendar) {
		int month = calendar.get(Calendar.MONTH) + 1;
		return month;
	}

	/**
	 * Builds the wheel label MM 月 dd 日 周X with month and day padded to two digits;
	 * formatShowString strips this same pattern.
	 */
	private String formatString4Date(int month, int dayOfMonth, int chinaWeekday) {
		String str = String.format(FORMAT2, month) + " 月 "
				+ String.format(FORMAT2, dayOfMonth) + " 日"
				+ " 周" + getChinaWeekDayFromNum(chinaWeekday);
		return str;
	}

	/**
	 * Maps Calendar.DAY_OF_WEEK values, 1 for Sunday through 7 for Saturday, to the weekday
	 * character; any other value gives an empty string.
	 */
	private String getChinaWeekDayFromNum(int weekday) {
		String result = "";
		switch (weekday) {
		case 1:
			result = "日";
			break;
		case 2:
			result = "一";
			break;
		case 3:
			result = "二";
			break;
		case 4:
			result = "三";
			break;
		case 5:
			result = "四";
			break;
		case 6:
			result = "五";
			break;
		case 7:
			result = "六";
			break;
		}
		return result;
	}
	
}
