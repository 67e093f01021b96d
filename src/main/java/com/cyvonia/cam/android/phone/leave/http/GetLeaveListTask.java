/*
 * Parses the server reply listing the user's own leave forms into DataLeave objects and sends them
 * to the Handler. Two side tables are built first. Proof types map to titles and are stored
 * app-wide through CAMApp. Leave explanations become a key set that supplies each form's type tip.
 * Each leavelist entry is then read field by field; an entry missing a required field is dropped.
 * The surviving list goes through sendMessageArrayList, which sets the hasmore flag.
 */
package com.cyvonia.cam.android.phone.leave.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.leave.model.DataLeave;
import com.cyvonia.cam.android.phone.leave.model.LeaveExtraInfo;
import com.cyvonia.cam.android.phone.leave.util.ConvertJsonUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 	查询本人请假单列表
 *
 */
public class GetLeaveListTask extends BaseAsyncTask {

	public GetLeaveListTask(Context context, Handler handler,HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> idMap) {
		super(context, handler, idMap);
	}

	public final static String JK_REASON = "reason";				//原因
	public final static String JK_START_TIME = "starttime";		//起始时间
	public final static String JK_FINISH_TIME = "finishtime";		//结束时间
	public final static String JK_REQ_TIME = "reqtime";			//申请时间
	public final static String JK_REJECT = "reject";				//驳回理由
	public final static String JK_HOURS = "hours_f";				//请假小时
	public final static String JK_DAYS_F = "days_f";				//请假天数
	public final static String JK_STATE = "state";					//请假状态
	public final static String JK_LEAVE_TYPE = "leavetype";		//假的类别
	public final static String JK_AUDIT_REPLY = "auditreply";		//审核说明
	public final static String JK_AUDITOR = "auditor";				//审核人
	
	public final static String	JK_PROVES = "proves";				//证明类别
	public final static String JK_PROVE_TITLE = "title";			//证明标题
	public final static String JK_PROVE_TYPE = "type";				//证明类型代号
	
	public final static String JK_TIME_CELL = "minunit";			//计算时间的最小单位
	public final static String JK_LEAVE_LIST = "leavelist";		//请假单列表
	public final static String JK_LEAVEID = "leaveid";				//请假单id
	
