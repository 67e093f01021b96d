package com.cyvonia.cam.android.application.bean;

import java.io.Serializable;

/**
 * OvertimeCheckBean
 */
public class OvertimeCheckBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String applyHour;
	private long checkInTime;
	private long checkOutTime;
	private long finishTime;
	private String id;
	private String proposerName;
	private String realHour;
	private String reason;
	private String result;
	private boolean select;
	private boolean showType;
	private String staffId;
	private String staffName;
	private long starTime;
	private int state;
	private String type;

	public String getApplyHour() {
		return applyHour;
	}

	public void setApplyHour(String applyHour) {
		this.applyHour = applyHour;
	}

	public long getCheckInTime() {
		return checkInTime;
	}

	public void setCheckInTime(long checkInTime) {
		this.checkInTime = checkInTime;
	}

	public long getCheckOutTime() {
		return checkOutTime;
	}

	public void setCheckOutTime(long checkOutTime) {
		this.checkOutTime = checkOutTime;
	}

	public long getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(long finishTime) {
		this.finishTime = finishTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProposerName() {
		return proposerName;
	}

	public void setProposerName(String proposerName) {
		this.proposerName = proposerName;
	}

	public String getRealHour() {
		return realHour;
	}

	public void setRealHour(String realHour) {
		this.realHour = realHour;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public boolean isShowType() {
		return showType;
	}

	public void setShowType(boolean showType) {
		this.showType = showType;
	}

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

	public long getStarTime() {
		return starTime;
	}

	public void setStarTime(long starTime) {
		this.starTime = starTime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
