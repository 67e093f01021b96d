package com.cyvonia.cam.android.schedulemanager.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一个完整班次：班次信息及当天该班次的人员（休息时 rest 为 true）
 */
public class IntactShift implements Serializable {
	private String id;
	private String name;
	private String scheduleId;
	private String workTime;
	private boolean rest;
	private ArrayList<String> staffList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(String scheduleId) {
		this.scheduleId = scheduleId;
	}

	public String getWorkTime() {
		return workTime;
	}

	public void setWorkTime(String workTime) {
		this.workTime = workTime;
	}

	public boolean isRest() {
		return rest;
	}

	public void setRest(boolean rest) {
		this.rest = rest;
	}

	public ArrayList<String> getStaffList() {
		return staffList;
	}

	public void setStaffList(ArrayList<String> staffList) {
		this.staffList = staffList;
	}
}
