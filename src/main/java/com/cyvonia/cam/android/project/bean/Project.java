package com.cyvonia.cam.android.project.bean;

import com.cyvonia.cam.android.communication.bean.ChatLocation;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 项目：列表、选择、工时统计和待办里用到的项目信息。
 */
public class Project implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String code;
	private String phonetic;
	private String simpleSpell;
	private String wholeSpell;
	private String pm;
	private ArrayList<String> staffids;
	private long recentTime;
	private ChatLocation location;

	public boolean isConfidential;// 是否保密
	public boolean isPublic;
	public int state = -1;// 审批状态，-1 为未传
	public String manager;
	public String memo;
	// 工时和费用统计
	public String hour;
	public String estimateworkhour;
	public String usedWorkHour;
	public String usedHoursRate;
	public String cost;
	public String estimateCost;
	public String usedCost;
	public String usedCostRate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPhonetic() {
		return phonetic;
	}

	public void setPhonetic(String phonetic) {
		this.phonetic = phonetic;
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

	public String getPm() {
		return pm;
	}

	public void setPm(String pm) {
		this.pm = pm;
	}

	public ArrayList<String> getStaffids() {
		return staffids;
	}

	public void setStaffids(ArrayList<String> staffids) {
		this.staffids = staffids;
	}

	public long getRecentTime() {
		return recentTime;
	}

	public void setRecentTime(long recentTime) {
		this.recentTime = recentTime;
	}

	public ChatLocation getLocation() {
		return location;
	}

	public void setLocation(ChatLocation location) {
		this.location = location;
	}

	/** 审批状态的文字，未传状态（-1）时为空 */
	public String getStateStr() {
		switch (state) {
		case 0:
			return "未确认";
		case 1:
			return "已确认";
		case 2:
			return "已驳回";
		case 3:
			return "已作废";
		default:
			return "";
		}
	}
}
