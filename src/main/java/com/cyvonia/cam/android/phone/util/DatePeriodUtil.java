package com.cyvonia.cam.android.phone.util;

import com.cyvonia.cam.android.phone.CAMApp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 相对服务器时间的友好日期文字
 */
public class DatePeriodUtil {

	private static final String[] WEEK_DAYS = { "星期日", "星期一", "星期二", "星期三", "星期四",
			"星期五", "星期六" };

	/** 与今天相差的天数（今天0，昨天1，明天-1） */
	private static int daysBeforeToday(long time) {
		Calendar today = Calendar.getInstance();
		today.setTime(CAMApp.getServerTime());
		clearTime(today);
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(time);
		clearTime(day);
		long diff = today.getTimeInMillis() - day.getTimeInMillis();
		return (int) Math.round(diff / (24d * 60 * 60 * 1000));
	}

	private static void clearTime(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	/**
	 * 今天、昨天显示为"今天"、"昨天"，今年的日期为"MM-dd"，其它为"yyyy-MM-dd"；withTime时后面加" HH:mm"
	 */
	public static String getFriendlyDate(long time, boolean withTime) {
		int days = daysBeforeToday(time);
		String date;
		if (days == 0) {
			date = "今天";
		} else if (days == 1) {
			date = "昨天";
		} else {
			Calendar now = Calendar.getInstance();
			now.setTime(CAMApp.getServerTime());
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(time);
			date = now.get(Calendar.YEAR) == c.get(Calendar.YEAR) ? format("MM-dd", time)
					: format("yyyy-MM-dd", time);
		}
		if (withTime) {
			date += " " + format("HH:mm", time);
		}
		return date;
	}

	/** 打卡记录右侧的时间：今天只显示时间，其它带上友好日期 */
	public static String getCheckTime(long time) {
		if (daysBeforeToday(time) == 0) {
			return format("HH:mm", time);
		}
		return getFriendlyDate(time, true);
	}

	/** 星期几 */
	public static String getWeekDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return WEEK_DAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
