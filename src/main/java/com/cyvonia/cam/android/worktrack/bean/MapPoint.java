package com.cyvonia.cam.android.worktrack.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 地图上的一个轨迹点（50 米内的轨迹合为一点）
 */
public class MapPoint implements Serializable {
	private int type;
	private double lat;
	private double lng;
	private String address;
	private boolean first;
	private boolean end;
	private ArrayList<WorkModul> workList;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

	public boolean isFirst() {
		return first;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	public boolean isEnd() {
		return end;
	}

	public void setEnd(boolean end) {
		this.end = end;
	}

	public ArrayList<WorkModul> getWorkList() {
		return workList;
	}

	public void setWorkList(ArrayList<WorkModul> workList) {
		this.workList = workList;
	}
}
