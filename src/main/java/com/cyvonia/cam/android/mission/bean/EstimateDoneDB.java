package com.cyvonia.cam.android.mission.bean;

import java.io.Serializable;

/**
 * 本地保存的任务评估（JSON 串）。
 */
public class EstimateDoneDB implements Serializable {
	private static final long serialVersionUID = 1L;

	private String missionId;
	private String estimateJSONStr;

	public String getMissionId() {
		return missionId;
	}

	public void setMissionId(String missionId) {
		this.missionId = missionId;
	}

	public String getEstimateJSONStr() {
		return estimateJSONStr;
	}

	public void setEstimateJSONStr(String estimateJSONStr) {
		this.estimateJSONStr = estimateJSONStr;
	}
}
