package com.cyvonia.cam.android.schedulemanager.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我的排班中的一天：日期、异常状态、是否上班
 */
public class Schedules implements Serializable {
	private long date;
	private ArrayList<String> state;
	private boolean work;

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public ArrayList<String> getState() {
		return state;
	}

	public void setState(ArrayList<String> state) {
		this.state = state;
	}

	public boolean isWork() {
		return work;
	}

	public void setWork(boolean work) {
		this.work = work;
	}
}
