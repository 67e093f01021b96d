package com.cyvonia.cam.android.staffmanage.bean;

import java.io.Serializable;

/**
 * 考勤规则：id、名称、规则说明；部门编辑时记录是否选中。
 */
public class Rule implements Serializable {

	private static final long serialVersionUID = 2817354098125513706L;

	private String id;
	private String name;
	private String detail;
	private boolean checked;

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

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
