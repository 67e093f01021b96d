package com.cyvonia.cam.android.project.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 补签的岗位：起止时间、工时和岗位上的人员。
 */
public class Postbean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private long startTime;
	private long finishTime;
	private double hours;
	private String workTime;
	private ArrayList<String> staffs;
	private boolean select;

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

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(long finishTime) {
		this.finishTime = finishTime;
	}

	public double getHours() {
		return hours;
	}

	public void setHours(double hours) {
		this.hours = hours;
	}

	public String getWorkTime() {
		return workTime;
	}

	public void setWorkTime(String workTime) {
		this.workTime = workTime;
	}

	public ArrayList<String> getStaffs() {
		return staffs;
	}

	public void setStaffs(ArrayList<String> staffs) {
		this.staffs = staffs;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
