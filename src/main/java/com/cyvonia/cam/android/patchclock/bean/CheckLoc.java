package com.cyvonia.cam.android.patchclock.bean;

import java.io.Serializable;

/**
 * CheckLoc
 */
public class CheckLoc implements Serializable {
	private static final long serialVersionUID = 1L;

	private String address;
	private String id;
	private double lat;
	private double lng;
	public long checktime;
	public int checktype;
	public String description;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

}
