/*
 * Computes millisecond time ranges in the device's default time zone and keeps them in two pairs
 * of fields. The setPeriod overloads, setStartTimeAndFinishTime and setCurrentMonthPeriod fill
 * point1/point2, which getStartPoint and getFinishPoint read. setTime and the setters fill
 * startTime/finishTime. Day boundaries come from a Calendar moved to midnight, and a day's last
 * millisecond is that midnight plus dayMillis minus one. Months passed in are 1-based and are
 * turned into Calendar's 0-based months. setStartTimeAndFinishTime reads point1, so a setPeriod
 * call must come before it.
 */
package com.cyvonia.cam.android.phone.util;

import java.util.Calendar;

public class Period {

	/**
	 * Milliseconds in 24 hours (24 * 60 * 60 * 1000); it is added to a midnight to reach the next
	 * midnight.
	 */
	public static long dayMillis = 86400000L;
	
	/** 开始点 */
	private long point1;

	/** 结束点 */
	private long point2;
	
	///////////////////////////////////外部修改使用////////////////////////////////////////////
	/**
	 * 开始日期
	 */
	private long startTime;
	
	/**
	 * 结束日期
	 */
	private long finishTime;
	
	/**
	 * @return 开始日期
	 */
	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * @return 结束日期
	 */
	public long getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(long finishTime) {
		this.finishTime = finishTime;
	}
	
	/**
	 * 根据时间，加上天数，设置一个时间段
	 * 
	 * @param time
	 *            参考时间
	 * @param isInclude
	 *            是否包括当天
	 * @param daySize
	 *            包括几天
	 * @param isBefore
	 *            是否早于当前时间
	 */
	public void setPeriod(long time, boolean isInclude, int daySize,
			boolean isBefore) {
		if (isInclude) {// 包括当天
			// When isInclude is true, point2 is one millisecond before the reference day's
			// midnight, which is the end of the preceding day; when it is false, point2 is the
			// last millisecond of the reference day itself.
			point2 = getZeroHour(time) - 1;
		} else {// 不包括当天
			point2 = getZeroHour(time + dayMillis) - 1;
		}
		
		if (isBefore) {// 早于当前时间
			// Backward range: point1 sits exactly daySize days before point2, so with point2 at
			// the end of day D and daySize 7, point1 is the last millisecond of day D-7. daySize *
			// dayMillis is computed as a long, so large day counts do not overflow int.
			point1 = point2 - daySize * dayMillis;
		} else {
			// Forward range: the old end becomes the start, and the new end is daySize days later,
			// less one millisecond.
			point1 = point2;
			point2 = point2 + daySize * dayMillis - 1;
		}
	}

