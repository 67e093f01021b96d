package com.cyvonia.cam.android.communication.bean;

import java.io.Serializable;

/**
 * 讨论组成员
 */
public class GroupMember implements Serializable {

	private static final long serialVersionUID = 1L;
	private String groupId;
	private String staffId;
	private long joinTime;
	private String memo;
	private String name;
	private String simpleSpell;
	private String wholeSpell;
	private String defaultMobile;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getStaffId() {
		return staffId;
	}

	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}

	public long getJoinTime() {
		return joinTime;
	}

	public void setJoinTime(long joinTime) {
		this.joinTime = joinTime;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSimpleSpell() {
		return simpleSpell;
	}

	public void setSimpleSpell(String simpleSpell) {
		this.simpleSpell = simpleSpell;
	}

	public String getWholeSpell() {
		return wholeSpell;
	}

	public void setWholeSpell(String wholeSpell) {
		this.wholeSpell = wholeSpell;
	}

	public String getDefaultMobile() {
		return defaultMobile;
	}

	public void setDefaultMobile(String defaultMobile) {
		this.defaultMobile = defaultMobile;
	}

}
