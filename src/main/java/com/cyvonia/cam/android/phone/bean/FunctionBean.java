package com.cyvonia.cam.android.phone.bean;

import android.text.TextUtils;

import com.cyvonia.cam.android.customform.bean.CustFilter;
import com.cyvonia.cam.android.phone.util.MD5;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 工作台上的一个功能（应用功能或自定义表单）
 */
public class FunctionBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 表单功能的id（应用功能为null） */
	private String id;
	private String name;
	/** 功能类型，见FunctionUtil */
	private int type;
	private int iconID;
	/** 是否在常用功能中 */
	private boolean used;
	/** 是否选中（编辑常用功能时） */
	private boolean seletct;
	private int flag;
	private boolean longPress;
	/** 服务器给的排序 */
	private int order;

	/** 表单的功能标识 */
	public String functionid;
	/** 表单图标的地址 */
	public String url;
	public String entryid;
	/** 表单列表的筛选条件 */
	public ArrayList<CustFilter> conditions;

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIconID() {
		return iconID;
	}

	public void setIconID(int iconID) {
		this.iconID = iconID;
	}

	public boolean isUsed() {
		return used;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}

	public boolean isSeletct() {
		return seletct;
	}

	public void setSeletct(boolean seletct) {
		this.seletct = seletct;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setLongPress(boolean longPress) {
		this.longPress = longPress;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	/** 图标地址的MD5，用作本地图标文件名；没有地址时为null */
	public String getMD5String() {
		return TextUtils.isEmpty(url) ? null : MD5.encode(url);
	}

	/** 按服务器给的顺序排列 */
	public static void getOrderList(ArrayList<FunctionBean> list) {
		if (list == null) {
			return;
		}
		Collections.sort(list, new Comparator<FunctionBean>() {
			@Override
			public int compare(FunctionBean a, FunctionBean b) {
				return a.order < b.order ? -1 : (a.order == b.order ? 0 : 1);
			}
		});
	}
}
