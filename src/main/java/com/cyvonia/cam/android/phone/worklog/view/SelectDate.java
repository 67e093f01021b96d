/*
 * A date-picker dialog with a single wheel of days formatted as "MM 月 dd 日 周X", which reports the
 * chosen day with its year to a caller's Handler. The day list is built once in the constructor:
 * either from a configured number of days back up to today, or from January 1 of last year through
 * December 31 of next year. While building it, the code records two index thresholds that map each
 * wheel position back to its year, plus the index of today. Turning the wheel refreshes a preview
 * label through an internal Handler, and the OK button sends a Bundle to the caller's Handler and
 * closes the dialog.
 */
package com.cyvonia.cam.android.phone.worklog.view;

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

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.subview.wheelutil.ArrayWheelAdapter;
import com.cyvonia.cam.android.phone.subview.wheelutil.WheelView;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * @className: SelectDate
 * @description: 选择日期对话框
 */
public class SelectDate extends Dialog implements View.OnClickListener {
	private WorkLogMainActivity mActivity;
	private Context mContext;
	private Handler dateHandler;
	private LinearLayout body = null;
	private WheelView monthAndDay;
	private LinearLayout leavwbilLateWheel;
	private Button btn_ok;
	private TextView showDateTime;
	private String[] monthAndDays;
	/**
	 * Index thresholds set while building the list. Positions up to currentYearCount belong to
	 * last year, positions up to nextYearCount to this year, and later ones to next year.
	 */
	private int currentYearCount;// 当月盖年的天数
	private int nextYearCount;
	/**
	 * Position of today in the list, preselected when the wheel is first shown.
	 */
	private int currentDayIndex;
	private final String FORMAT2 = "%02d";
	/** 请假类型，用于出差时的时间选择 */
	private int type;
	CAMApp app;
	private int fontSize = 30;
	int current = 0;

