package com.cyvonia.cam.android.phone.statistics.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 统计中的一项：标题、副标题、子界面标识、各列数值
 */
public class Attendance implements Serializable {
	private String title;
	private String subtitle;
	private String child;
	private ArrayList<String> vaules;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getChild() {
		return child;
	}

	public void setChild(String child) {
		this.child = child;
	}

	public ArrayList<String> getVaules() {
		return vaules;
	}

	public void setVaules(ArrayList<String> vaules) {
		this.vaules = vaules;
	}
}
