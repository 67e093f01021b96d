package com.cyvonia.cam.android.worktrack.bean;

import java.io.Serializable;

/**
 * 轨迹中的一次签到：位置、类型（0 上班 1 下班 2 不计入轨迹）、时间、备注
 */
public class CheckModul implements Serializable {
	private String title;
	private double lat;
	private double lng;
	private String address;
	private String content;
	private int type;
	private long time;
	private String mark;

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}
}
