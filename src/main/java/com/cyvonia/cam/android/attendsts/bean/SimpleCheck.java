package com.cyvonia.cam.android.attendsts.bean;

import java.io.Serializable;

/**
 * 一次打卡：时间与结果名称
 */
public class SimpleCheck implements Serializable {
	private long checkTime;
	private String checkResult;

	public long getCheckTime() {
		return checkTime;
	}

	public void setCheckTime(long checkTime) {
		this.checkTime = checkTime;
	}

	public String getCheckResult() {
		return checkResult;
	}

	public void setCheckResult(String checkResult) {
		this.checkResult = checkResult;
	}
}