	public SelectDate(Context context, int theme, Handler datehandler, int id) {
		super(context, theme);

		mContext = context;
		this.current = id;

		// The context must be a WorkLogMainActivity or the cast throws. app and current are read
		// by getMonthAndDays, so both are assigned before it runs. getMonthAndDays must run before
		// initDateWheel, which uses the array and currentDayIndex.
		mActivity = (WorkLogMainActivity) context;
		app = mActivity.app;
		this.dateHandler = datehandler;
		setCanceledOnTouchOutside(true);

		body = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.worklog_dataselect, null);
		monthAndDays = getMonthAndDays();
		fontSize=Helper.getWheelFontSize(mContext);
		initDateWheel();
		setContentView(body);
	}

	/**
	 * 初始化时间滚轮
	 */
	private void initDateWheel() {
		showDateTime = (TextView) body
				.findViewById(R.id.leavebill_date_time_show);
		monthAndDay = (WheelView) body.findViewById(R.id.leavebill_monthandday);
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
 		// Multiplying before dividing keeps integer precision, giving 144/200 = 72% of the screen
 		// width; a 1080 px screen gives 155520 / 200 = 777 px.
 		monthAndDay.getLayoutParams().width = (dm.widthPixels * 12 * 12 / 200);
		btn_ok = (Button) body.findViewById(R.id.leavebill_date_time_OkButton);
		leavwbilLateWheel = (LinearLayout) body
				.findViewById(R.id.leavwbill_date_wheel_layout);
		btn_ok.setOnClickListener(this);
		Calendar calendar = Calendar.getInstance();
		// mDateHandler is a field initializer, so it has already run after super() and before the
		// constructor body, and is non-null here.
		monthAndDay.setChangeHandler(mDateHandler);
		monthAndDay.setAdapter(new ArrayWheelAdapter<String>(monthAndDays));
		monthAndDay.setCurrentItem(currentDayIndex);

		monthAndDay.TEXT_SIZE = fontSize ;
		monthAndDay.setWheelBgTrans();
	}
	
	/**
	 * 根据上次已设定的请假开始时间，对相应时间选择滚轮窗口进行初始化
	 * 
	 * */
	public void setLastSetDateTime(String string) {

		monthAndDay.setCurrentItem(getLastSetDateIndex(string));

	}

	@Override
	public void onClick(View v) {
		Bundle mBundle;
		switch (v.getId()) {
		case R.id.leavebill_date_time_OkButton:
			mBundle = new Bundle();
			int currentIndex = monthAndDay.getCurrentItem();
			// The selected position is turned into "YYYY 年 MM 月 dd 日" text with the weekday
			// removed, under the key "monthday".
			mBundle.putString("monthday", decideShowMonthDays(currentIndex));
			Message msg = new Message();
			msg.obj = mBundle;
			msg.what = type;
			dateHandler.sendMessage(msg);
			dismiss();
			break;
		default:
			break;
		}
	}


	/**
	 * 根据传入的滚动条的位置获得“*年 *月*日”格式的字符串
	 * 
	 * */
	private String decideShowMonthDays(int index) {
		Calendar temp = Calendar.getInstance();
		// Example: with the full range, last year has 365 days and this year 366, so
		// currentYearCount is 364 and nextYearCount is 730. Index 364 then gets last year, 365
		// gets this year, and 731 gets next year.
		return (index <= currentYearCount) ? (temp.get(Calendar.YEAR) - 1)
				+ " 年 "
				+ formatShowString(monthAndDay.getAdapter().getItem(index))
				: (index <= nextYearCount) ? temp.get(Calendar.YEAR) + " 年 "
						+ formatShowString(monthAndDay.getAdapter().getItem(
								index)) : (temp.get(Calendar.YEAR) + 1) + " 年 "
						+ formatShowString(monthAndDay.getAdapter().getItem(
								index));
	}

	/**
	 * 根据入参格式化字符串：00:30->int[0,30]。
	 * 
	 * */
	private int[] getLastSetHour(String string) {
		// Takes the two characters before the first colon as the hour and everything after it as
		// the minute, so "08:30" gives {8, 30}. An empty or blank string gives {9, 0}.
		int substringHour = string.indexOf(":") - 2;
		int substringMinute = string.indexOf(":") + 1;
		boolean flag = (string != null) & (string.trim().length() != 0);
		int[] data = (flag) ? new int[] {
				Integer.valueOf(string.substring(substringHour,
						substringHour + 2)),
				Integer.valueOf(string.substring(substringMinute)) } : new int[] { 9, 0 };

		return data;
	}

	/**
	 * 计算入参日期在日期列表中的位置
	 * 
	 * */
	private int getLastSetDateIndex(String string) {
		Calendar startC = Calendar.getInstance();
		Calendar endC = Calendar.getInstance();
		Calendar limitCalendar = Calendar.getInstance();
		Calendar temp = Calendar.getInstance();
		// currentYear holds next year, so currentYear - 2 is last year.
		int currentYear = getYear(startC) + 1;
		// In this branch endC is never moved from the current moment. As a result, any date after
		// today maps to today's position, even when the list reaches further.
		if (current == 1
				|| current == 4) {
			if (app.getLogSetting() == 3
					&& app.getLimitDay() > 0) {
				limitCalendar.add(Calendar.DAY_OF_YEAR, -(app.getLimitDay()));

				startC.set(getYear(limitCalendar), getMonth(limitCalendar),
						getDate(limitCalendar));
			} else {
				startC.set(currentYear - 2, 0, 1);
			}

		} else {

			startC.set(currentYear - 2, 0, 1);
			endC.set(currentYear, Calendar.DECEMBER, 31);

		}


		// Expects the string to start with "yyyy-MM-dd"; the digits at positions 0-4, 5-7 and 8-10
		// give year, month and day, with the month shifted to zero-based.
		temp.set(Integer.valueOf(string.substring(0, 4)),
				Integer.valueOf(string.substring(5, 7)) - 1,
				Integer.valueOf(string.substring(8, 10)));
		int circle = 0;
		// temp is created after startC, so on the same day temp's time is later and the target day
		// is still counted. Example: if the target is the first listed day, circle reaches 1 and
		// the result is 0. A date before the start also returns 0.
		while (startC.compareTo(endC) <= 0
				&& startC.compareTo(temp) <= 0) {
			circle++;
			startC.add(Calendar.DAY_OF_YEAR, 1);
		}
		return circle > 0 ? circle - 1 : 0;
	}

	/**
	 * 返回指定月份天数
	 * */
	private int getMonthDays(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, 1);
		return cal.getActualMaximum(Calendar.DATE);
	}

	/**
	 * 返回当前月份天数
	 * */
	private int getCurrentMonthDays() {
		Calendar cal = Calendar.getInstance();
		return cal.getActualMaximum(Calendar.DATE);
	}

	/**
	 * 设置年月日wheel是否循环，当这个滚轮的数据数量少于5个时，这个滚轮将不能循环
	 * */
	private void setWheelCyclic(WheelView wheel) {
		if ((wheel.getAdapter().getItemsCount()) < 5) {
			wheel.setCyclic(false);
		} else {
			wheel.setCyclic(true);
		}
	}

	// 得到从今天起前后一年的日期, 例如：今天日期为 2016-07-01, 则得到[2015-01-01, 2017-12-31]的所有日期
	// 限制补填天数时，得到从限制起始日到今天的日期
	private String[] getMonthAndDays() {
		ArrayList<String> monthAndDays = new ArrayList<String>();

		// Only current 1 or 4, with log setting 3 and a positive limit, gets the shortened list
		// ending today. Every other case gets the three-year list.
		if (current == 1
				|| current == 4) {
			if (app.getLogSetting() == 3) {
				if (app.getLimitDay() > 0) {
					getMonthAndDaysList(monthAndDays, true);
				} else {
					getMonthAndDaysList(monthAndDays, false);
				}

			} else
				getMonthAndDaysList(monthAndDays, false);

		} else
			getMonthAndDaysList(monthAndDays, false);


		String[] data = new String[monthAndDays.size()];
		data = monthAndDays.toArray(data);
		return data;
	}

	/**
	 * 获取时间列表
	 * 
	 * */

	private void getMonthAndDaysList(ArrayList<String> monthAndDays,
			boolean isLimit) {
		Calendar startC = Calendar.getInstance();
		Calendar endC = Calendar.getInstance();
		Calendar currentC = Calendar.getInstance();
		Calendar limitCalendar = Calendar.getInstance();
		// As in getLastSetDateIndex, this is next year's number.
		int currentYear = getYear(startC) + 1;
		if (isLimit) {
			// With a limit of 7, the list starts 7 days before today and ends at endC, which is
			// still the current moment, so it holds 8 days.
			limitCalendar.add(Calendar.DAY_OF_YEAR, -(app.getLimitDay()));

			startC.set(getYear(limitCalendar), getMonth(limitCalendar),
					getDate(limitCalendar));
		} else {
			startC.set(currentYear - 2, 0, 1);
			endC.set(currentYear, Calendar.DECEMBER, 31);
		}


		int circle = 0;
		currentYearCount = -1;
		// startC is created before endC and currentC and keeps its time of day after set(), so
		// today's entry compares as not later than either and is included.
		while (startC.compareTo(endC) <= 0) {
			monthAndDays.add(formatString4Date(getMonth(startC) + 1,
					getDayOfMonth(startC), getWeekday(startC)));
			nextYearCount = (startC.get(Calendar.YEAR) < currentYear) ? circle
					: nextYearCount;
			// currentYearCount ends as the index of the last day two years back; indexes up to it
			// are shown with the year before the current one. With a limited range starting this
			// year, it keeps the -1 set before the loop.
			currentYearCount = (startC.get(Calendar.YEAR) < (currentYear - 1)) ? circle
					: currentYearCount;
			// Ends as the last position not after the current moment, which is today's position.
			currentDayIndex = (startC.compareTo(currentC) <= 0) ? circle
					: currentDayIndex;

			startC.add(Calendar.DAY_OF_YEAR, 1);

			circle++;
		}
	}

	private int getYear(Calendar calendar) {
		return calendar.get(Calendar.YEAR);
	}

	private int getDayOfMonth(Calendar calendar) {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	private int getWeekday(Calendar calendar) {
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	public int getDate(Calendar calendar) {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	private int getMonth(Calendar calendar) {
		return calendar.get(Calendar.MONTH);
	}

	/**
	 * Months arrive zero-based from Calendar and are shifted by 1 by the caller; both numbers are
	 * zero-padded to two digits.
	 */
	private String formatString4Date(int month, int day, int weekday) {
		return String.format(FORMAT2, month) + " 月 " + String.format(FORMAT2, day)
				+ " 日 周" + getChinaWeekDayFromNum(weekday);
	}

	/**
	 * Maps Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday, to Chinese weekday
	 * characters. Any other value yields an empty string.
	 */
	private String getChinaWeekDayFromNum(int weekday) {
		switch (weekday) {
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
		}
		return "";
	}

	/**
	 * Removes the space-prefixed weekday suffix, so "03 月 05 日 周二" becomes "03 月 05 日".
	 */
	private String formatShowString(String string) {
		return string.replace(" 周日", "").replace(" 周一", "").replace(" 周二", "")
				.replace(" 周三", "").replace(" 周四", "").replace(" 周五", "")
				.replace(" 周六", "");
	}

	private Handler mDateHandler = new Handler() {
		public static final int changeFlag = 1001;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Messages with what 1001 refresh the preview label with the year-prefixed text for
			// the current wheel position; any other message is ignored.
			case changeFlag:
				showDateTime.setText(decideShowMonthDays(monthAndDay
						.getCurrentItem()));
				break;

			default:
				break;
			}

		};
	};
}
