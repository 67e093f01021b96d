/*
 * Builds a date-picker dialog whose single wheel lists month, day and weekday entries, and reports
 * the chosen date with its year to a caller's Handler. The constructor fills the entry array
 * first, which also records the year boundaries and today's index, and only then builds the wheel
 * from it. Turning the wheel sends change messages to mDateHandler, which refreshes the preview
 * text. Pressing OK posts a Bundle to the caller's handler and dismisses the dialog. The list
 * covers either three whole calendar years or a window ending today, depending on current and the
 * app's log settings.
 */
package com.cyvonia.cam.android.newlog.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.newlog.activity.AddWorkLogActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.subview.wheelutil.ArrayWheelAdapter;
import com.cyvonia.cam.android.phone.subview.wheelutil.WheelView;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.Calendar;

public class NewSelectDate extends Dialog implements View.OnClickListener {

	private LinearLayout body = null;

	private WheelView monthAndDay;

	private int currentYearCount = -1;

	private int nextYearCount;

	private TextView showDateTime;

	private String[] monthAndDays;

	private Button btn_ok;

	private Handler dateHandler;

	private int type;

	private final String FORMAT2 = "%02d";

	private Context mContext;

	private int fontSize = 30;

	private int currentDayIndex;

	/**
	 * Selects the range rule: for 0 or 1 the app's log setting and day limit can shorten the list,
	 * and any other value always gives the full three-year range.
	 */
	int current = 0;

	CAMApp app;

