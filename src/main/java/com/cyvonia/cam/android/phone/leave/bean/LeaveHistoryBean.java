/*
 * Getter and setter bean for one leave history entry: type, descriptive text, start and end times
 * as longs, hours and days, a count, the reason and a DataLeave reference. Each setter stores its
 * value as given, with no checks or derived fields.
 */
package com.cyvonia.cam.android.phone.leave.bean;

import com.cyvonia.cam.android.phone.leave.model.DataLeave;

public class LeaveHistoryBean {

	/**
	 * Plain int with no range check; any value the setter receives is kept.
	 */
	private int type;
	/**
	 * 类型+原因
	 */
	private String leaveType;
	/**
	 * 详情说明
	 */
	private String leaveHistoryExplain;
	/**
	 * 开始时间
	 */
	private long startTime;
	/**
	 * 结束时间
	 */
	private long endTime;

	/**
	 * 请假时长
	 */
	private float leaveHours;
	/**
	 * 第几次请假
	 */
	private int leaveTimes;

	/**
	 * Underlying DataLeave record; nothing in this class keeps it in step with the other fields,
	 * which are each set on their own.
	 */
	private DataLeave dataLeave;
	private String reason;
	/**
	 * Days are held as a double while hours are a float, so the two are set separately and never
	 * derived from each other here.
	 */
	private double leaveDays;

	/**
	 * Plain int with getter and setter; the class puts no rule on its value.
	 */
	private int leaveListCoum;

	public DataLeave getDataLeave() {
		return dataLeave;
	}

	public void setDataLeave(DataLeave dataLeave) {
		this.dataLeave = dataLeave;
	}

	public float getLeaveHours() {
		return leaveHours;
	}

	public void setLeaveHours(float leaveHours) {
		this.leaveHours = leaveHours;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getLeaveListCoum() {
		return leaveListCoum;
	}

	public void setLeaveListCoum(int leaveListCoum) {
		this.leaveListCoum = leaveListCoum;
	}

	public String getLeaveType() {
		return leaveType;
	}

	public void setLeaveType(String leaveType) {
		this.leaveType = leaveType;
	}

	public int getLeaveTimes() {
		return leaveTimes;
	}

	public void setLeaveTimes(int leaveTimes) {
		this.leaveTimes = leaveTimes;
	}

	public String getLeaveHistoryExplain() {
		return leaveHistoryExplain;
	}

	public void setLeaveHistoryExplain(String leaveHistoryExplain) {
		this.leaveHistoryExplain = leaveHistoryExplain;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public double getLeaveDays() {
		return leaveDays;
	}

	public void setLeaveDays(double leaveDays) {
		this.leaveDays = leaveDays;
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

}
