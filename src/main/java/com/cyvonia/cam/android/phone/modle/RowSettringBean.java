package com.cyvonia.cam.android.phone.modle;

import java.io.Serializable;

/**
 * 通讯录字段的设置（服务器下发）：名称、类型、可见范围、是否可编辑、修改是否需要审核及审核状态
 */
public class RowSettringBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 编码 */
	private String code;
	/** 名称 */
	private String name;
	/** 类型：1 文本，2 日期 */
	private int type;
	/** 是否可编辑 */
	private boolean edit;
	/** 最大长度 */
	private int maxLength;
	/** 审核状态：0 无，1 待审核，2 已驳回 */
	private int state;
	/** 驳回原因 */
	private String reason;
	/** 修改是否需要审核 */
	private boolean isaudit;
	/** 待审核的新内容 */
	private String newContent;
	/** 可见范围：0 隐藏，1 仅本人可见，2 所有人可见 */
	private int visibility;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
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

	public boolean isaudit() {
		return isaudit;
	}

	public void setIsaudit(boolean isaudit) {
		this.isaudit = isaudit;
	}

	public String getNewContent() {
		return newContent;
	}

	public void setNewContent(String newContent) {
		this.newContent = newContent;
	}

	public int getVisibility() {
		return visibility;
	}

	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}
}
