package com.cyvonia.cam.android.phone.attend.managerlist;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一天考勤中带签到的表单（请假、加班、出差等）：id、类型、显示文字
 */
public class FormBean implements Serializable {
	private String id;
	private int type;
	private ArrayList<String> strlist;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public ArrayList<String> getStrlist() {
		return strlist;
	}

	public void setStrlist(ArrayList<String> strlist) {
		this.strlist = strlist;
	}
}
