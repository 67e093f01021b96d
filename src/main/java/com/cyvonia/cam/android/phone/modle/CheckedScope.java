package com.cyvonia.cam.android.phone.modle;

import java.io.Serializable;

/**
 * 考勤地点：名称、经纬度与允许的范围（米）
 */
public class CheckedScope implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name;
	public double lat;
	public double lng;
	public int accuracy;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public int getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}
}
