/*
 * Serializable holder for one date's scheduling: the IntactShift entries set for that date and a
 * list of strings for resting staff, exposed through plain getters and setters.
 */
package com.cyvonia.cam.android.schedulemanager.model;

import java.io.Serializable;
import java.util.ArrayList;

public class IntactScheduling implements Serializable{
	private long date;
	private ArrayList<IntactShift> intactShifts;
	private ArrayList<String> restStaffs;
	
	public long getDate() {
		return date;
	}
	public void setDate(long date) {
		this.date = date;
	}
	public ArrayList<IntactShift> getIntactShifts() {
		return intactShifts;
	}
	public void setIntactShifts(ArrayList<IntactShift> intactShifts) {
		this.intactShifts = intactShifts;
	}
	public ArrayList<String> getRestStaffs() {
		return restStaffs;
	}
	public void setRestStaffs(ArrayList<String> restStaffs) {
		this.restStaffs = restStaffs;
	}
	
	
}
