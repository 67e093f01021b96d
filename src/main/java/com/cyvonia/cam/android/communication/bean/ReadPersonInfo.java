/*
 * Mutable holder of a staffId and its readingTime; readingTime stays -1 until setReadingTime is
 * called.
 */
package com.cyvonia.cam.android.communication.bean;

public class ReadPersonInfo {
	private String staffId;
	private long readingTime = -1;
	
	public String getStaffId() {
		return staffId;
	}
	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}
	public long getReadingTime() {
		return readingTime;
	}
	public void setReadingTime(long readingTime) {
		this.readingTime = readingTime;
	}
}
