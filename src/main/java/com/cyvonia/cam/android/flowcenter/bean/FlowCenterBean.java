/*
 * Serializable model of one flow-center entry: id, title, apply and type ids, a state code with
 * its display string, detail rows, staff, cc and mate lists, an add-cc flag, and two action lists,
 * ActionBean and CustAction.
 */
package com.cyvonia.cam.android.flowcenter.bean;

import com.cyvonia.cam.android.customform.bean.CustAction;
import com.cyvonia.cam.android.phone.leave.bean.ActionBean;

import java.io.Serializable;
import java.util.ArrayList;

public class FlowCenterBean implements Serializable {
	public String id;
	public String title;
	public int applyType;
	public String typeid;
	public int state;
	public String stateStr;
	public int functiontype;
	public ArrayList<FlowRowDetail> rowDetails;
	public ArrayList<String> staffs;
	public ArrayList<String> ccs;
	public boolean isAddCcs;
	public ArrayList<ActionBean> generalActions;
	public ArrayList<CustAction> customformActions;
	public ArrayList<String> mates;
    //考勤申请，对应考勤id
    public String attendId;

}
