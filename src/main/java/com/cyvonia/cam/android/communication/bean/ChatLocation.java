package com.cyvonia.cam.android.communication.bean;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 位置(聊天位置消息及各处选点)
 */
public class ChatLocation implements Serializable {

	private static final long serialVersionUID = 1L;
	private double latitude;
	private double longitude;
	private float accuracy;
	private String address;
	private String name;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ChatLocation(double latitude, double longitude, float accuracy, String address) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
		this.address = address;
	}

	/**
	 * 位置消息的内容(LocationBody), 与JSONParseHelper.parseChatLocation对应
	 */
	@Override
	public String toString() {
		JSONObject object = new JSONObject();
		try {
			object.put("lat", latitude);
			object.put("lng", longitude);
			object.put("address", address == null ? "" : address);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

}