	public NewSelectDate(Context context, int theme,
			Handler handle, int current) {
		super(context, theme);
		this.mContext = context;
		this.current = current;
		// app is assigned only for this activity, and the range code reads it whenever current is
		// 0 or 1.
		if (context instanceof AddWorkLogActivity) {
			app = (CAMApp) ((AddWorkLogActivity) context).getApplication();
		}
		this.dateHandler = handle;
		this.setCanceledOnTouchOutside(true);
		body = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.worklog_dataselect, null);
		// Must run before initDateWheel, because it fills monthAndDays and sets currentDayIndex,
		// which the wheel's adapter and starting position use.
		monthAndDays = getMonthAndDays();
		fontSize = Helper.getWheelFontSize(mContext);
		initDateWheel();
		this.setContentView(body);
	}

	/**
	 * 年月日时的滑轮的初始化及样式设置
	 * 
	 */
	private void initDateWheel() {
		showDateTime = (TextView) body
				.findViewById(R.id.leavebill_date_time_show);
		monthAndDay = (WheelView) body.findViewById(R.id.leavebill_monthandday);

		/**
		 * 设置滑轮得宽度，让其占屏幕宽度的72%
		 */
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// Multiplying by 144 and dividing by 200 keeps to integer math, so a 1080-pixel screen
		// gives 1080 * 144 / 200 = 777 pixels.
		int h = dm.widthPixels * 12 * 12 / 200;

		LayoutParams params = monthAndDay.getLayoutParams();
		params.width = h;

		btn_ok = (Button) body.findViewById(R.id.leavebill_date_time_OkButton);
		btn_ok.setOnClickListener(this);

		Calendar.getInstance();
		// 添加changing滑轮滑动事件监听
		monthAndDay.setChangeHandler(mDateHandler);
		monthAndDay
				.setAdapter(new ArrayWheelAdapter<String>(monthAndDays));
		monthAndDay.setCurrentItem(currentDayIndex);
		monthAndDay.TEXT_SIZE = fontSize;
		monthAndDay.setWheelBgTrans();
	}

	/**
	 * Moves the wheel to the entry for a yyyy-MM-dd string, using the same start date that built
	 * the list.
	 */
	public void setLastSetDateTime(String time) {
		int index = getLastSetDateIndex(time);
		monthAndDay.setCurrentItem(index);
	}

	@Override
	public void onClick(View v) {
		int btnId = v.getId();
		if (btnId == R.id.leavebill_date_time_OkButton) {
			Bundle b = new Bundle();
			String monthAndDays = decideShowMonthDays(monthAndDay
					.getCurrentItem());
			b.putString("monthday", monthAndDays);
			Message msg = new Message();
			msg.obj = b;
			// type is never assigned in this class, so what carries its default value.
			msg.what = type;
			dateHandler.sendMessage(msg);

			dismiss();

		}
	}

	/**
	 * 判断显示月份
	 * 
	 * @param index
	 * @return
	 */
	private String decideShowMonthDays(int index) {
		String str = "";
		Calendar calendar = Calendar.getInstance();
		// currentYearCount is the last index in the year before last and nextYearCount the last
		// index before next year. Indexes up to currentYearCount get last year, those up to
		// nextYearCount this year, and the rest next year. With the limited list, which starts
		// near today, currentYearCount stays -1 unless the list begins last year.
		if (index <= currentYearCount) {
			str = (calendar.get(Calendar.YEAR) - 1)
					+ " \u5e74 "
					+ formatShowString(monthAndDay.getAdapter().getItem(
							index));
		} else if (index <= nextYearCount) {
			str = calendar.get(Calendar.YEAR)
					+ " \u5e74 "
					+ formatShowString(monthAndDay.getAdapter().getItem(
							index));
		} else {
			str = (calendar.get(Calendar.YEAR) + 1)
					+ " \u5e74 "
					+ formatShowString(monthAndDay.getAdapter().getItem(
							index));
		}
		return str;
	}

	/**
	 * 获取最近一次选择的时间（时，分）
	 * 
	 * @param time
	 * @return
	 */
	private int[] getLastSetHour(String time) {
		// Takes the two characters before the first colon as the hour and everything after it as
		// the minute, so "09:30" gives {9, 30}.
		String TIME_REGEX = ":";
		int beginIndex_hour = time.indexOf(TIME_REGEX) - 2;
		int endIndex_hour = beginIndex_hour + 2;
		int beginIndex_minute = time.indexOf(TIME_REGEX) + 1;
		if (time != null & time.trim().length() != 0) {
			return new int[] {
					// 小时
					Integer.valueOf(time.substring(beginIndex_hour,
							endIndex_hour)),
					// 分钟
					Integer.valueOf(time.substring(beginIndex_minute)) // 精确到分钟
			};
		}
		return new int[] { 9, 0 }; // 默认设置9时00分
	}

	/**
	 * 获取最近一次选择的日期
	 * 
	 * @param date
	 * @return
	 */
	private int getLastSetDateIndex(String date) {
		Calendar dateBegin = Calendar.getInstance();
		Calendar dateEnd = Calendar.getInstance();
		Calendar other = Calendar.getInstance();
		Calendar selected = Calendar.getInstance();
		// The start date is chosen by the same rules as getMonthAndDaysList, so the count below
		// lines up with wheel positions.
		int nextYear = getYear(dateBegin) + 1;
		int index = 0;
		if (current == 0 || current == 1) {
			if (app.getLogSetting() == 3 && app.getLimitDay() > 0) {
				other.add(
						Calendar.DAY_OF_YEAR,
						-(app.getLimitDay() - 1));
				dateBegin.set(getYear(other), getMonth(other),
						getDate(other));
			} else {
				// In these first two branches dateEnd stays at the current moment, so the returned
				// index never passes today's entry.
				dateBegin.set(nextYear - 2, 0, 1);
			}
		} else {
			dateBegin.set(nextYear - 2, 0, 1);
			dateEnd.set(nextYear, 11, 31);
		}
		// 日期格式为 yyyy-MM-dd
		int year = Integer.valueOf(date.substring(0, 4));
		int month = Integer.valueOf(date.substring(5, 7)) - 1;
		int day = Integer.valueOf(date.substring(8, 10));
		selected.set(year, month, day);
		// 获得窗口显示及选择日期下标
		int count = 0;
		while (dateBegin.compareTo(dateEnd) <= 0
				&& dateBegin.compareTo(selected) <= 0) {
			dateBegin.add(Calendar.DAY_OF_YEAR, 1);
			index = count;
			count++;
		}
		return index;
	}

	/**
	 * 获取指定月的天数
	 * 
	 * @param year
	 * @param month
	 * @return
	 */
	private int getMonthDays(int year, int month) {
		Calendar time = Calendar.getInstance();
		time.set(year, month, 1);// Calendar对象默认一月为0
		int day = time.getActualMaximum(Calendar.DAY_OF_MONTH);// 本月份的天数
		return day;
	}

	/**
	 * 获取当前月的天数
	 * 
	 * @return
	 */
	private int getCurrentMonthDays() {
		return Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 根据滑轮需要设置循环滚动
	 * 
	 * @param wheelView
	 */
	private void setWheelCyclic(WheelView wheelView) {
		// Lists with fewer than five entries do not wrap around; longer ones scroll cyclically.
		if (wheelView.getAdapter().getItemsCount() < 5)
			wheelView.setCyclic(false);
		else
			wheelView.setCyclic(true);
	}

	/**
	 * 获取月，日
	 * 
	 * @return
	 */
	private String[] getMonthAndDays() {
		ArrayList<String> values = new ArrayList<String>();
		if (current == 0 || current == 1) {
			// Only log setting 3 with a positive day limit, and only for current 0 or 1, produces
			// the short list.
			if (app.getLogSetting() == 3) {
				if (app.getLimitDay() > 0) {
					getMonthAndDaysList(values, true);
				} else {
					getMonthAndDaysList(values, false);
				}
			} else {
				getMonthAndDaysList(values, false);
			}
		} else {
			getMonthAndDaysList(values, false);
		}
		return values.toArray(new String[values.size()]);
	}

	private void getMonthAndDaysList(ArrayList<String> values,
			boolean isLimit) {
		Calendar dateBegin = Calendar.getInstance();
		Calendar dateEnd = Calendar.getInstance();
		Calendar dateCurrent = Calendar.getInstance();
		Calendar other = Calendar.getInstance();
		int nextYear = getYear(dateBegin) + 1;
		// The limited window starts limitDay - 1 days before today and ends at dateEnd, the
		// current moment. A limit of 3 therefore lists the day before yesterday, yesterday and
		// today.
		if (isLimit) {
			other.add(Calendar.DAY_OF_YEAR,
					-(app.getLimitDay() - 1));
			dateBegin.set(getYear(other), getMonth(other), getDate(other));
		} else {
			// Without a limit, the list runs from January 1 of last year to December 31 of next
			// year.
			dateBegin.set(nextYear - 2, 0, 1);
			dateEnd.set(nextYear, 11, 31);
		}

		// dateBegin's time of day comes from an earlier getInstance call than dateEnd's, so
		// today's entry passes the comparison and is included.
		for (int i = 0; dateBegin.compareTo(dateEnd) <= 0; i++, dateBegin
				.add(Calendar.DAY_OF_YEAR, 1)) {
			values.add(formatString4Date(getMonth(dateBegin) + 1,
					getDayOfMonth(dateBegin), getWeekday(dateBegin)));
			// nextYearCount ends as the last index dated before next year, and currentYearCount as
			// the last index dated before this year.
			if (dateBegin.get(Calendar.YEAR) < nextYear) {
				nextYearCount = i;
				if (dateBegin.get(Calendar.YEAR) < nextYear - 1) {
					currentYearCount = i;
				}
			}
			// The last entry not later than now is today's, and it becomes the wheel's starting
			// position.
			if (dateBegin.compareTo(dateCurrent) <= 0) {
				currentDayIndex = i;
			}
		}
	}

	private int getYear(Calendar calendar) {
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * 获取时间返回时间几号
	 * 
	 * @param calendar
	 * @return
	 */
	private int getDayOfMonth(Calendar calendar) {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 获取时间是星期几
	 * 
	 * @param calendar
	 * @return
	 */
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
	 * 日期格式化为：月 日 周几
	 * 
	 * @param month
	 * @param day
	 * @param week
	 * @return
	 */
	private String formatString4Date(int month, int day, int week) {
		// Both numbers are zero-padded to two digits, so month 3 and day 7 give "03" and "07",
		// followed by the weekday suffix.
		String str = String.format(FORMAT2, month) + " \u6708 "
				+ String.format(FORMAT2, day) + " \u65e5 \u5468"
				+ getChinaWeekDayFromNum(week);
		return str;
	}

	private String formatShowString(String str) {
		// Removes each possible weekday suffix that formatString4Date appends, leaving only the
		// month and day for the preview and the result.
		return str.replace(" \u5468\u65e5", "")
				.replace(" \u5468\u4e00", "")
				.replace(" \u5468\u4e8c", "")
				.replace(" \u5468\u4e09", "")
				.replace(" \u5468\u56db", "")
				.replace(" \u5468\u4e94", "")
				.replace(" \u5468\u516d", "");
	}

	/**
	 * 中文星期数转换
	 * 
	 * @param dayNum
	 * @return
	 */
	private String getChinaWeekDayFromNum(int dayNum) {
		String result = "";
		// Takes Calendar.DAY_OF_WEEK values, 1 for Sunday through 7 for Saturday; any other number
		// yields an empty string.
		switch (dayNum) {
		case 1:
			result = "\u65e5"; // "日";
			break;
		case 2:
			result = "\u4e00"; // "一";
			break;
		case 3:
			result = "\u4e8c"; // "二";
			break;
		case 4:
			result = "\u4e09"; // "三";
			break;
		case 5:
			result = "\u56db"; // "四";
			break;
		case 6:
			result = "\u4e94"; // "五";
			break;
		case 7:
			result = "\u516d"; // "六";
			break;
		}
		return result;
	}

	/**
	 * 用于时间滑轮的滚动的hander
	 */
	private Handler mDateHandler = new Handler() {
		private static final int changeFlag = 1001;

		@Override
		public void handleMessage(Message msg) {
			// Only messages with this code refresh the preview; the wheel sends them while it
			// turns.
			if (msg.what == changeFlag) {
				showDateTime
						.setText(decideShowMonthDays(monthAndDay.getCurrentItem()));
			}
		}
	};
}
