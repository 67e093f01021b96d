/*
 * Plain holder pairing a long date with an int sitution value; getAtdCheckDataAsyncTask fills one
 * per accepted list entry.
 */
package com.cyvonia.cam.android.attendancecheck.model;

public class CollectList {
	private long date;
	private int sitution;

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getSitution() {
		return sitution;
	}

	public void setSitution(int sitution) {
		this.sitution = sitution;
	}

	

}
