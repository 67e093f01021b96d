package com.cyvonia.cam.android.project.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 项目补签申请。
 */
public class ProjectFillCheckBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String project;
	private String projectName;
	private String applicant;
	private long date;
	private int type;
	private int state;
	private String reason;
	private String cause;
	private ArrayList<Postbean> postList;
	private boolean select;
	public String projectCode;// 项目编号
	public boolean isConfidential;// 是否保密

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getApplicant() {
		return applicant;
	}

	public void setApplicant(String applicant) {
		this.applicant = applicant;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public ArrayList<Postbean> getPostList() {
		return postList;
	}

	public void setPostList(ArrayList<Postbean> postList) {
		this.postList = postList;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
