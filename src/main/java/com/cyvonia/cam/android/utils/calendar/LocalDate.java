package com.cyvonia.cam.android.utils.calendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 一天（不含时分秒），不可变。月份从 0 开始（与 Calendar.MONTH 相同），星期 1 为星期日、7 为星期六。
 */
public class LocalDate {

	private final long millis; // 当天 0 点

	public LocalDate() {
		this(System.currentTimeMillis());
	}

	public LocalDate(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		millis = c.getTimeInMillis();
	}

	public static LocalDate now() {
		return new LocalDate();
	}

	private Calendar calendar() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c;
	}

	/** 当天 0 点 */
	public Date getDate() {
		return new Date(millis);
	}

	public long getLocalTimeMillis() {
		return millis;
	}

	public int getYear() {
		return calendar().get(Calendar.YEAR);
	}

	/** 月份，0~11 */
	public int getMonthOfYear() {
		return calendar().get(Calendar.MONTH);
	}

	public int getDayOfMonth() {
		return calendar().get(Calendar.DAY_OF_MONTH);
	}

	/** 1 星期日 … 7 星期六 */
	public int getDayOfWeek() {
		return calendar().get(Calendar.DAY_OF_WEEK);
	}

	/** 本月的天数 */
	public int getMaximumValue() {
		return calendar().getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** 本月的日 */
	public Property dayOfMonth() {
		return new Property();
	}

	public LocalDate plusDays(int days) {
		Calendar c = calendar();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new LocalDate(c.getTimeInMillis());
	}

	public LocalDate plusMonths(int months) {
		Calendar c = calendar();
		c.add(Calendar.MONTH, months);
		return new LocalDate(c.getTimeInMillis());
	}

	public LocalDate plusYears(int years) {
		Calendar c = calendar();
		c.add(Calendar.YEAR, years);
		return new LocalDate(c.getTimeInMillis());
	}

	public LocalDate withYear(int year) {
		Calendar c = calendar();
		c.set(Calendar.YEAR, year);
		return new LocalDate(c.getTimeInMillis());
	}

	public LocalDate withDayOfMonth(int day) {
		Calendar c = calendar();
		c.set(Calendar.DAY_OF_MONTH, day);
		return new LocalDate(c.getTimeInMillis());
	}

	/** 同一周（星期日到星期六）中星期 dayOfWeek 的那天 */
	public LocalDate withDayOfWeek(int dayOfWeek) {
		return plusDays(dayOfWeek - getDayOfWeek());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof LocalDate && ((LocalDate) o).millis == millis;
	}

	@Override
	public int hashCode() {
		return (int) (millis ^ (millis >>> 32));
	}

	/** "yyyy-MM-dd" */
	@Override
	public String toString() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(getDate());
	}

	/** 日字段：本月最大的日 */
	public class Property {
		public int getMaximumValue() {
			return LocalDate.this.getMaximumValue();
		}
	}
}
