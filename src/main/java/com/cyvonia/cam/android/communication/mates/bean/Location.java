package com.cyvonia.cam.android.communication.mates.bean;

import java.io.Serializable;

/**
 * 同事的最后位置：坐标、地址、备注和上报时间。
 */
public class Location implements Serializable {

	private static final long serialVersionUID = 6104958427305547211L;

	private String staffid;
	private double lat;
	private double lng;
	private String address;
	private String momo;
	private long updatetime;

	public String getStaffid() {
		return staffid;
	}

	public void setStaffid(String staffid) {
		this.staffid = staffid;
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

	public String getMomo() {
		return momo;
	}

	public void setMomo(String momo) {
		this.momo = momo;
	}

	public long getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}
}
