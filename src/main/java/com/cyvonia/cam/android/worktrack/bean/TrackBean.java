package com.cyvonia.cam.android.worktrack.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一段轨迹：停留、移动、无地址、丢失或单项工作，起止时间与其中的签到和工作
 */
public class TrackBean implements Serializable {
	private int type;
	private String title;
	private long startTime;
	private long endTime;
	private double moveDistance;
	private double lat;
	private double lng;
	private String address;
	private ArrayList<CheckModul> checkList;
	private ArrayList<WorkModul> workList;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public double getMoveDistance() {
		return moveDistance;
	}

	public void setMoveDistance(double moveDistance) {
		this.moveDistance = moveDistance;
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

	public ArrayList<CheckModul> getCheckList() {
		return checkList;
	}

	public void setCheckList(ArrayList<CheckModul> checkList) {
		this.checkList = checkList;
	}

	public ArrayList<WorkModul> getWorkList() {
		return workList;
	}

	public void setWorkList(ArrayList<WorkModul> workList) {
		this.workList = workList;
	}
}
