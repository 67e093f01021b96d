/*
 * Static helpers for the statistics screens. One set fills caller-owned lists with fixed sample
 * rows. Another saves and loads a user's managed department ids as a JSON array string in
 * PropertiesConfig, under the user id followed by manager_dept. The rest count staff in a
 * department and build one StatisticsGroup per department. The list builders append to the list
 * passed in rather than returning a new one.
 */
package com.cyvonia.cam.android.phone.statistics.utils;

import android.content.Context;

import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.statistics.bean.Attendance;
import com.cyvonia.cam.android.phone.statistics.bean.Statistics;
import com.cyvonia.cam.android.phone.statistics.bean.StatisticsGroup;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;

public class StatisticsUtil {
private static final String MANAGER_DEPT = "manager_dept";
	/**
	 * Appends two Statistics to mSta, each with five Attendance rows of four sample strings; only
	 * the second block sets child.
	 */
	public static void setValue(ArrayList<Statistics> mSta){
		Statistics st1 = new Statistics();
		st1.setTitle("本月");
		ArrayList<Attendance> list1 = new ArrayList<Attendance>();
		for(int i=0;i<5;i++){
			Attendance value = new Attendance();
			value.setTitle("考勤异常");
			value.setVaules(StatisticsUtil.getAttendLsit());
			list1.add(value);
		}
		st1.setAttList(list1);
		mSta.add(st1);
		Statistics st2 = new Statistics();
		st2.setTitle("本年");
		ArrayList<Attendance> list2 = new ArrayList<Attendance>();
		for(int i=0;i<5;i++){
			Attendance value = new Attendance();
			value.setTitle("考勤异常");
			value.setChild("abc");
			value.setVaules(StatisticsUtil.getAttendLsit());
			list2.add(value);
		}
		st2.setAttList(list2);
		mSta.add(st2);
	}
	/**
	 * Returns a new list on each call, so every Attendance gets its own list of four identical
	 * strings.
	 */
	public static ArrayList<String> getAttendLsit(){
		ArrayList<String> list = new ArrayList<String>();
		for(int i=0;i<4;i++){
			String att = "漏刷卡：4次";
			list.add(att);
		}
		return list;
	} 
	/**
	 * Appends four Dept entries that share a name and have a null id; calling it twice gives
	 * eight.
	 */
	public static void setDepart(ArrayList<Dept> deptList){
		for(int i=0;i<4;i++){
			Dept item = new Dept(null, "研发部", null);
			deptList.add(item);
		}
	} 
	/**
	 * Appends four lists, each filled by setValue, so the result holds 4 x 2 Statistics in all.
	 */
	public static void setAttendList(ArrayList<ArrayList<Statistics>> attList){
		for(int i=0;i<4;i++){
			ArrayList<Statistics> mSta = new ArrayList<Statistics>();
			StatisticsUtil.setValue(mSta);
			attList.add(mSta);
		}
	}
	/**
	 * Writes only when deptIds is non-empty; an empty list leaves the stored value as it was.
	 */
	public static void savaMangerDept(ArrayList<String> deptIds,Context context,String selfId){
		PropertiesConfig config = new PropertiesConfig();
		if(deptIds.size()>0){
			JSONArray deptJsonArray = new JSONArray();
			for(int i=0;i<deptIds.size();i++){	
				deptJsonArray.put(deptIds.get(i));
			}
			// The key has no separator; for example, ids a and b for user u1 are saved as
			// ["a","b"] under u1manager_dept.
			config.saveProperty(context, selfId+MANAGER_DEPT, deptJsonArray.toString());
		}
	}
	/**
	 * Stores an empty JSON array only when deptIds is null; any non-null list, even an empty one,
	 * leaves the stored value untouched.
	 */
	public static void cleanMangerDept(ArrayList<String> deptIds,Context context,String selfId){
		PropertiesConfig config = new PropertiesConfig();
		if(deptIds == null){
			JSONArray deptJsonArray = new JSONArray();
			config.saveProperty(context, selfId+MANAGER_DEPT, deptJsonArray.toString());
		}
	}
	/**
	 * Reads the key written by savaMangerDept and cleanMangerDept. A missing key or unparsable
	 * JSON yields an empty list, as does a stored [].
	 */
	public static ArrayList<String> getManagerDept(Context context,String selfId){
		PropertiesConfig config = new PropertiesConfig();
		Properties mproperties = config.loadConfig(context.getApplicationContext());
		String jsonStr  = mproperties.getProperty(selfId+MANAGER_DEPT);
		ArrayList<String> deptIds = new ArrayList<String>();
		if(jsonStr!=null){
			try {
				JSONArray deptArray = new JSONArray(jsonStr);
				for(int i=0;i<deptArray.length();i++){
					deptIds.add(deptArray.optString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return deptIds;
	}
	/**
	 * Counts entries whose key is non-empty and whose Staff dept id equals deptId. For example,
	 * three staff in d1 and one in d2 give 3 for d1.
	 */
	public static int getStaffNum(String deptId,HashMap<String, Staff> staffMap){
		int staffNum = 0;
		Iterator<String> staffIds = staffMap.keySet().iterator();
		String selfId = CAMApp.getInstance().getSelfId();
		while(staffIds.hasNext()){
			String staffId = staffIds.next();
			if(!StringUtil.isEmpty(staffId)){
				if(staffMap.get(staffId).getDeptid().equals(deptId)){
					staffNum++;
				}
			}
		}
		return staffNum;
		
	}
	/**
	 * Appends one group per dept in list order, expanded only at index 0; stList stays null until
	 * data is loaded.
	 */
	public static void initGroup(ArrayList<StatisticsGroup> groupList,ArrayList<Dept> deptList){
		for(int j=0;j<deptList.size();j++){
			StatisticsGroup group = new StatisticsGroup();
			group.setDept(deptList.get(j));
			if(j==0){
				group.setExpand(true);
			}else{
				group.setExpand(false);
			}
			groupList.add(group);
		}
	}
	
}
