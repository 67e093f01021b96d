package com.cyvonia.cam.android.project.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 项目工作：一条工时记录（项目、工作内容、工时、状态、签到记录）。
 * state: 0 未确认，1 已确认，2 已驳回，3 已作废
 */
public class ProjectWork implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private Project project;
	private String contentId;
	private String content;
	private String hours;
	private String realHours;
	private String remark;
	private long workTime;
	private int state;
	private String reject;
	private String staffId;
	private String staffName;
	private Boolean onsite;// 是否现场，未传时为null
	private boolean exceedTime;// 工作时间超过当前时间
	private boolean canAudit;
	private String invalidReason;
	private ArrayList<Record> recordList;
	private boolean selected;
	private boolean group;
	private boolean hideText;

	public String missionTitle;// 项目任务的标题
	public int missionProgress;// 项目任务的进度
	public ArrayList<ProjectWork> staffList;// 统计时该项目下各人的工作
	public Project staticProject;// 统计时该项目的工时和费用

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Project getProject() {
		return project;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHours() {
		return hours;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	public String getRealHours() {
		return realHours;
	}

	public void setRealHours(String realHours) {
		this.realHours = realHours;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public long getWorkTime() {
		return workTime;
	}

	public void setWorkTime(long workTime) {
		this.workTime = workTime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getReject() {
		return reject;
	}

	public void setReject(String reject) {
		this.reject = reject;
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

	public Boolean getOnsite() {
		return onsite;
	}

	public void setOnsite(Boolean onsite) {
		this.onsite = onsite;
	}

	public boolean isExceedTime() {
		return exceedTime;
	}

	public void setExceedTime(boolean exceedTime) {
		this.exceedTime = exceedTime;
	}

	public boolean isCanAudit() {
		return canAudit;
	}

	public void setCanAudit(boolean canAudit) {
		this.canAudit = canAudit;
	}

	public String getInvalidReason() {
		return invalidReason;
	}

	public void setInvalidReason(String invalidReason) {
		this.invalidReason = invalidReason;
	}

	public ArrayList<Record> getRecordList() {
		return recordList;
	}

	public void setRecordList(ArrayList<Record> recordList) {
		this.recordList = recordList;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isGroup() {
		return group;
	}

	public void setGroup(boolean group) {
		this.group = group;
	}

	public boolean isHideText() {
		return hideText;
	}

	public void setHideText(boolean hideText) {
		this.hideText = hideText;
	}
}
