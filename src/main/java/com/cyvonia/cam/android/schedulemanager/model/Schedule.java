package com.cyvonia.cam.android.schedulemanager.model;

import java.io.Serializable;

/**
 * 排班计划
 */
public class Schedule implements Serializable {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
