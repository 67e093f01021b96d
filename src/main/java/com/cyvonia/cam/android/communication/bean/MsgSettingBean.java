package com.cyvonia.cam.android.communication.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MsgSettingBean implements Serializable {
	/**
	 * One notification setting item with its open flag and the staff it applies to. staffIds
	 * starts as null.
	 */
	private String id;// 通知的id
	private String name;// 通知的名称
	private boolean isopen;
	private String tip;
	private boolean hasStaff;// 是否包含员工
	private ArrayList<String> staffIds;// 员工的id数组
	private boolean first = false;
	private String typeName;// 分类
	private boolean showBlankTag;

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the isopen
	 */
	public boolean isopen() {
		return isopen;
	}

	/**
	 * @param isopen
	 *            the isopen to set
	 */
	public void setIsopen(boolean isopen) {
		this.isopen = isopen;
	}

	/**
	 * @return the tip
	 */
	public String getTip() {
		return tip;
	}

	/**
	 * @param tip
	 *            the tip to set
	 */
	public void setTip(String tip) {
		this.tip = tip;
	}

	/**
	 * @return the hasStaff
	 */
	public boolean isHasStaff() {
		return hasStaff;
	}

	/**
	 * @param hasStaff
	 *            the hasStaff to set
	 */
	public void setHasStaff(boolean hasStaff) {
		this.hasStaff = hasStaff;
	}

	/**
	 * @return the staffIds
	 */
	public ArrayList<String> getStaffIds() {
		return staffIds;
	}

	/**
	 * @param staffIds
	 *            the staffIds to set
	 */
	public void setStaffIds(ArrayList<String> staffIds) {
		this.staffIds = staffIds;
	}

	public boolean isFirst() {
		return first;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public boolean isShowBlankTag() {
		return showBlankTag;
	}

	public void setShowBlankTag(boolean showBlankTag) {
		this.showBlankTag = showBlankTag;
	}

}
