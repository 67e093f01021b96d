package com.cyvonia.cam.android.communication.bean;

import java.io.Serializable;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 系统消息记录
 */
public class SysMsgBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id;
	public String title;
	public String subtitle;
	public JSONArray list;
	public int source;
	public String definedata;
	public String recordid;
	public String url;
	public String category;
	public String categoryid;
	public int handleState;
	public long time;
	public long version;
	public int detailtype;
	public int role;
	public String memo;

	public String getListStr() {
		return list == null ? null : list.toString();
	}

	public JSONArray setList(String listStr) {
		if (listStr == null) {
			return null;
		}
		try {
			return new JSONArray(listStr);
		} catch (JSONException e) {
			return null;
		}
	}

}
