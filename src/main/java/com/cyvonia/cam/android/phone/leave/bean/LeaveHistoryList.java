/*
 * Serializable wrapper around a list of LeaveHistoryBean entries; the setter stores the given list
 * reference and the getter returns it, null until set.
 */
package com.cyvonia.cam.android.phone.leave.bean;

import java.io.Serializable;
import java.util.List;

public class LeaveHistoryList implements Serializable {
	private static final long serialVersionUID = 3167870326034982224L;
	private List<LeaveHistoryBean> leaveHistoryData;

	public List<LeaveHistoryBean> getLeaveHistoryData() {
		return leaveHistoryData;
	}

	public void setLeaveHistoryData(List<LeaveHistoryBean> leaveHistoryData) {
		this.leaveHistoryData = leaveHistoryData;
	}
}
