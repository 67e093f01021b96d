package com.cyvonia.cam.android.schedulemanager.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 排班表格的一格：班次名称格（shiftName 为 true）或某天该班次的人员格
 */
public class ShiftModel implements Serializable {
	private boolean shiftName;
	private String id;
	private String scheduleId;
	private String name;
	private String workTime;
	private String workOffTime;
	private long shiftDate;
	private ArrayList<String> staffList;

	public boolean isShiftName() {
		return shiftName;
	}

	public void setShiftName(boolean shiftName) {
		this.shiftName = shiftName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(String scheduleId) {
		this.scheduleId = scheduleId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWorkTime() {
		return workTime;
	}

	public void setWorkTime(String workTime) {
		this.workTime = workTime;
	}

	public String getWorkOffTime() {
		return workOffTime;
	}

	public void setWorkOffTime(String workOffTime) {
		this.workOffTime = workOffTime;
	}

	public long getShiftDate() {
		return shiftDate;
	}

	public void setShiftDate(long shiftDate) {
		this.shiftDate = shiftDate;
	}

	public ArrayList<String> getStaffList() {
		return staffList;
	}

	public void setStaffList(ArrayList<String> staffList) {
		this.staffList = staffList;
	}
}
