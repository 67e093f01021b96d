package com.cyvonia.cam.android.staffmanage.bean;

import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.projectstatistics.util.SearchUtil;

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

	/** 名称的全拼（搜索用） */
	public String getWholeSpell() {
		return name == null ? null : SearchUtil.getWholeSpell(PinYin.transform(name.toLowerCase()));
	}

	/** 名称的简拼（搜索用） */
	public String getSimpleSpell() {
		return name == null ? null : SearchUtil.getSimpleSpell(PinYin.transform(name.toLowerCase()));
	}
}
