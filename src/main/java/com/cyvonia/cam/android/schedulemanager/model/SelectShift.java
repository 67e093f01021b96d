package com.cyvonia.cam.android.schedulemanager.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 选班列表的一项：班次（按人选时带人员）
 */
public class SelectShift implements Serializable {
	private String shiftId;
	private String scheduleId;
	private String shiftName;
	private String staffId;
	private String staffName;
	private ArrayList<String> staffList;

	public String getShiftId() {
		return shiftId;
	}

	public void setShiftId(String shiftId) {
		this.shiftId = shiftId;
	}

	public String getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(String scheduleId) {
		this.scheduleId = scheduleId;
	}

	public String getShiftName() {
		return shiftName;
	}

	public void setShiftName(String shiftName) {
		this.shiftName = shiftName;
	}

	public String getStaffId() {
		return staffId;
	}

	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}

	public String getStaffName() {
		return staffName;
	}

	public void setStaffName(String staffName) {
		this.staffName = staffName;
	}

	public ArrayList<String> getStaffList() {
		return staffList;
	}

	public void setStaffList(ArrayList<String> staffList) {
		this.staffList = staffList;
	}
}
