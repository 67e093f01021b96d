package com.cyvonia.cam.android.schedulemanager.model;

import java.io.Serializable;

/**
 * 排班计划中的班次定义
 */
public class SchedulingShift implements Serializable {
	private String id;
	private String name;
	private String scheduleId;
	private String workTime;
	private String workOffTime;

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

	public String getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(String scheduleId) {
		this.scheduleId = scheduleId;
	}

	public String getWorkTime() {
		return workTime;
	}

	public void setWorkTime(String workTime) {
		this.workTime = workTime;
	}

	public String getWorkOffTime() {
		return workOffTime;
	}

	public void setWorkOffTime(String workOffTime) {
		this.workOffTime = workOffTime;
	}
}
