/*
 * A dialog for picking a visit day from a scrolling wheel that lists every day from the first day
 * of last year through the last day of next year, each labelled with month, day and weekday. The
 * constructor builds this list once. While building it, the code records the indexes where last
 * year and this year end, and today's index, where the wheel starts. Moving the wheel shows the
 * chosen day, with its year, in a preview line. The OK button sends that same text to the caller's
 * Handler and closes the dialog. setLastSetDateTime can move the wheel to a stored day.
 */
package com.cyvonia.cam.android.customervisit.util;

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

import com.cyvonia.cam.android.customervisit.activity.CustomerVisitActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.subview.wheelutil.ArrayWheelAdapter;
import com.cyvonia.cam.android.phone.subview.wheelutil.WheelView;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.Calendar;

public class VisitDateSelect extends Dialog implements View.OnClickListener {
	private Context mContext;
	private LinearLayout body = null;
	private Button btn_ok;
	private Handler dateHandler;
	private WheelView monthAndDay;
	private LinearLayout leavwbilLateWheel;
	private TextView showDateTime;
	// 去年最后一天的索引
	private int currentYearCount;
	// 今年最后一天的索引
	private int nextYearCount;
	// 今天的索引
	private int currentDayIndex;
	private String[] monthAndDays;// 保存所有的月 日
	private final String FORMAT2 = "%02d";
	private int fontSize = 30;
	private int type;
	CAMApp app;
	private CustomerVisitActivity mActivity;
	int current = 0;

