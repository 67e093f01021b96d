/*
 * One titled block of attendance statistics: a title, a department string, fialNum, and the
 * Attendance rows that belong to the block. StatisticsQuery fills only title and attList, one
 * Statistics per JSON group.
 */
package com.cyvonia.cam.android.phone.statistics.bean;

import java.util.ArrayList;

public class Statistics {
	private String title;
	private String dept;
	private String fialNum;
	private ArrayList<Attendance> attList;
	public String getTitle() {
		return title;
	}
	public String getDept() {
		return dept;
	}
	public void setDept(String dept) {
		this.dept = dept;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getFialNum() {
		return fialNum;
	}
	public void setFialNum(String fialNum) {
		this.fialNum = fialNum;
	}
	public ArrayList<Attendance> getAttList() {
		return attList;
	}
	public void setAttList(ArrayList<Attendance> attList) {
		this.attList = attList;
	}
}
