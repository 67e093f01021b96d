package com.cyvonia.cam.android.attendsts.bean;

import java.io.Serializable;

/**
 * 考勤统计中的部门：id、名称、人数、是否有子部门
 */
public class AttendStsDep implements Serializable {
	private String depId;
	private String depName;
	private int depNumber;
	private boolean hasSubDep;

	public String getDepId() {
		return depId;
	}

	public void setDepId(String depId) {
		this.depId = depId;
	}

	public String getDepName() {
		return depName;
	}

	public void setDepName(String depName) {
		this.depName = depName;
	}

	public int getDepNumber() {
		return depNumber;
	}

	public void setDepNumber(int depNumber) {
		this.depNumber = depNumber;
	}

	public boolean isHasSubDep() {
		return hasSubDep;
	}

	public void setHasSubDep(boolean hasSubDep) {
		this.hasSubDep = hasSubDep;
	}
}
