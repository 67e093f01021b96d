package com.cyvonia.cam.android.communication.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 聊天、列表中的友好时间显示。
 */
public class TimeUtil {

	/** 两条消息相隔不超过此时间时，后一条不再显示时间 */
	private static final long CLOSE_ENOUGH = 5 * 60 * 1000;

	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五",
			"星期六" };

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	/** 相对今天的天数：0 今天，1 昨天，… 未来的时间为负数 */
	private static int daysAgo(long time) {
		Calendar today = Calendar.getInstance();
		setMidnight(today);
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(time);
		setMidnight(day);
		return (int) Math.round((today.getTimeInMillis() - day.getTimeInMillis())
				/ (24d * 60 * 60 * 1000));
	}

	private static void setMidnight(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * 今天为 "HH:mm"，昨天为 "昨天"，一周内为 "星期X"，更早为 "yyyy-MM-dd"；withTime 为 true 时
	 * 昨天、星期和日期后面加上 " HH:mm"。
	 */
	public static String getFriendlyChatTime(long time, boolean withTime) {
		int days = daysAgo(time);
		String hm = format("HH:mm", time);
		String day;
		if (days == 0) {
			return hm;
		} else if (days == 1) {
			day = "昨天";
		} else if (days > 1 && days < 7) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(time);
			day = WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
		} else {
			day = format("yyyy-MM-dd", time);
		}
		return withTime ? day + " " + hm : day;
	}

	/** 最近文件的时间：今天、昨天带时分，今年为 "MM-dd"，更早为 "yyyy-MM-dd" */
	public static String getRecentFileFriendlyTime(long time) {
		int days = daysAgo(time);
		if (days == 0) {
			return "今天 " + format("HH:mm", time);
		} else if (days == 1) {
			return "昨天 " + format("HH:mm", time);
		}
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		if (now.get(Calendar.YEAR) == c.get(Calendar.YEAR)) {
			return format("MM-dd", time);
		}
		return format("yyyy-MM-dd", time);
	}

	/** 短日期：今天、昨天、前天，今年为 "MM月dd日"，更早为 "yyyy年MM月dd日" */
	public static String getShortFriendlyDate(long time) {
		int days = daysAgo(time);
		if (days == 0) {
			return "今天";
		} else if (days == 1) {
			return "昨天";
		} else if (days == 2) {
			return "前天";
		}
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		if (now.get(Calendar.YEAR) == c.get(Calendar.YEAR)) {
			return format("MM月dd日", time);
		}
		return format("yyyy年MM月dd日", time);
	}

	/** 两个时间相隔不超过五分钟 */
	public static boolean isCloseEnough(long time1, long time2) {
		return Math.abs(time1 - time2) < CLOSE_ENOUGH;
	}
}
