package com.cyvonia.cam.android.communication.bean;

import java.io.Serializable;

/**
 * 人员列表中的一项
 */
public class AllInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private int type;
	private Staff staff;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Staff getStaff() {
		return staff;
	}

	public void setStaff(Staff staff) {
		this.staff = staff;
	}

}
