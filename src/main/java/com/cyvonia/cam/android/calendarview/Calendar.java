package com.cyvonia.cam.android.calendarview;

import java.io.Serializable;

/**
 * 日历上的一天（月份从 1 开始），可带标记（文字、颜色、圆点）。
 */
public class Calendar implements Serializable, Comparable<Calendar> {
	private static final long serialVersionUID = 1L;

	private int year;
	private int month;
	private int day;
	private String scheme;
	private int schemeColor;
	private boolean showDot;

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	public int getSchemeColor() {
		return schemeColor;
	}

	public void setSchemeColor(int schemeColor) {
		this.schemeColor = schemeColor;
	}

	public boolean isShowDot() {
		return showDot;
	}

	public void setShowDot(boolean showDot) {
		this.showDot = showDot;
	}

	/** 这一天零点的毫秒数 */
	public long getTimeInMillis() {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day == 0 ? 1 : day);
		return c.getTimeInMillis();
	}

	/** 这个月第一天零点的毫秒数 */
	public long getFristTimeInMillis() {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		return c.getTimeInMillis();
	}

	static Calendar of(java.util.Calendar c) {
		Calendar day = new Calendar();
		day.setYear(c.get(java.util.Calendar.YEAR));
		day.setMonth(c.get(java.util.Calendar.MONTH) + 1);
		day.setDay(c.get(java.util.Calendar.DAY_OF_MONTH));
		return day;
	}

	@Override
	public int compareTo(Calendar o) {
		return toString().compareTo(o.toString());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Calendar && toString().equals(o.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	/** yyyyMMdd，标记表以它为键 */
	@Override
	public String toString() {
		return year + "" + (month < 10 ? "0" + month : month) + (day < 10 ? "0" + day : day);
	}
}
