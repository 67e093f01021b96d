package com.cyvonia.cam.android.project.bean;

import com.cyvonia.cam.android.communication.bean.ChatLocation;

import java.io.Serializable;

/**
 * 项目工作的签到/签退记录。checkType: 0 签到，其他为签退
 */
public class Record implements Serializable {
	private static final long serialVersionUID = 1L;

	private long checkTime;
	private int checkType;
	private ChatLocation location;
	private String remark;

	public long getCheckTime() {
		return checkTime;
	}

	public void setCheckTime(long checkTime) {
		this.checkTime = checkTime;
	}

	public int getCheckType() {
		return checkType;
	}

	public void setCheckType(int checkType) {
		this.checkType = checkType;
	}

	public ChatLocation getLocation() {
		return location;
	}

	public void setLocation(ChatLocation location) {
		this.location = location;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
