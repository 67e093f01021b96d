package com.cyvonia.cam.android.application.bean;

import java.io.Serializable;

/**
 * Auditor
 */
public class Auditor implements Serializable {
	private static final long serialVersionUID = 1L;

	private String auditorid;
	private long audittime;
	private String opinion;
	private int order;
	private int result;

	public String getAuditorid() {
		return auditorid;
	}

	public void setAuditorid(String auditorid) {
		this.auditorid = auditorid;
	}

	public long getAudittime() {
		return audittime;
	}

	public void setAudittime(long audittime) {
		this.audittime = audittime;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

}
