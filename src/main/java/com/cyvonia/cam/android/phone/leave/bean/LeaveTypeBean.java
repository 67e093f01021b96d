package com.cyvonia.cam.android.phone.leave.bean;

import java.io.Serializable;
import java.util.ArrayList;

import com.cyvonia.cam.android.phone.leave.model.LeaveExtraInfo;

/**
 * 假别
 */
public class LeaveTypeBean implements Serializable {

	private String type;// 假别名称
	private String warning;// 福利休假说明
	private String disable;// 不可用说明
	private int days;
	private int cell;// 最小单位
	private String tip;// 假别说明

	public ArrayList<LeaveExtraInfo> extralnfos;// 额外信息
	public ArrayList<String> subtypeList;// 子类型
	public boolean isRoute;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getWarning() {
		return warning;
	}

	public void setWarning(String warning) {
		this.warning = warning;
	}

	public String getDisable() {
		return disable;
	}

	public void setDisable(String disable) {
		this.disable = disable;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public int getCell() {
		return cell;
	}

	public void setCell(int cell) {
		this.cell = cell;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

}
