package com.cyvonia.cam.android.phone.util.remind.bean;

import java.io.Serializable;

/**
 * 提醒时间选项：提前的分钟数及其文字
 */
public class Remind implements Serializable {

	private static final long serialVersionUID = 1L;

	private int minute;
	private String description;

	public Remind() {
	}

	public Remind(int minute, String description) {
		this.minute = minute;
		this.description = description;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
