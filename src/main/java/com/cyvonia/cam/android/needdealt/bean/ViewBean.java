package com.cyvonia.cam.android.needdealt.bean;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row of the detail view built by AutoincrementView: name and value, and the row type that
 * picks its layout (1 text, 2 staff row that can be clicked, 4 audit track, 5 sub-form table, and
 * the picture/file rows that carry a list of maps with "url", "name", "size").
 */
public class ViewBean {

	private String name;

	private String value;

	private ArrayList<HashMap<String, String>> datas;

	private int type;

	/** msg.what of the click message of a type 2 row */
	private int dataType;

	private ArrayList<AuditBean> auditBeans;

	/** 不显示的值，点击时带给 handler */
	public String noshowValue;

	/** 接收点击的 handler */
	public Handler handler;

	/** 审批轨迹是否展开 */
	public boolean isexpand = true;

	/** 子表是否展开 */
	public boolean isexpandSubList = true;

	public ViewBean(String name, String value, int type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

	public ViewBean(String name, ArrayList<HashMap<String, String>> datas, int type) {
		this.name = name;
		this.datas = datas;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public ArrayList<HashMap<String, String>> getDatas() {
		return datas;
	}

	public int getType() {
		return type;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public ArrayList<AuditBean> getAuditBeans() {
		return auditBeans;
	}

	public void setAuditBeans(ArrayList<AuditBean> auditBeans) {
		this.auditBeans = auditBeans;
	}
}
