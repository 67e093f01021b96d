package com.cyvonia.cam.android.phone.modle;

import com.cyvonia.cam.android.staffmanage.bean.Location;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 个人资料中的一行（扩展字段）：字段设置加上本人的内容
 */
public class RowBean implements Serializable {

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
	/** 当前内容 */
	private String content;
	/** 字段说明 */
	public String desc;
	/** 是否显示进入下一级的箭头 */
	public boolean isShowEnter;
	/** 字段的类型名，如"location" */
	public String typeStr;
	/** 地点字段的地点 */
	public ArrayList<Location> locations;
	/** 资料所属的员工id */
	public String staffid;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