	public VisitDateSelect(Context context, int theme,
			Handler dateSelectHandler, int current) {
		super(context, theme);
		this.mContext = context;
		this.current = current;
		// The cast requires the Context to be a CustomerVisitActivity; any other Context throws
		// ClassCastException here.
		mActivity = (CustomerVisitActivity) context;
		app = CAMApp.getInstance();
		dateHandler = dateSelectHandler;
		setCanceledOnTouchOutside(true);
		body = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.worklog_dataselect, null);
		// This must run before initDateWheel, because it fills currentDayIndex, currentYearCount
		// and nextYearCount, which the wheel and the year choice depend on.
		monthAndDays = getMonthAndDays();
		fontSize = Helper.getWheelFontSize(mContext);
		initDateWheel();
		setContentView(body);
	}

	private void initDateWheel() {
		showDateTime = (TextView) body.findViewById(R.id.leavebill_date_time_show);
		monthAndDay = (WheelView )body.findViewById(R.id.leavebill_monthandday);
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// The wheel is 144/200 of the screen width (72%), e.g. 1080 px gives 777 px after integer
		// division.
		monthAndDay.getLayoutParams().width = (dm.widthPixels * 12 * 12) / 200;
		btn_ok = (Button) body.findViewById(R.id.leavebill_date_time_OkButton);
		leavwbilLateWheel = (LinearLayout) body.findViewById(R.id.leavwbill_date_wheel_layout);
		btn_ok.setOnClickListener(this);
		Calendar.getInstance();
		// The wheel reports changes through mDateHandler, which refreshes the preview text.
		monthAndDay.setChangeHandler(mDateHandler);
		monthAndDay.setAdapter(new ArrayWheelAdapter<String>(monthAndDays));
		monthAndDay.setCurrentItem(currentDayIndex);
		monthAndDay.TEXT_SIZE = fontSize;
		monthAndDay.setWheelBgTrans();
	}

	public void setLastSetDateTime(String lastSetDateTime) {
		int index = getLastSetDateIndex(lastSetDateTime);
		// The string must hold year, month and day at positions 0-4, 5-7 and 8-10, as in
		// "yyyy-MM-dd". Otherwise Integer.valueOf or substring throws.
		monthAndDay.setCurrentItem(index);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leavebill_date_time_OkButton:
			Bundle b = new Bundle();
			String tempShowTime = decideShowMonthDays(monthAndDay
					.getCurrentItem());
			// The receiver reads msg.obj as a Bundle and gets the text under "monthday", in the
			// form "<year> 年 03 月 05 日".
			b.putString("monthday", tempShowTime);
			Message msg = new Message();
			msg.obj = b;
			msg.what = type;
			dateHandler.sendMessage(msg);
			this.dismiss();
			break;
		default:
			break;

		}
	}

	private Handler mDateHandler = new Handler() {
		public final static int changeFlag = 1001;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// On what 1001 the preview line is refreshed from the wheel's current index.
			case changeFlag:
				int monthDays = monthAndDay.getCurrentItem();
				showDateTime.setText(decideShowMonthDays(monthDays));
				break;

			}
		}
	};

	private String decideShowMonthDays(int monthdays) {
		String showString = "";
		Calendar cal = Calendar.getInstance();
		// Indexes up to currentYearCount belong to last year, those up to nextYearCount to this
		// year, and the rest to next year. If last year has 365 days, index 364 is last year and
		// index 365 is this year.
		if (monthdays <= currentYearCount) {
			showString += (cal.get(Calendar.YEAR) - 1) + " 年 "
					+ formatShowString(monthAndDay.getAdapter().getItem(monthdays));
		} else {// 以后
			if (monthdays <= nextYearCount) {
				showString += cal.get(Calendar.YEAR) + " 年 "
						+ formatShowString(monthAndDay.getAdapter().getItem(monthdays));
			} else {
				showString += (cal.get(Calendar.YEAR) + 1) + " 年 "
						+ formatShowString(monthAndDay.getAdapter().getItem(monthdays));
			}
		}
		return showString;
	}

	// 获得上次设置的时间在所有时间中的位置
	private int getLastSetDateIndex(String lastSetDate) {
		int index = 0;
		int count = 0;
		Calendar calendar = Calendar.getInstance();
		Calendar calendar2 = Calendar.getInstance();
		Calendar calendar4 = Calendar.getInstance();
		Calendar calendar3 = Calendar.getInstance();
		int thisYear = getYear(calendar);
		int nextYear = thisYear + 1;
		int lastYear = nextYear - 1;
		// Counting starts at the wheel's first entry, the first day of last year. The Calendars
		// keep the current time of day, and calendar is created before calendar3, so the target
		// day itself is still counted.
		calendar.set(lastYear - 1, 0, 1);// 去年1月1日
		calendar2.set(nextYear, 11, 31);
		int lastYear2 = Integer.valueOf(lastSetDate.substring(0, 4));
		int lastMonth2 = Integer.valueOf(lastSetDate.substring(5, 7)) - 1;
		int date2 = Integer.valueOf(lastSetDate.substring(8, 10));
		calendar3.set(lastYear2, lastMonth2, date2);
		// Each accepted day moves index to that day's position. A target on the third day of last
		// year returns 2. Targets before the range give 0, and targets after it give the last
		// index.
		while (true) {
			if (calendar.compareTo(calendar2) <= 0
					&& calendar.compareTo(calendar3) <= 0) {
				calendar.add(Calendar.DAY_OF_YEAR, 1);// 加1天后的时间
				index = count;
				count++;
			} else {
				break;
			}
		}
		return index;
	}

	private String[] getMonthAndDays() {
		ArrayList<String> monthandday = new ArrayList<String>();
		getMonthAndDaysList(monthandday, false);
		return monthandday.toArray(new String[monthandday.size()]);
	}

	private void getMonthAndDaysList(ArrayList<String> monthandday, boolean is) {
		int index = 0;
		Calendar calendar = Calendar.getInstance();
		Calendar calendar2 = Calendar.getInstance();
		Calendar calendar3 = Calendar.getInstance();
		Calendar calendar4 = Calendar.getInstance();
		int thisYear = getYear(calendar);
		int nextYear = thisYear + 1;
		int lastYear = nextYear - 1;
		// With is true, the range would run from getLimitDay() days before today up to now,
		// because calendar2 is left at the current time; getMonthAndDays passes false.
		if (is) {
			calendar4.add(Calendar.DAY_OF_YEAR, -app.getLimitDay());
			int thisYear2 = getYear(calendar4);
			int thisMonth2 = getMonth(calendar4);
			int thisDate2 = getDate(calendar4);
			calendar.set(thisYear2, thisMonth2, thisDate2);
		} else {
			calendar.set(lastYear - 1, 0, 1);
			calendar2.set(nextYear, 11, 31);
		}
		while (true) {
			// nextYearCount ends as the index of the last day of this year and currentYearCount as
			// that of last year. currentDayIndex ends as the last day not after now, which is
			// today.
			if (calendar.compareTo(calendar2) <= 0) {
				// getMonth is 0-based, hence +1 in the label; getWeekday is 1 for Sunday through 7
				// for Saturday.
				monthandday.add(formatString4Date(getMonth(calendar) + 1,
						getDayOfMonth(calendar), getWeekday(calendar)));
				if (calendar.get(Calendar.YEAR) < nextYear) {// 属于当前年
					nextYearCount = index;
					if (calendar.get(Calendar.YEAR) < (nextYear - 1)) {
						currentYearCount = index;
					}
				}
				if (calendar.compareTo(calendar3) <= 0) {
					currentDayIndex = index;
				}
				calendar.add(Calendar.DAY_OF_YEAR, 1);// 加1天后的时间
				index++;
			} else {
				break;
			}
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
		return calendar.get(Calendar.DATE);
	}

	private int getMonth(Calendar calendar) {
		return calendar.get(Calendar.MONTH);
	}

	private String formatString4Date(int month, int day, int weekday) {
		String s = "";
		// Produces labels such as "03 月 05 日 周三", with two-digit month and day.
		s += String.format(FORMAT2, month) + " 月 " + String.format(FORMAT2, day)
				+ " 日 " + "周" + getChinaWeekDayFromNum(weekday);
		return s;
	}

	private String formatShowString(String showDate) {
		// Strips the weekday suffix, e.g. "03 月 05 日 周三" becomes "03 月 05 日", so only the year
		// needs to be prefixed.
		String s = showDate.replace(" 周日", "");
		s = s.replace(" 周一", "");
		s = s.replace(" 周二", "");
		s = s.replace(" 周三", "");
		s = s.replace(" 周四", "");
		s = s.replace(" 周五", "");
		s = s.replace(" 周六", "");
		return s;
	}

	// 根据weekday获取到当前在一周中的中文星期
	private String getChinaWeekDayFromNum(int weekday) {
		String weekDays = "";
		// A value outside 1 to 7 matches no case and yields an empty string.
		switch (weekday) {
		case 1:
			weekDays += "日";
			break;
		case 2:
			weekDays += "一";
			break;
		case 3:
			weekDays += "二";
			break;
		case 4:
			weekDays += "三";
			break;
		case 5:
			weekDays += "四";
			break;
		case 6:
			weekDays += "五";
			break;
		case 7:
			weekDays += "六";
			break;
		}
		return weekDays;
	}
}
