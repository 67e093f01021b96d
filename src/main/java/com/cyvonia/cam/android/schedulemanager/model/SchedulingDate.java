package com.cyvonia.cam.android.schedulemanager.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 排班表中的一天：各班次人员与休息人员
 */
public class SchedulingDate implements Serializable {
	private long date;
	private ArrayList<Shift> shifts;
	private ArrayList<String> restStaffs;

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public ArrayList<Shift> getShifts() {
		return shifts;
	}

	public void setShifts(ArrayList<Shift> shifts) {
		this.shifts = shifts;
	}

	public ArrayList<String> getRestStaffs() {
		return restStaffs;
	}

	public void setRestStaffs(ArrayList<String> restStaffs) {
		this.restStaffs = restStaffs;
	}
}
