package com.cyvonia.cam.android.mission.bean;

import com.cyvonia.cam.android.communication.bean.Staff;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 任务统计：人员或任务的综合得分和各指标。
 */
public class MissionStatistics implements Serializable {
	private static final long serialVersionUID = 1L;

	private String miTitle;
	private Staff staff;
	private double comScore;
	private ArrayList<Indicator> indicators;

	public String getMiTitle() {
		return miTitle;
	}

	public void setMiTitle(String miTitle) {
		this.miTitle = miTitle;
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

	public ArrayList<Indicator> getIndicators() {
		return indicators;
	}

	public void setIndicators(ArrayList<Indicator> indicators) {
		this.indicators = indicators;
	}
}
