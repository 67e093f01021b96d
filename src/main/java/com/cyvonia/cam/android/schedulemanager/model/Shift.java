package com.cyvonia.cam.android.schedulemanager.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 某天某班次的人员
 */
public class Shift implements Serializable {
	private String id;
	private ArrayList<String> staffList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ArrayList<String> getStaffList() {
		return staffList;
	}

	public void setStaffList(ArrayList<String> staffList) {
		this.staffList = staffList;
	}
}
