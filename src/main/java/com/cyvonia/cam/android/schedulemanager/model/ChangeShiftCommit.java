/*
 * Serializable bean for one shift-change request: the schedule, the request type, the original and
 * replacement dates and shifts, the replacement staff, a reason, the copied recipients, and name
 * and time text for both shifts. It only stores and returns values through getters and setters; no
 * field is checked, derived or kept in step with another.
 */
package com.cyvonia.cam.android.schedulemanager.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ChangeShiftCommit implements Serializable{
	private String scheduleId;// 班次计划Id
	private int type;// 申调类型
	/**
	 * -1 is the default until a date is set, so an unset date reads as -1 rather than 0.
	 */
	private long originalDate = -1;// 原日期时间戳
	private String originalShift;// 原班次
	private long changeDate = -1;// 替换日期时间戳
	private String changeShift;// 替换班次Id
	private String changeStaff;// 替换人id
	private String reason;// 替换理由
	private ArrayList<String> ccs;// 抄送人ID
	/**
	 * Name and time text for the original and replacement shifts, stored next to their ids and
	 * never derived from them here.
	 */
	private String originalShiftName;
	private String originalShiftTime;
	private String changeShiftName;
	private String changeShiftTime;
	
	
	public String getScheduleId() {
		return scheduleId;
	}
	public void setScheduleId(String scheduleId) {
		this.scheduleId = scheduleId;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public long getOriginalDate() {
		return originalDate;
	}
	public void setOriginalDate(long originalDate) {
		this.originalDate = originalDate;
	}
	public String getOriginalShift() {
		return originalShift;
	}
	public void setOriginalShift(String originalShift) {
		this.originalShift = originalShift;
	}
	public long getChangeDate() {
		return changeDate;
	}
	public void setChangeDate(long changeDate) {
		this.changeDate = changeDate;
	}
	public String getChangeShift() {
		return changeShift;
	}
	public void setChangeShift(String changeShift) {
		this.changeShift = changeShift;
	}
	public String getChangeStaff() {
		return changeStaff;
	}
	public void setChangeStaff(String changeStaff) {
		this.changeStaff = changeStaff;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	/**
	 * Returns the stored list itself, so changes made by the caller alter this bean's recipients.
	 */
	public ArrayList<String> getCcs() {
		return ccs;
	}
	/**
	 * Keeps the given list reference as is; null is accepted.
	 */
	public void setCcs(ArrayList<String> ccs) {
		this.ccs = ccs;
	}
	public String getOriginalShiftName() {
		return originalShiftName;
	}
	public void setOriginalShiftName(String originalShiftName) {
		this.originalShiftName = originalShiftName;
	}
	public String getOriginalShiftTime() {
		return originalShiftTime;
	}
	public void setOriginalShiftTime(String originalShiftTime) {
		this.originalShiftTime = originalShiftTime;
	}
	public String getChangeShiftName() {
		return changeShiftName;
	}
	public void setChangeShiftName(String changeShiftName) {
		this.changeShiftName = changeShiftName;
	}
	public String getChangeShiftTime() {
		return changeShiftTime;
	}
	public void setChangeShiftTime(String changeShiftTime) {
		this.changeShiftTime = changeShiftTime;
	}
}
