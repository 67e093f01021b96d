/*
 * Serializable entrust record: receiver id and name, start and end dates as longs, and four
 * WorkEntrustSubBean lists for granting staff, functions, applicant departments and applicant
 * staff.
 */
package com.cyvonia.cam.android.flowcenter.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class WorkEntrustBean implements Serializable {

	//ID
	public String id;
	//接收人名
	public String staffName;
	//授权人集合
	public ArrayList<WorkEntrustSubBean> staffs;
	//接收人ID
	public String staffId;
	//授权功能
	public ArrayList<WorkEntrustSubBean> functions;
	//申请人部门
	public ArrayList<WorkEntrustSubBean> applyDepts;
	//申请人
	public ArrayList<WorkEntrustSubBean> applyStaffs;

	//开始时间
	public long startDate;
	//结束时间
	public long endDate;

}
