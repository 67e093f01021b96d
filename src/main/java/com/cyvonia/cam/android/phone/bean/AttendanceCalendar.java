package com.cyvonia.cam.android.phone.bean;

import java.util.ArrayList;

/**
 * 考勤日历上的一天：是否异常、标记、异常明细
 */
public class AttendanceCalendar {

	private long date;
	private boolean isexcep;
	/** 标记，服务器未给出时为-2 */
	private int mark;
	private boolean hideAttendance;
	private ArrayList<String> detail;

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public boolean isIsexcep() {
		return isexcep;
	}

	public void setIsexcep(boolean isexcep) {
		this.isexcep = isexcep;
	}

	public int getMark() {
		return mark;
	}

	public void setMark(int mark) {
		this.mark = mark;
	}

	public boolean isHideAttendance() {
		return hideAttendance;
	}

	public void setHideAttendance(boolean hideAttendance) {
		this.hideAttendance = hideAttendance;
	}

	public ArrayList<String> getDetail() {
		return detail;
	}

	public void setDetail(ArrayList<String> detail) {
		this.detail = detail;
	}
}
