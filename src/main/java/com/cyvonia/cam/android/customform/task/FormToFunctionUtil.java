/*
 * Turns a list of custom-form items into FunctionBean entries and files each one both in a shared
 * flat list and in a per-category list chosen by the item's type. setFunction must run first. The
 * other methods read those lists or change the selected and used flags on the same bean objects.
 * Callers can look beans up by category, by selection or by functionid. A prefixed form of the
 * functionid is also accepted.
 */
package com.cyvonia.cam.android.customform.task;

import android.text.TextUtils;

import com.cyvonia.cam.android.customform.bean.CustfFormItem;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.bean.FunctionBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;

public class FormToFunctionUtil {

	public static final int CUSTOMER_FORM = 1000;
	
	public static final int INFO_COMMUNICATE = 0; //信息沟通
	public static final int ATT_MANAGE = 4; //考勤管理
	public static final int ATT_FLOW = 2; //请假申请
	public static final int MEET_MANAGE = 5; //会议管理
	public static final int FLOW_MANAGE = 1; //流程管理
	public static final int OA = 3; //OA协同
	public static final int PROJECT_MANAGE = 6;//项目管理
	public static final int CUS_MANAGE = 7; //外勤管理
    public static final int OTHER = 8; //其他
	
	/**
	 * Static, so every instance and getFunctionList share this one list. Each setFunction call
	 * clears and refills it. The per-type lists below belong to each instance.
	 */
	public static ArrayList<FunctionBean> functionList = new ArrayList<FunctionBean>();
	private ArrayList<FunctionBean> infocommunicateList = new ArrayList<FunctionBean>();
	private ArrayList<FunctionBean> attmanageList = new ArrayList<FunctionBean>();
	private ArrayList<FunctionBean> attflowList = new ArrayList<FunctionBean>();
	private ArrayList<FunctionBean> oaList = new ArrayList<FunctionBean>();
	private ArrayList<FunctionBean> flowmanageList = new ArrayList<FunctionBean>();
	private ArrayList<FunctionBean> meetingmanageList = new ArrayList<FunctionBean>();
	private ArrayList<FunctionBean> projectmanageList = new ArrayList<FunctionBean>();
	private ArrayList<FunctionBean> cusmanageList = new ArrayList<FunctionBean>();
	private ArrayList<FunctionBean> otherFunctionList=new ArrayList<FunctionBean>();
	
	public void setFunction(ArrayList<CustfFormItem> itemList){
		// Clearing first makes every call replace the previous result, including the shared static
		// list.
		clean();
		if(itemList != null && itemList.size() > 0){
			for(int i=0;i<itemList.size();i++){
				CustfFormItem item = itemList.get(i);
				FunctionBean function = new FunctionBean();
				function.functionid = item.functionid;
				function.setType(CUSTOMER_FORM);
				function.setName(item.name);
				function.url = item.icon;
				function.entryid = item.entryid;
				// Items without an id get a local drawable chosen by functionid, with the
				// meeting-summary icon as fallback, and keep their conditions. Items that have an
				// id keep that id instead.
				if(TextUtils.isEmpty(item.id)){
					String functionid = item.functionid;
					switch (functionid) {
							case "myapply":
								function.setIconID(R.drawable.myapply_icon);
								break;
							case "formyapproval":
								function.setIconID(R.drawable.formyapproval_icon);
								break;
							case "approved":
								function.setIconID(R.drawable.approved_icon);
								break;
							case "csstome":
								function.setIconID(R.drawable.csstome_icon);
								break;
							default:
								function.setIconID(R.drawable.meetingsummary_icon);
								break;
					}
                    function.conditions = item.conditions;
				}else{
					function.setId(item.id);
				}
				
				// Types outside the nine known values are filed under the process-management list.
				// They are still added to functionList below.
				switch (item.type) {
				case INFO_COMMUNICATE:	//信息沟通
					infocommunicateList.add(function);
					break;
				case ATT_MANAGE:	//考勤管理
					attmanageList.add(function);
					break;
				case ATT_FLOW:	//请假申请
					attflowList.add(function);
					break;
				case FLOW_MANAGE:	//流程管理
					flowmanageList.add(function);
					break;
				case MEET_MANAGE:	//会议管理
					meetingmanageList.add(function);
					break;
				case OA:	//oa协同
					oaList.add(function);
					break;
				case PROJECT_MANAGE:	//项目管理
					projectmanageList.add(function);
					break;
				case CUS_MANAGE://外勤管理
					cusmanageList.add(function);
					break;
				case OTHER:
					otherFunctionList.add(function);
					break;
				 default:
					 flowmanageList.add(function);
					 break;
				}
				functionList.add(function);
			}
		}
	}
	
