package com.cyvonia.cam.android.attendrank.bean;

import java.io.Serializable;

/**
 * 点赞消息：谁在何时赞了我
 */
public class LikeMsgBean implements Serializable {
	private String staffId;
	private String staffName;
	private long likeTime;

	public String getStaffId() {
		return staffId;
	}

	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}

	public String getStaffName() {
		return staffName;
	}

	public void setStaffName(String staffName) {
		this.staffName = staffName;
	}

	public long getLikeTime() {
		return likeTime;
	}

	public void setLikeTime(long likeTime) {
		this.likeTime = likeTime;
	}
}
