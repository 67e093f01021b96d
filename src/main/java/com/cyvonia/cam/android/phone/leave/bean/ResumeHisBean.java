/*
 * Serializable record pairing new and old start, end and hours values as strings, plus an audit
 * result.
 */
package com.cyvonia.cam.android.phone.leave.bean;

import java.io.Serializable;

public class ResumeHisBean implements Serializable {
	public String startTime;
	public String endTime;
	public int auditResult;
	public String oldStartTime;
	public String oldEndTime;
	public String hours;
	public String oldHours;
}
