package com.cyvonia.cam.android.phone.attend.staff;

import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import java.io.Serializable;
import java.util.Date;

/**
 * 员工一天中的一个签到位置
 */
public class AttendLocation implements Serializable {
	private String title;
	private double lat;
	private double lng;
	private double accuracy;
	private long time;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public double getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/** 签到时间，时:分 */
	public String getTimeMinutes() {
		return DateFormatUtil.SHORT_TIME.format(new Date(time));
	}
}
