package com.cyvonia.cam.android.meeting.bean;

import java.io.Serializable;

/**
 * 会议签到设置：签到地点、半径、开始签到时间及提前分钟数
 */
public class MeetingCheck implements Serializable {
	private static final long serialVersionUID = 1L;

	private String meetid;
	private String locName;
	private double lat;
	private double lng;
	private int radius;
	/** 开始签到时间 */
	private long startCheckTime;
	/** 会议开始前多少分钟可签到 */
	private int advance;
	private String memo;

	public String getMeetid() {
		return meetid;
	}

	public void setMeetid(String meetid) {
		this.meetid = meetid;
	}

	public String getLocName() {
		return locName;
	}

	public void setLocName(String locName) {
		this.locName = locName;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public long getStartCheckTime() {
		return startCheckTime;
	}

	public void setStartCheckTime(long startCheckTime) {
		this.startCheckTime = startCheckTime;
	}

	/** 签到开始时间 */
	public long getCheckTime() {
		return startCheckTime;
	}

	public int getAdvance() {
		return advance;
	}

	public void setAdvance(int advance) {
		this.advance = advance;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
