package com.cyvonia.cam.android.mission.bean;

import com.cyvonia.cam.android.communication.bean.Staff;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 已完成的任务评估：被评估人、各指标得分、综合得分和评语。
 */
public class EstimateDone implements Serializable {
	private static final long serialVersionUID = 1L;

	private String missionId;
	private Staff staff;
	private double comScore;
	private String remark;
	private ArrayList<Indicator> indicators;

	public String getMissionId() {
		return missionId;
	}

	public void setMissionId(String missionId) {
		this.missionId = missionId;
	}

	public Staff getStaff() {
		return staff;
	}

	public void setStaff(Staff staff) {
		this.staff = staff;
	}

	public double getComScore() {
		return comScore;
	}

	public void setComScore(double comScore) {
		this.comScore = comScore;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public ArrayList<Indicator> getIndicators() {
		return indicators;
	}

	public void setIndicators(ArrayList<Indicator> indicators) {
		this.indicators = indicators;
	}
}
