/*
 * Groups the to-dos of one type under a header, so a list can show the type as a first row
 * followed by its items. getItem builds a DealtBean each time it is called: row 0 is the header,
 * carrying the item count, and row k wraps list item k-1.
 */
package com.cyvonia.cam.android.needdealt.bean;

import java.util.ArrayList;
import java.util.Map;

public class NeedDealtBean<T> {
	private String typename;  //待办类型名称
	private int function; 
	private ArrayList<T> functionList;
	private ArrayList<Map<String, Object>> auditTypeList ;//审批类型
	private String typeid;  //业务ID,   其他或者外部待办的typeid

	public ArrayList<Map<String, Object>> getAuditTypeList() {
		return auditTypeList;
	}

	public void setAuditTypeList(ArrayList<Map<String, Object>> auditTypeList) {
		this.auditTypeList = auditTypeList;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public int getFunction() {
		return function;
	}

	public void setFunction(int function) {
		this.function = function;
	}

	public ArrayList<T> getFunctionList() {
		return functionList;
	}

	public void setFunctionList(ArrayList<T> functionList) {
		this.functionList = functionList;
	}

	public String getTypeId() {
		return typeid;
	}

	public void setTypeId(String typeid) {
		this.typeid = typeid;
	}

	/**
	 * Adds one for the header row. A null list gives 0 rows in total, not even a header.
	 */
	public int getItemCount() {
		if(functionList!=null){
			return functionList.size()+1;
		}
		return 0;
	}

	public Object getItem(int position) {
		// The header row is built whatever the list holds, and reports the list size, or 0 when
		// the list is null.
		if(position == 0){
			if(functionList!=null&&functionList.size()>=position){
				return new DealtBean(function,functionList.size(),typeid,typename);
			}else{
				return new DealtBean(function,0,typeid,typename);
			}
		}else{
			// With 3 items the valid rows are 0 to 3: row 3 wraps get(2), and row 4 fails the size
			// check and returns null.
			if(functionList!=null&&functionList.size()>=position){
				return new DealtBean(function,functionList.get(position - 1));
			}else{
				return null;
			}
		}
	}

}
