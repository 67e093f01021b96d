/*
 * Holds a computed leave period: day and hour totals, a time-exception text, a proof tip and start
 * and end times. Days and hours have getters only and are set solely by the package-private
 * constructor.
 */
package com.cyvonia.cam.android.phone.leave.http;

import java.math.BigDecimal;

public class LeavePeriodResult {

	float days;
	float hours;
	String timeexception;
	String proveTip;
	long startTime;
	long endTime;

	public float getDays() {
		return days;
	}

	public float getHours() {
		return hours;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getProveTip() {
		return proveTip;
	}

	public void setProveTip(String proveTip) {
		this.proveTip = proveTip;
	}

	public String getTimeexception() {
		return timeexception;
	}

	public void setTimeexception(String timeexception) {
		this.timeexception = timeexception;
	}

	LeavePeriodResult(float days, float hours, String exception, String proveTip, long startTime, long endTime) {
		this.days = days;
		// Rounding mode 4 is BigDecimal.ROUND_HALF_UP at one decimal place, e.g. 7.25 becomes 7.3.
		// Days are stored unrounded.
		this.hours = new BigDecimal(hours).setScale(1, 4).floatValue();
		timeexception = exception;
		this.proveTip = proveTip;
		this.startTime = startTime;
		this.endTime = endTime;
	}
}
