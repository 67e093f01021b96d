package com.cyvonia.cam.android.phone.util;

import org.json.JSONArray;

/**
 * 一个班次的打卡规则（CAMApp.checkRules 的一项）：班次名、上下班时间描述、是否有打卡权限，
 * 以及本班次今天的上下班打卡状态。无班次（"无"）时为空规则，isAvaiable() 为 false。
 */
public class CheckRule {

	public boolean needcheckin = true;
	public boolean needcheckout = true;

	private boolean avaiable;
	private boolean permission;
	private String turnName = "无";
	private JSONArray workTimeDesc;
	private boolean startWork;
	private boolean stopWork;

	public CheckRule() {
		avaiable = false;
	}

	public CheckRule(boolean permission, String turnName, JSONArray workTimeDesc) {
		this.avaiable = true;
		this.permission = permission;
		this.turnName = turnName;
		this.workTimeDesc = workTimeDesc;
	}

	public boolean isAvaiable() {
		return avaiable;
	}

	public boolean getPermission() {
		return permission;
	}

	public String getTurnName() {
		return turnName;
	}

	public JSONArray getWorkTimeDesc() {
		return workTimeDesc;
	}

	public boolean haveStartWork() {
		return startWork;
	}

	public void setStartWork(boolean startWork) {
		this.startWork = startWork;
	}

	public boolean haveStopWork() {
		return stopWork;
	}

	public void setStopWork(boolean stopWork) {
		this.stopWork = stopWork;
	}
}