	/** 未审核 */
	public static final int LIST_TYPE_UNSAUDIT = 1;
	/** 已通过 */
	public static final int LIST_TYPE_PASS = 2;
	/** 已驳回 */
	public static final int LIST_TYPE_REJECT = 3;
	/** 全部 */
	public static final int LIST_TYPE_ALL = 0;

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Cancellation reports what=4 here, not the 9702 used by the other leave tasks.
		if (isCancelled()) {
			mHandler.sendEmptyMessage(4);
			return;
		}
		if (Helper.check(result)) {
			JSONArray leaveList = null;
			JSONArray provesList = null;
			JSONArray leaveexplainsList = null;
			// getJSONArray throws when leavelist is missing. Because it runs first, the two
			// optional arrays also stay null, and the JSON_PROTOCOL_ERROR branch below is taken.
			try {	
				leaveList = result.getJSONArray(JK_LEAVE_LIST);
				provesList = result.optJSONArray(JK_PROVES);
				leaveexplainsList = result.optJSONArray("leaveexplains");
			} catch (JSONException e) {
			}
			HashMap<String, String> leaveTypeTipMap = new HashMap<String, String>();
			// The app-wide tip map is replaced only when proves is present and non-empty, so an
			// absent or empty array leaves the stored map as it was.
			if (provesList != null && provesList.length() != 0) {
				leaveTypeTipMap = getTypeTipMap(provesList);
				CAMApp.getInstance().setLeaveTypePicTip(leaveTypeTipMap);
			}
			HashMap<String, String> leaveexplainsMap = new HashMap<String, String>();
			if(leaveexplainsList != null){
				String key;
				for (int i = 0; i < leaveexplainsList.length(); i++) {
					key = leaveexplainsList.optString(i);
					leaveexplainsMap.put(key, key);
				}
			}
			if (leaveList != null) {
				ArrayList<DataLeave> dataList = new ArrayList<DataLeave>();
				int len = leaveList.length();
				for (int i = 0; i < len; i++) {
					DataLeave data = new DataLeave();
					JSONObject oneObj;
					// The get calls for state, days_f, leavetype, reqtime and starttime throw when
					// a field is missing or unconvertible. The catch then drops the whole entry,
					// so dataList can be shorter than leaveList. Every opt call falls back to a
					// default instead.
					try {
						oneObj = (JSONObject) leaveList.get(i);
						
						// Set from key presence alone; the nested object is parsed further down
						// only when it is a JSONObject.
						data.setResumeWork(oneObj.has("resumework"));
						//deal the vars
						{
							data.setState(oneObj.getInt(JK_STATE));
							data.setApplyStaffid(oneObj.optString("applicant"));
							data.setApplyStaffName(oneObj.optString("applicantname"));
							data.setStaffid(oneObj.optString("staffid"));
							data.setStaffname(oneObj.optString("staffname"));
							data.setCell(oneObj.optInt(JK_TIME_CELL));
							data.setDays(oneObj.getDouble(JK_DAYS_F));
							data.setRead(oneObj.optBoolean("hasread",true));
							CAMLog.v("reddot", "doqueryleavelist isread="+data.isRead());
							data.setFinishTime(oneObj.optLong(JK_FINISH_TIME));
							// optDouble returns NaN when hours_f is absent, so hours becomes NaN
							// rather than 0.
							data.setHours((float) Double.valueOf(oneObj.optDouble(JK_HOURS)).floatValue());
							data.setLeaveType(oneObj.getString(JK_LEAVE_TYPE));
							data.setTypeTip((String) leaveexplainsMap.get(data.getLeaveType()));
							data.setReason(oneObj.optString(JK_REASON));
							data.setReply(oneObj.optString(JK_AUDIT_REPLY));
							data.setReqTime(oneObj.getLong(JK_REQ_TIME));
							data.setStartTime(oneObj.getLong(JK_START_TIME));
							data.setLeaveid(oneObj.optString(JK_LEAVEID));
							data.setRejectReson(oneObj.optString(JK_REJECT)); // 驳回理由
							data.setAuditor(oneObj.optString(JK_AUDITOR));
							data.setCanAudit(oneObj.optBoolean("canaudit",true));
							data.setCreateTime(oneObj.optLong("createtime", 0)); // 创建时间
							//for picList
							data.setPicInfos(getPicList(getPicArrayFromObj(oneObj)));
							//for policy
							data.policy = oneObj.optString("policy");
							//for nextAuditors
							data.setNextAuditors(GetAttdsCCsUtil.getCCList(oneObj.optJSONArray("nextauditors")));
							//for approved list
							data.setApproveds(ConvertJsonUtil.getApproveds(oneObj.optJSONArray("approved")));
							//for ccs
							data.setCcList(GetAttdsCCsUtil.getCCList((JSONArray) oneObj.optJSONArray("ccs")));
							//for resumework
							JSONObject resumeWorkJs = oneObj.optJSONObject("resumework");
							if (resumeWorkJs != null) {
								data.setOldFinishTime(resumeWorkJs.optLong("finishtime"));
								// optInt truncates a fractional value, e.g. days 1.5 becomes 1. At
								// the next line a missing hours value gives NaN, as above.
								data.setOldTotaldays(resumeWorkJs.optInt("days"));
								data.setOldTotalHours((float) Double.valueOf((resumeWorkJs.optDouble("hours"))).floatValue());
								data.setOldReason(resumeWorkJs.optString("reason"));
								data.routeOldDays = resumeWorkJs.optDouble("routedays", 0);
								data.routeOldHours = resumeWorkJs.optDouble("routehours", 0);
							}
							//for actionList
							JSONArray actionListArr = oneObj.optJSONArray("actionlist");
							// actionBeans is assigned only for a non-empty array; otherwise it
							// keeps the DataLeave default.
							if (actionListArr != null && actionListArr.length() > 0) {
								data.actionBeans = ConvertJsonUtil.getActions(actionListArr);
							}
							data.iscanback = oneObj.optBoolean("iscanback");
							data.isspreadtrack = oneObj.optBoolean("isspreadtrack");
							data.houreditenable = oneObj.optBoolean("houreditenable");
							data.routedays = oneObj.optDouble("routedays", 0);
							data.routehours = oneObj.optDouble("routehours", 0);

							//for replaceman
							data.replaceMan = oneObj.optString("replaceman");
							data.birthdate = oneObj.optLong("birthdate");
							data.leaveSubType = oneObj.optString("subtype");
							data.hasResume = oneObj.optBoolean("hasResumeWork");
							//for extraList
							ArrayList<LeaveExtraInfo> extraInfos = new ArrayList<LeaveExtraInfo>();
							// Non-object elements of extralist are skipped. leaveExtraInfos is
							// always a list, possibly empty.
							JSONArray extraArray = oneObj.optJSONArray("extralist");
							if(extraArray!=null){
								for (int j = 0; j < extraArray.length(); j++) {
									JSONObject tmpObj = extraArray.optJSONObject(j);
									if(tmpObj!=null){
										LeaveExtraInfo leaveExtraInfo = new LeaveExtraInfo();
										leaveExtraInfo.title = tmpObj.optString("title");
										leaveExtraInfo.value = tmpObj.optString("value");
										extraInfos.add(leaveExtraInfo);
									}
								}
							}
							data.leaveExtraInfos = extraInfos;
							//for actualstarttime
							data.actualStartTime = oneObj.optLong("actualstarttime");
						}
						dataList.add(data);
					}catch (JSONException e) {
					}
				}
				// An empty dataList is still sent as a success message.
				sendMessageArrayList(dataList);
			} else {
				mHandler.sendEmptyMessage(JSON_PROTOCOL_ERROR);
			}
		} else {
			mHandler.sendMessage(createLogicErrorMsg(result));
		}
	}

	private void sendMessageArrayList(ArrayList<DataLeave> argsVal) {
		boolean haveNext = false;
		// When more than 20 entries arrive, only the element at index 20 is removed and hasmore
		// becomes true. With 21 entries, for example, 20 are delivered.
		if (argsVal.size() > 20) {
			argsVal.remove(20);
			haveNext = true;
		}
		if (mHandler != null) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = argsVal;
			Bundle bundle = new Bundle();
			bundle.putBoolean("hasmore", haveNext);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}
	
	private JSONArray getPicArrayFromObj(JSONObject oneObj) {
		JSONArray picArray = null;
		picArray = oneObj.optJSONArray("picinfos");
		return picArray;
	}

	/**
	 * Each element must be a JSONObject. A missing uploadtime gives 0, and a missing picname or
	 * fileid gives an empty string.
	 */
	private ArrayList<PicInfo> getPicList(JSONArray picInfos) {
		ArrayList<PicInfo> picList = new ArrayList<PicInfo>();
		if (picInfos != null) {
			for (int i = 0; i < picInfos.length(); i++) {
				try {
					PicInfo tempPic = new PicInfo();
					tempPic.setUploadTime(((JSONObject) picInfos.get(i)).optLong("uploadtime"));
					tempPic.setPicName(((JSONObject) picInfos.get(i)).optString("picname"));
					tempPic.setFileId(((JSONObject) picInfos.get(i)).optString("fileid"));
					picList.add(tempPic);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return picList;
	}
	
	private HashMap<String, String> getTypeTipMap(JSONArray provesList) {
		HashMap<String, String> tipMap = new HashMap<String, String>();
		for (int i = 0; i < provesList.length(); i++) {
			try {
				// A repeated proof type keeps the title of the later entry. An entry without a
				// type is stored under the empty-string key.
				tipMap.put(((JSONObject) provesList.get(i)).optString(JK_PROVE_TYPE), ((JSONObject) provesList.get(i)).optString(JK_PROVE_TITLE));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return tipMap;
	}
}
