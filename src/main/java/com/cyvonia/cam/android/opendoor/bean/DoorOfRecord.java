package com.cyvonia.cam.android.opendoor.bean;

/**
 * One open-door record; the tasks fill only openDoorName and openDoorDate, leaving the date and
 * time strings null.
 */
public class DoorOfRecord {
	private String openDate;
	private String openTime;
	
	private String openDoorName;
	private long openDoorDate;
	
	/**
	 * @return the openDoorDate 开门时间戳
	 */
	public long getOpenDoorDate() {
		return openDoorDate;
	}
	/**
	 * @param openDoorDate the openDoorDate to set  开门时间戳
	 */
	public void setOpenDoorDate(long openDoorDate) {
		this.openDoorDate = openDoorDate;
	}
	/**
	 * @return the openTime 时间点
	 */
	public String getOpenDoorTime() {
		return openTime;
	}
	/**
	 * @param openTime the openTime to set 时间点
	 */
	public void setOpenDoorTime(String openTime) {
		this.openTime = openTime;
	}
	/**
	 * @return the openDate  日期
	 */
	public String getOpenDate() {
		return openDate;
	}
	/**
	 * @param openDate the openDate to set 日期
	 */
	public void setOpenDate(String openDate) {
		this.openDate = openDate;
	}
	
	
	/**
	 * @return the openDoorName
	 */
	public String getOpenDoorName() {
		return openDoorName;
	}
	/**
	 * @param openDoorName the openDoorName to set
	 */
	public void setOpenDoorName(String openDoorName) {
		this.openDoorName = openDoorName;
	}
	

}
