package com.cyvonia.cam.android.customerinfo.bean;

import java.io.Serializable;

/**
 * 客户分布地图的筛选项：附近范围（米，0为不限）或关注/所有，带标题和是否选中。
 */
public class Combobox implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private boolean select;
	private int funtion;
	private int type;
	private int scope;
	private int attention;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public int getFuntion() {
		return funtion;
	}

	public void setFuntion(int funtion) {
		this.funtion = funtion;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getScope() {
		return scope;
	}

	public void setScope(int scope) {
		this.scope = scope;
	}

	public int getAttention() {
		return attention;
	}

	public void setAttention(int attention) {
		this.attention = attention;
	}
}
