/*
 * Shows the subordinate staff list as a ListView, marks each person with attention flags, and
 * turns those flags back into JSON arrays of staff IDs. query shows a covering layout, then either
 * reuses the staff list cached on the app object or fetches it through DoQuerySubordinate. A fresh
 * list is marked from the app's uncheck, check and abnormal ID lists, then cached and bound to the
 * adapter. getPushSetStaffMap reads the flags from the held list, or uses the app's raw ID lists
 * when no list has been loaded yet.
 */
package com.cyvonia.cam.android.phone.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.checklist.DataSubordinate;
import com.cyvonia.cam.android.phone.checklist.DoQuerySubordinate;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.setting.model.AttentionStaffsAdapter;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONObject;

public class BodyAttentionStaffs extends ListView {

	private Context mContext;
	private CAMApp app;
	/**
	 * Stays null until query has bound a list; the three JSON builders test for null to choose
	 * between flags and the app's ID lists.
	 */
	private ListData<DataSubordinate> staffInfoList=null;
	
	private RequestURL requestUrl;
	/**
	 * Passed to the adapter only when query binds a list, so a later setAttentionType has no
	 * effect on the adapter until the next query.
	 */
	private int attentionType;
	/**
	 * Made visible at the start of query and hidden again in each listener callback and in the
	 * cached branch.
	 */
	private RelativeLayout baffleLayout;
	private AttentionStaffsAdapter attdStaffsAdapter;
	
	/**
	 * The three constants are the keys of the map built by getPushSetStaffMap.
	 */
	public static final String NOCHECK_STAFF_ARRAY = "nocheck_staff";       //未打卡人员
	public static final String CHECK_STAFF_ARRAY = "check_satff";          //打卡人员
	public static final String ABNORMAL_ATTD_STAFF_ARRAY = "abnormal_attd_staff";   //会出现异常的人员
	
	/**
	 * Sets up the list styling and builds the one adapter that is reused on every query; no data
	 * is bound here.
	 */
	public BodyAttentionStaffs(Context context,HashMap<UUID,AsyncTask<HttpJson,Integer,JSONObject>> map, CAMApp application,Handler handler) {
		super(context);
		mContext=context;
		app=application;
		
		setFadingEdgeLength(0);
		// A cache colour hint of 0 keeps the list background transparent while scrolling instead
		// of filling it with a solid colour.
		setCacheColorHint(0);
		setDivider(getResources().getDrawable(R.drawable.shepi_divider));
		
		attdStaffsAdapter=new AttentionStaffsAdapter(mContext,app, handler);
		
	}
	
	public void setAttentionType(int type){
		attentionType=type;
	}