	private void clean(){
		functionList.clear();
		 infocommunicateList.clear();
		 attmanageList.clear();
		 attflowList.clear();
		 oaList.clear();
		 flowmanageList.clear();
		 meetingmanageList.clear();
		 projectmanageList.clear();
		 cusmanageList.clear();
		 otherFunctionList.clear();
	}

    public static ArrayList<FunctionBean> getFunctionList() {
        return functionList;
    }

    public ArrayList<FunctionBean> getFunctionByType(int type) {
    	// Returns a new list, but it holds the same bean objects as functionList, so clearing the
    	// selection below also clears it there. An unknown type yields an empty list.
    	ArrayList<FunctionBean> list = new ArrayList<FunctionBean>();
    	switch(type){
    	case INFO_COMMUNICATE:
    		list.addAll(infocommunicateList);
    		break;
		case ATT_MANAGE:	//考勤管理
			list.addAll(attmanageList);
			break;
		case ATT_FLOW:	//请假申请
			list.addAll(attflowList);
			break;
		case FLOW_MANAGE:	//流程管理
			list.addAll(flowmanageList);
			break;
		case MEET_MANAGE:	//会议管理
			list.addAll(meetingmanageList);
			break;
		case OA:	//oa协同
			list.addAll(oaList);
			break;
		case PROJECT_MANAGE:	//项目管理
			list.addAll(projectmanageList);
			break;
		case CUS_MANAGE://外勤管理
			list.addAll(cusmanageList);
			break;
		case OTHER://其他
			list.addAll(otherFunctionList);
			break;
		 default:
			 break;
    	}
    	
    	if(list.size()>0){
    		for(int i=0; i<list.size(); i++){
        		list.get(i).setSeletct(false);
        	}
    	}
    	
		return list;
	}

	/**
	 * 设置选中标识
	 * @param selectedList
	 */
	public void setSelectFlag(ArrayList<FunctionBean> selectedList) {
		for(int i=0;i<selectedList.size();i++){
			FunctionBean selected = selectedList.get(i);
			// Only selections of CUSTOMER_FORM type are matched. Each one marks the first bean in
			// functionList with the same functionid as both selected and used.
			if(selected.getType() == CUSTOMER_FORM){
				for(int j=0;j<functionList.size();j++){
					FunctionBean function=functionList.get(j);
					if(selected.functionid.equals(function.functionid)){
						function.setSeletct(true);
						function.setUsed(true);
						break;
					}
				}
			}
		}
		 
	}
	/**
	 * 重置已使用标识
	 * @param list
	 */
	public void resetUsed(ArrayList<FunctionBean> list){
		for(int i=0; i<list.size(); i++){
			FunctionBean fun = list.get(i);
			for(int j =0; j<functionList.size();j++){
				FunctionBean fun_ = functionList.get(j);
				// Entries with an empty functionid are skipped. A match clears both flags on the
				// first equal bean only.
				if(!StringUtil.isEmpty(fun.functionid) && fun.functionid.equals(fun_.functionid)){
					fun_.setUsed(false);
					fun_.setSeletct(false);
					break;
				}
			}
		}
		
	}
	
	public boolean hasFunction(){
		return functionList.size() > 0;
	}
	
	public boolean hasEipTodo(){
		if(functionList.size() == 0){
			return false;
		}
		
		boolean flag = false;
				
		// The break only leaves the switch, so the loop visits every entry. The result is true if
		// any functionid is approved or myapply.
		for (FunctionBean f : functionList) {
			switch (f.functionid) {
			case "approved":
			case "myapply":
				flag = true;
				break;
			default:
				break;
			}
		}
		
		return flag;
	}
	
	//获取指定功能，并设置状态
    public FunctionBean getUsedFunction(String functionid, boolean selected){
    	FunctionBean function = null;
    	for (int i = 0; i < functionList.size(); i++) {
			function = functionList.get(i);
			if(function.functionid.equals(functionid)){
				function.setUsed(selected);
                function.setSeletct(selected);
                break;
			}else if(("JQUnCustomform_" + function.functionid).equals(functionid)){
				function.setUsed(selected);
				function.setSeletct(selected);
				break;
			}else{
				// Reset so that when no entry matches, the method returns null rather than the
				// last bean it examined.
				function = null;
			}
			
		}
    	
    	return function;
    }
}
