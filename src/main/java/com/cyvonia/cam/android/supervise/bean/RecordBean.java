/*
 * Serializable record of one submission: who applied, which template it uses, its auditors and its
 * form data, plus an isSelected flag kept alongside.
 */
package com.cyvonia.cam.android.supervise.bean;

import com.cyvonia.cam.android.customform.bean.CustfListFormData;

import java.io.Serializable;
import java.util.ArrayList;

public class RecordBean implements Serializable{
	
	public String id;
	public String staffId;//申请人id
	public String staffName;// 申请人name
	public String typeId;// 模板id
	public ArrayList<Auditor> auditors; // 审核人信息
	public ArrayList<CustfListFormData> formDatas;
	public int functionType; //流程类型
	public boolean isSelected;
}
