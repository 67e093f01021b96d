/*
 * Serializable expense claim row; BXAuditAdapter reads every field: type picks the icon,
 * actionBeans the buttons, and isaddccs decides whether ccs is forwarded.
 */
package com.cyvonia.cam.android.expensemanage.bean;

import com.cyvonia.cam.android.phone.leave.bean.ActionBean;

import java.io.Serializable;
import java.util.ArrayList;

public class BaoXiaoBean implements Serializable{
	public String id;
	public String sum;
	public String time;
	public String state;
	public int type;
	public String typeName;
	public String reject;// 驳回理由
	public String auditor;// 下一审批人
	public ArrayList<ActionBean> actionBeans;
	public boolean isaddccs;
	public ArrayList<String> ccs;
}