	public void setPeriod(int year, int month, int day) {
		// 0点0分0秒0毫秒
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MILLISECOND, 0);
		// Milliseconds are cleared first because this six-argument set leaves MILLISECOND alone,
		// and getInstance fills it from the current time.
		calendar.set(year, month - 1, day, 0, 0, 0);
		point1 = calendar.getTimeInMillis();// 获得0点0分0秒0毫秒
		point2 = calendar.getTimeInMillis() + dayMillis - 1;// 获得23点59分59秒999毫秒
	}
	
	/**
	 * Same midnight-to-last-millisecond day as setPeriod(year, month, day), but written into
	 * startTime/finishTime instead of point1/point2.
	 */
	public void setTime(int year, int month, int day) {
		// 0点0分0秒0毫秒
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(year, month - 1, day, 0, 0, 0);
		startTime = calendar.getTimeInMillis();// 获得0点0分0秒0毫秒
		finishTime = calendar.getTimeInMillis() + dayMillis - 1;// 获得23点59分59秒999毫秒
	}
	
	/**
	 * @Description: 获取某天0点0分0秒0毫秒
	 */
	public long getStartTime(int year, int month, int day) {
		// 0点0分0秒0毫秒
		Calendar calendar = Calendar.getInstance();
		// Returns the same midnight that setPeriod(year, month, day) stores in point1, without
		// touching any field.
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(year, month - 1, day, 0, 0, 0);
		return calendar.getTimeInMillis();// 获得0点0分0秒0毫秒
	}
	
	/**
	 * @Description: 获取某天23点59分59秒999毫秒
	 */
	public long getStopTime(int year, int month, int day) {
		// 0点0分0秒0毫秒
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(year, month - 1, day, 0, 0, 0);
		return calendar.getTimeInMillis() + dayMillis - 1;// 获得23点59分59秒999毫秒
	}
	
	/**
	 * 设置某月
	 * 
	 * @param year
	 *            年
	 * @param month
	 *            月 （0-11） (实际给出的是1-12，程序内部会减1，即JANUARY为0。)
	 */
	public void setPeriod(int year, int month) {
		// 0点0分0秒0毫秒
		int theMonth = month - 1; // 代表本月-1

		// Both boundaries are first-of-month midnights. For month 12, theMonth + 1 is 12, which
		// the lenient Calendar rolls into January of the next year, so point2 still ends on
		// December 31.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(year, theMonth, 1, 0, 0, 0);
		point1 = calendar.getTimeInMillis();// 获得开始点

		calendar.set(theMonth >= 12 ? year + 1 : year, theMonth >= 12 ? 1
				: theMonth + 1, 1, 0, 0, 0);
		point2 = calendar.getTimeInMillis();
		// The end is the next month's midnight minus one millisecond, which is the last
		// millisecond of the requested month.
		point2--;
	}
	/**
	 * @Description: 获得一天里的0点0分0秒0毫秒
	 */
	public long getZeroHour(long time) {
		// Keeps the date of time and zeroes the hour, minute, second and millisecond in the
		// default time zone.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
	
	/**
	 * 设置截至今天结束的若干天
	 * 
	 * @param daySize
	 *            天数
	 */
	public void setPeriod(int daySize) {
		// isInclude false makes point2 the end of today, and isBefore true puts point1 daySize
		// days earlier.
		setPeriod(System.currentTimeMillis(), false, daySize, true);
	}

	public long getStartPoint() {
		return point1;
	}

	public long getFinishPoint() {
		return point2;
	}
	
	/**
	 * 以开始点所在周的第一天为起点，设置42天的时间段
	 */
	public void setStartTimeAndFinishTime() {
		// 获取周几
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(point1);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so this steps back to that week's
		// Sunday; Wednesday (4) steps back 3 days.
		int week = -(now.get(Calendar.DAY_OF_WEEK) - 1);
		now.add(Calendar.DAY_OF_MONTH, week);
		point1 = now.getTimeInMillis();

		// Sunday plus 41 days spans 42 days, or six full weeks. point2 keeps point1's time of day
		// rather than the end of that day.
		now.add(Calendar.DAY_OF_MONTH, 41);

		point2 = now.getTimeInMillis();
	}
	
	/**
	 * 本月1号到今天结束的时间段
	 */
	public void setCurrentMonthPeriod() {
		// 0点0分0秒0毫秒
		Calendar c1 = Calendar.getInstance();
		c1.set(Calendar.MILLISECOND, 0);
		// Moves to midnight today, so point2 becomes the last millisecond of today.
		c1.set(c1.get(Calendar.YEAR), c1.get(Calendar.MONTH),
				c1.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		long now = c1.getTimeInMillis();
		point2 = now - 1 + dayMillis;

		// 将日期修改为本月的第一天，即1号，
		c1.set(c1.get(Calendar.YEAR), c1.get(Calendar.MONTH),
				1, 0, 0, 0);
		point1 = c1.getTimeInMillis();
	}

	/**
	 * @Description: 获得当月的总天数
	 */
	public static int getMonthSize(int year, int month) {

		// month is 1-based, and any value outside 1–12 falls to the default of 31.
		int result = 31;
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			result = 31;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			result = 30;
			break;
		case 2:// 第二个月
			// Gregorian leap rule: divisible by 400 is a leap year, else divisible by 100 is not,
			// else divisible by 4 is. So 2000 gives 29, 1900 gives 28 and 2024 gives 29.
			if (year % 400 == 0) {
				result = 29;
			} else if (year % 100 == 0) {
				result = 28;
			} else if (year % 4 == 0) {
				result = 29;
			} else {
				result = 28;
			}
			break;
		default:
			result = 31;
			break;
		}
		return result;
	}
}
