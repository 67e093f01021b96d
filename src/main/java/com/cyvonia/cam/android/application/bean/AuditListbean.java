package com.cyvonia.cam.android.application.bean;

import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.leave.model.LeaveApproved;
import com.cyvonia.cam.android.phone.leave.bean.ActionBean;
import java.io.Serializable;



import java.util.ArrayList;

/**
 * AuditListbean
 */
public class AuditListbean implements Serializable {
	private static final long serialVersionUID = 1L;

	private ApplyBean applyBean;
	private ArrayList<Auditor> auditors;
	private String businessId;
	private ArrayList<String> ccs;
	private long createtime;
	private String id;
	private ArrayList<String> picturids;
	private String presentauditor;
	private boolean read;
	private String staffid;
	private int state;
	private int type;
	public ArrayList<ActionBean> actionBeans;
	public int applystate;
	public ArrayList<LeaveApproved> approveds;
	public ArrayList<FileBean> fileList;
	public boolean isaddccs;
	public boolean iscanback;
	public boolean isspreadtrack;
	public ArrayList<String> nextAuditors;

	public ApplyBean getApplyBean() {
		return applyBean;
	}

	public void setApplyBean(ApplyBean applyBean) {
		this.applyBean = applyBean;
	}

	/**
	 * 已审批人的id（有审批时间的审批人）
	 */
	public ArrayList<String> getAuditorIds() {
		ArrayList<String> ids = new ArrayList<String>();
		if (auditors != null) {
			for (Auditor auditor : auditors) {
				if (auditor.getAudittime() > 0) {
					ids.add(auditor.getAuditorid());
				}
			}
		}
		return ids;
	}

	public ArrayList<Auditor> getAuditors() {
		return auditors;
	}

	public void setAuditors(ArrayList<Auditor> auditors) {
		this.auditors = auditors;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public ArrayList<String> getCcs() {
		return ccs;
	}

	public void setCcs(ArrayList<String> ccs) {
		this.ccs = ccs;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ArrayList<String> getPicturids() {
		return picturids;
	}

	public void setPicturids(ArrayList<String> picturids) {
		this.picturids = picturids;
	}

	public String getPresentauditor() {
		return presentauditor;
	}

	public void setPresentauditor(String presentauditor) {
		this.presentauditor = presentauditor;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getStaffid() {
		return staffid;
	}

	public void setStaffid(String staffid) {
		this.staffid = staffid;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