	public int getAttentionType(){
		return attentionType;
	}
	
	
	/**
	 * Stores the URL and covering layout for the listener to use, because the listener runs after
	 * this method returns.
	 */
	public void query(RequestURL requestUrl, RelativeLayout baffleLayout){
		this.requestUrl=requestUrl;
		this.baffleLayout=baffleLayout;
		
		this.baffleLayout.setVisibility(View.VISIBLE);
		
		// Only the first query goes to the network; later ones reuse the cached list, whose flags
		// were set when it was fetched.
		if(app.getStaffInfoList()==null){
			DoQuerySubordinate doQuerySubordinate=new DoQuerySubordinate(mContext, null);
			doQuerySubordinate.setListener(new DoQuerySubordinate.Listener4Subordinate() {
				
				@Override
				public void onBind(){
					BodyAttentionStaffs.this.baffleLayout.setVisibility(View.GONE);
				}
				
				@Override
				public void onReceiveWrongData(String errorDes){
					BodyAttentionStaffs.this.baffleLayout.setVisibility(View.GONE);
					
					new AlertDialog.Builder(mContext)
		    		.setTitle(mContext.getString(R.string.query_error))
		    		.setMessage(errorDes)
		    		.setPositiveButton(R.string.dialog_positive, null)
		    		.show();
				}
				
				@Override
				public void onReceiveRightData(ListData<DataSubordinate> listData, boolean hasMore){
					BodyAttentionStaffs.this.baffleLayout.setVisibility(View.GONE);
					
					// attentionType is read when the data arrives, so a value set between query
					// and the reply is the one used.
					attdStaffsAdapter.setAttentionType(attentionType);
					staffInfoList=listData;
					// The three passes mutate the same list and return it, so the reassignments
					// keep one list; each pass sets a different flag, so their order does not
					// matter.
					staffInfoList=setUncheckAttentionStatus(staffInfoList);
					staffInfoList=setCheckAttentionStatus(staffInfoList);
					staffInfoList=setAbnormalAttdAttentionStatus(staffInfoList);
					// Caching here lets later queries skip both the request and the flag passes.
					app.setStaffInfoList(staffInfoList);
					
					attdStaffsAdapter.setAttentionStaffsList(staffInfoList);
					// setAdapter is called on every query with the same adapter so the list is
					// attached even on the first load.
					BodyAttentionStaffs.this.setAdapter(attdStaffsAdapter);
					attdStaffsAdapter.notifyDataSetChanged();
				}
			});
			// Posts to the StaffList path; the result arrives in the listener above.
			doQuerySubordinate.execute(new HttpJson(new HttpPost(requestUrl.req(RequestURL.Path.StaffList))));
		}else {
			staffInfoList=app.getStaffInfoList();
			BodyAttentionStaffs.this.baffleLayout.setVisibility(View.GONE);
			attdStaffsAdapter.setAttentionType(attentionType);
			attdStaffsAdapter.setAttentionStaffsList(staffInfoList);
			this.setAdapter(attdStaffsAdapter);
			
			attdStaffsAdapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * For each uncheck ID on the app, sets the flag on the first staff entry with an equal ID and
	 * stops searching; IDs with no match are ignored. The work is IDs × staff, for example 3 IDs
	 * over 50 staff is at most 150 comparisons.
	 */
	private ListData<DataSubordinate> setUncheckAttentionStatus(ListData<DataSubordinate> staffInfoList){
		for (int i = 0; i < app.getUncheckStaffIDs().size(); i++) {
			for (int j = 0; j < staffInfoList.size(); j++) {
				if(staffInfoList.get(j).getId().equals(app.getUncheckStaffIDs().get(i))){
					staffInfoList.get(j).setUncheckAttention(true);
					break;
				}
			}
		}
		
		return staffInfoList;
	}
	
	/**
	 * Same matching as above, but driven by the app's check ID list and setting the check flag.
	 */
	private ListData<DataSubordinate> setCheckAttentionStatus(ListData<DataSubordinate> staffInfoList){
		for (int i = 0; i < app.getCheckStaffIDs().size(); i++) {
			for (int j = 0; j < staffInfoList.size(); j++) {
				if(staffInfoList.get(j).getId().equals(app.getCheckStaffIDs().get(i))){
					staffInfoList.get(j).setCheckAttention(true);
					break;
				}
			}
		}
		
		return staffInfoList;
	}
	
	/**
	 * Same matching again, driven by the abnormal ID list and setting the attendance flag.
	 */
	private ListData<DataSubordinate> setAbnormalAttdAttentionStatus(ListData<DataSubordinate> staffInfoList){
		for (int i = 0; i < app.getAbnormalAttdStaffIDs().size(); i++) {
			for (int j = 0; j < staffInfoList.size(); j++) {
				if(staffInfoList.get(j).getId().equals(app.getAbnormalAttdStaffIDs().get(i))){
					staffInfoList.get(j).setAttdAttention(true);
					break;
				}
			}
		}
		
		return staffInfoList;
	}
	
	
	/**
	 * With a loaded list, only flagged staff are collected, so IDs that matched nobody are
	 * dropped. For example, app IDs [a, x] against a list that holds only a give [a] after query,
	 * but [a, x] before it.
	 */
	private JSONArray getNochekStaff() {
		JSONArray jArray = new JSONArray();
		if (staffInfoList != null) {
			for (int i = 0; i < staffInfoList.size(); i++) {
				if (staffInfoList.get(i).isUncheckAttention()) {
					jArray.put(staffInfoList.get(i).getId());
					CAMLog.v("respone", "weidaka atten"
							+ staffInfoList.get(i).getName());
				}
			}
		}else {
			ArrayList<String> uncheckStaffIDs=app.getUncheckStaffIDs();
			for (int i = 0; i < uncheckStaffIDs.size(); i++) {
				jArray.put(uncheckStaffIDs.get(i));
			}
		}
		return jArray;
	}

	/**
	 * Same rule as getNochekStaff, using the check flag or the app's check ID list.
	 */
	private JSONArray getChekStaff() {
		JSONArray jArray = new JSONArray();
		if (staffInfoList != null) {
			for (int i = 0; i < staffInfoList.size(); i++) {
				if (staffInfoList.get(i).isCheckAttention()) {
					jArray.put(staffInfoList.get(i).getId());
					CAMLog.v("respone", "daka atten"
							+ staffInfoList.get(i).getName());
				}
			}
		}else {
			ArrayList<String> checkStaffIDs=app.getCheckStaffIDs();
			for (int i = 0; i < checkStaffIDs.size(); i++) {
				jArray.put(checkStaffIDs.get(i));
			}
		}
		return jArray;
	}
	
	/**
	 * Same rule again, using the attendance flag or the abnormal ID list.
	 */
	private JSONArray getAbnormalStaff() {
		JSONArray jArray = new JSONArray();
		if (staffInfoList != null) {
			for (int i = 0; i < staffInfoList.size(); i++) {
				if (staffInfoList.get(i).isAttdAttention()) {
					jArray.put(staffInfoList.get(i).getId());
					CAMLog.v("respone", "yichang atten"
							+ staffInfoList.get(i).getName());
				}
			}
		}else {
			ArrayList<String> abnormalAttdStaffIDs=app.getAbnormalAttdStaffIDs();
			for (int i = 0; i < abnormalAttdStaffIDs.size(); i++) {
				jArray.put(abnormalAttdStaffIDs.get(i));
			}
		}
		return jArray;
	}

	
	/**
	 * Each call builds a new map with all three keys, each holding an array that may be empty.
	 */
	public HashMap<String,JSONArray> getPushSetStaffMap(){
		HashMap<String,JSONArray> map=new HashMap<String, JSONArray>();
				
		map.put(NOCHECK_STAFF_ARRAY, getNochekStaff());
		map.put(CHECK_STAFF_ARRAY, getChekStaff());
		map.put(ABNORMAL_ATTD_STAFF_ARRAY, getAbnormalStaff());
		
		return map;
	}
	
}
