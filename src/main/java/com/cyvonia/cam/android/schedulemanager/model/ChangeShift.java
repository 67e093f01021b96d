package com.cyvonia.cam.android.schedulemanager.model;

import com.cyvonia.cam.android.phone.leave.bean.ActionBean;
import com.cyvonia.cam.android.phone.leave.model.LeaveApproved;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 调班申请：申请人、类型、理由、状态、抄送人、审批人与调班明细
 */
public class ChangeShift implements Serializable {
	private String id;
	private int type;
	private String reason;
	private int state;
	private ArrayList<String> cc;
	public String applyStaff;
	public ArrayList<String> nextAuditors;
	public ArrayList<LeaveApproved> approveds;
	public ArrayList<ActionBean> actionBeans;
	public ArrayList<NewShift> shiftList;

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

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public ArrayList<String> getCc() {
		return cc;
	}

	public void setCc(ArrayList<String> cc) {
		this.cc = cc;
	}
}
