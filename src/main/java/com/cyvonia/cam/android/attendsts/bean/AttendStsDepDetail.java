package com.cyvonia.cam.android.attendsts.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 部门考勤明细：部门及其人员的日/月考勤，folded 为折叠状态
 */
public class AttendStsDepDetail implements Serializable {
	private String id;
	private String name;
	private boolean folded;
	private ArrayList<DailyAttend> attend;
	public ArrayList<DailyMonthAttend> monthAttend;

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

	public boolean isFolded() {
		return folded;
	}

	public void setFolded(boolean folded) {
		this.folded = folded;
	}

	public ArrayList<DailyAttend> getAttend() {
		return attend;
	}

	public void setAttend(ArrayList<DailyAttend> attend) {
		this.attend = attend;
	}
}
