package com.cyvonia.cam.android.attendsts.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一次上班或下班的考勤结果：显示时间、结果名称、结果类型及当次的全部打卡
 */
public class SimpleAttend implements Serializable {
	private String checkTime;
	private String checkResult;
	private int checkResultType;
	private ArrayList<SimpleCheck> checkList;

	public String getCheckTime() {
		return checkTime;
	}

	public void setCheckTime(String checkTime) {
		this.checkTime = checkTime;
	}

	public String getCheckResult() {
		return checkResult;
	}

	public void setCheckResult(String checkResult) {
		this.checkResult = checkResult;
	}

	public int getCheckResultType() {
		return checkResultType;
	}

	public void setCheckResultType(int checkResultType) {
		this.checkResultType = checkResultType;
	}

	public ArrayList<SimpleCheck> getCheckList() {
		return checkList;
	}

	public void setCheckList(ArrayList<SimpleCheck> checkList) {
		this.checkList = checkList;
	}
}
