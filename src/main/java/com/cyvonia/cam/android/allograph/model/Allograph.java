package com.cyvonia.cam.android.allograph.model;

import java.util.ArrayList;
import java.io.Serializable;

/**
 * Allograph
 */
public class Allograph implements Serializable {
	private static final long serialVersionUID = 1L;

	private long checkInTime;
	private long checkOutTime;
	private String memo;
	private ArrayList<String> staffidList;

	public long getCheckInTime() {
		return checkInTime;
	}

	public long getCheckOutTime() {
		return checkOutTime;
	}

	public String getMemo() {
		return memo;
	}

	public ArrayList<String> getStaffidList() {
		return staffidList;
	}


	public void setStaffidList(ArrayList<String> staffidList) {
		this.staffidList = staffidList;
	}


	public void setCheckInTime(long checkInTime) {
		this.checkInTime = checkInTime;
	}


	public void setCheckOutTime(long checkOutTime) {
		this.checkOutTime = checkOutTime;
	}


	public void setMemo(String memo) {
		this.memo = memo;
	}

}
