package com.cyvonia.cam.android.mission.bean;

import com.cyvonia.cam.android.communication.bean.Staff;
import java.io.Serializable;

/**
 * 任务评估（参与人的评估进度）。
 */
public class Estimate implements Serializable {
	private static final long serialVersionUID = 1L;

	private Staff staff;
	private double progress;
	private long update;

	public Staff getStaff() {
		return staff;
	}

	public void setStaff(Staff staff) {
		this.staff = staff;
	}

	public double getProgress() {
		return progress;
	}

	public void setProgress(double progress) {
		this.progress = progress;
	}

	public long getUpdate() {
		return update;
	}

	public void setUpdate(long update) {
		this.update = update;
	}
}
