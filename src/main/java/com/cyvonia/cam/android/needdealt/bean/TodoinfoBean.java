package com.cyvonia.cam.android.needdealt.bean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The detail of one to-do as GetTodoInfoTask reads it from "todoinfo": creator, time, data rows,
 * audit track and the action buttons, with the display switches the server sends.
 */
public class TodoinfoBean {

	private HashMap<String, String> creater;

	private long createtime;

	private String dataurl;

	private ArrayList<HashMap<String, String>> datas;

	private ArrayList<AuditBean> auditedsList;

	private ArrayList<ActionBean> actionBeans;

	public String title;

	/** 收起时显示的条数 */
	public int shownumber;

	public boolean isexpand;

	public String trackTitle;

	public boolean isexpandSubList;

	public boolean showButton;

	public boolean hasDataUrl;

	public HashMap<String, String> getCreater() {
		return creater;
	}

	public void setCreater(HashMap<String, String> creater) {
		this.creater = creater;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public String getDataurl() {
		return dataurl;
	}

	public void setDataurl(String dataurl) {
		this.dataurl = dataurl;
	}

	public ArrayList<HashMap<String, String>> getDatas() {
		return datas;
	}

	public void setDatas(ArrayList<HashMap<String, String>> datas) {
		this.datas = datas;
	}

	public ArrayList<AuditBean> getAuditedsList() {
		return auditedsList;
	}

	public void setAuditedsList(ArrayList<AuditBean> auditedsList) {
		this.auditedsList = auditedsList;
	}

	public ArrayList<ActionBean> getActionBeans() {
		return actionBeans;
	}

	public void setActionBeans(ArrayList<ActionBean> actionBeans) {
		this.actionBeans = actionBeans;
	}
}
