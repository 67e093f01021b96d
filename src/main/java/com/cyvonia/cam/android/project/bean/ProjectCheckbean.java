package com.cyvonia.cam.android.project.bean;

import java.io.Serializable;

/**
 * 项目考勤确认的一条记录。state: 0 未确认，1 已确认，2 已驳回
 */
public class ProjectCheckbean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String projId;
	private String projName;
	private String postName;
	private String staffId;
	private String staffName;
	private String workCount;
	private int state;
	private String reason;
	private boolean exceedTime;
	private boolean select;
	private boolean showPost;
	public String projCode;// 项目编号
	public boolean isConfidential;// 是否保密

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProjId() {
		return projId;
	}

	public void setProjId(String projId) {
		this.projId = projId;
	}

	public String getProjName() {
		return projName;
	}

	public void setProjName(String projName) {
		this.projName = projName;
	}

	public String getPostName() {
		return postName;
	}

	public void setPostName(String postName) {
		this.postName = postName;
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

	public String getWorkCount() {
		return workCount;
	}

	public void setWorkCount(String workCount) {
		this.workCount = workCount;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public boolean isExceedTime() {
		return exceedTime;
	}

	public void setExceedTime(boolean exceedTime) {
		this.exceedTime = exceedTime;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public boolean isShowPost() {
		return showPost;
	}

	public void setShowPost(boolean showPost) {
		this.showPost = showPost;
	}
}
