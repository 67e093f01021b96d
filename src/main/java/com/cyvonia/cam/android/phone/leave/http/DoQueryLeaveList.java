/*
 * Turns a leave-list response into a list of DataLeave objects and posts it to the caller's
 * Handler. onPostExecute first reads the optional proof-type and explanation arrays. It stores the
 * proof tips in the app-wide CAMApp instance and builds an explanation lookup, then converts each
 * entry of the required leave array. The finished list goes out through sendMessageArrayList with
 * what 0 and the requested list type in arg1, so one Handler can tell replies for different list
 * types apart. A cancelled task sends 9702, a missing leave array sends JSON_PROTOCOL_ERROR, and a
 * result that Helper.check rejects goes through createLogicErrorMsg.
 */
package com.cyvonia.cam.android.phone.leave.http;

import android.content.Context;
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
 * 请求 假期列表
 */
public class DoQueryLeaveList extends BaseAsyncTask {

	public static final String JK_HOURS = "hours_f";

	public static final String JK_LEAVE_LIST = "leavelist";
	public static final String JK_PROVES = "proves";

	public static final String JK_PROVE_TITLE = "title";
	public static final String JK_PROVE_TYPE = "type";

	// 0:全部 1:待审核 2:已批准 3:已驳回
	public static final int LIST_TYPE_ALL = 0;
	public static final int LIST_TYPE_PASS = 2;
	public static final int LIST_TYPE_REJECT = 3;
	public static final int LIST_TYPE_UNSAUDIT = 1;

	public static final String JK_AUDITOR = "auditor";
	public static final String JK_AUDIT_REPLY = "auditreply";
	public static final String JK_DAYS_F = "days_f";
	public static final String JK_FINISH_TIME = "finishtime";
	public static final String JK_LEAVEID = "leaveid";
	public static final String JK_LEAVE_TYPE = "leavetype";
	public static final String JK_REASON = "reason";
	public static final String JK_REJECT = "reject";
	public static final String JK_REQ_TIME = "reqtime";
	public static final String JK_START_TIME = "starttime";
	public static final String JK_STATE = "state";
	public static final String JK_TIME_CELL = "minunit";

	/**
	 * Echoed back in arg1 of the success message; it starts as LIST_TYPE_ALL, but the constructor
	 * always overwrites it.
	 */
	private int queryType = LIST_TYPE_ALL;

	/**
	 * _type is expected to be one of the LIST_TYPE_* values; it is not checked here and only
	 * travels back in arg1.
	 */
	public DoQueryLeaveList(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks,
			int code, int _type) {
		super(context, handler, tasks);
		queryType = _type;

	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// A cancelled task still notifies the Handler with 9702, whereas DoQueryLeaveWait and
		// DoResumeWork return without sending anything.
		if (isCancelled()) {
			this.mHandler.sendEmptyMessage(9702);
			return;
		}
		Message msg;
		if (Helper.check(result)) {
			CAMLog.v("reddot", "doqueryleavelist result=" + result.toString());
			JSONArray list = null;
			JSONArray prove = null;
			JSONArray explains = null;
			HashMap<String, String> explainMap = new HashMap<String, String>();
			try {
				// The leave array is read first and with the throwing getter, so if it is missing
				// the exception also skips the two optional reads. All three stay null, which
				// leads to JSON_PROTOCOL_ERROR below.
				list = result.getJSONArray(JK_LEAVE_LIST);
				prove = result.optJSONArray(JK_PROVES);

				explains = result.optJSONArray("leaveexplains");

			} catch (JSONException e1) {
			}
			// The tips are passed to CAMApp only when the proof array has entries; an absent or
			// empty array means the setter is not called at all.
			if (prove != null && prove.length() != 0) {
				HashMap<String, String> tipMap = getTypeTipMap(prove);
				CAMApp.getInstance().setLeaveTypePicTip(tipMap);
			}
			// Each explanation string maps to itself, so the map acts as a set. A leave type
			// listed here gets its own name as typeTip and any other type gets null; e.g.
			// leaveexplains ["年假"] with leavetype "年假" gives typeTip "年假".
			if (explains != null) {
				for (int i = 0; i < explains.length(); i++) {
					String explain = explains.optString(i);
					explainMap.put(explain, explain);
				}

			}

			if (list != null) {
				DataLeave leave = null;

				JSONObject object = null;
				JSONObject obj = null;
				ArrayList<DataLeave> leavelist = new ArrayList<DataLeave>();
				int i = 0;
				int size = list.length();
				while (i < size) {
					leave = new DataLeave();
					// state, leavetype, reqtime and starttime are read with throwing getters. If
					// any is missing or of the wrong type, the catch below drops just that entry
					// and the loop moves on, so the result can be shorter than the array.
					try {
						object = (JSONObject) list.get(i);
						// True whenever the key exists, whatever its value; the nested fields are
						// copied further down only when it is an object.
						leave.setResumeWork(object.has("resumework"));
						leave.setState(object.getInt(JK_STATE));
						leave.setApplyStaffid(object.optString("applicant"));
						leave.setApplyStaffName(object
								.optString("applicantname"));
						leave.setStaffid(object.optString("staffid"));
						leave.setStaffname(object.optString("staffname"));
						leave.setCell(object.optInt(JK_TIME_CELL));
						leave.setDays(object.optDouble(JK_DAYS_F));
						// hasread and canaudit default to true when absent, so a missing flag
						// marks the leave as read and auditable.
						leave.setRead(object.optBoolean("hasread", true));
						CAMLog.v("reddot", "doqueryleavelist isread="
								+ leave.isRead());
						leave.setFinishTime(object.optLong(JK_FINISH_TIME));
						// optDouble without a default gives NaN for a missing key, and the float
						// conversion keeps it NaN; days_f above behaves the same way.
						leave.setHours(Double.valueOf(
								object.optDouble(JK_HOURS)).floatValue());
						leave.setLeaveType(object.getString(JK_LEAVE_TYPE));

						leave.setTypeTip(explainMap.get(leave.getLeaveType()));

						leave.setReason(object.optString(JK_REASON));
						leave.setReply(object.optString(JK_AUDIT_REPLY));
						leave.setReqTime(object.getLong(JK_REQ_TIME));
						leave.setStartTime(object.getLong(JK_START_TIME));
						leave.setLeaveid(object.optString(JK_LEAVEID));
						leave.setRejectReson(object.optString(JK_REJECT));
						leave.setAuditor(object.optString(JK_AUDITOR));
						leave.setCanAudit(object.optBoolean("canaudit", true));
						leave.setCreateTime(object.optLong("createtime", 0));
						leave.setPicInfos(getPicList(getPicArrayFromObj(object)));
						leave.setNextAuditors(GetAttdsCCsUtil.getCCList(object.optJSONArray("nextauditors")));
						leave.setApproveds(ConvertJsonUtil.getApproveds(object.optJSONArray("approved")));
						leave.setCcList(GetAttdsCCsUtil.getCCList(object.optJSONArray("ccs")));

						// Holds the values from before the resume-work change. Here routedays and
						// routehours default to 0, but a missing hours becomes NaN.
						obj = object.optJSONObject("resumework");
						if (obj != null) {
							leave.setOldFinishTime(obj
									.optLong(JK_FINISH_TIME));
							leave.setOldTotaldays(obj.optInt("days"));
							leave.setOldTotalHours(Double.valueOf(
									obj.optDouble("hours")).floatValue());
							leave.setOldReason(obj.optString(JK_REASON));
							leave.routeOldDays = obj.optDouble("routedays", 0);
							leave.routeOldHours = obj.optDouble("routehours", 0);
						}

						leave.iscanback = object.optBoolean("iscanback");

						leave.policy = object.optString("policy");
						leave.isspreadtrack=object.optBoolean("isspreadtrack");

						leave.actionBeans = ConvertJsonUtil.getActions(object
								.optJSONArray("actionlist"));

						leave.houreditenable=object.optBoolean("houreditenable");
						leave.routedays = object.optDouble("routedays", 0);
						leave.routehours = object.optDouble("routehours", 0);

						leave.replaceMan = object.optString("replaceman");
						leave.birthdate = object.optLong("birthdate");

						leave.leaveSubType=object.optString("subtype");

						leave.hasResume = object.optBoolean("hasResumeWork");


						// Entries that are not objects are skipped, and a missing title or value
						// becomes an empty string. An absent extralist gives an empty list, never
						// null.
						ArrayList<LeaveExtraInfo> infoList=new ArrayList<>();
						JSONArray array=object.optJSONArray("extralist");
						if(array!=null){
							for(int j=0;j<array.length();j++){
								obj=array.optJSONObject(j);
								if(obj!=null){
									LeaveExtraInfo data=new LeaveExtraInfo();
									data.title=obj.optString("title");
									data.value=obj.optString("value");
									infoList.add(data);
								}

							}
						}
						leave.leaveExtraInfos=infoList;

						leave.actualStartTime=object.optLong("actualstarttime");

						// Reached only when no JSONException occurred for this entry.
						leavelist.add(leave);
					} catch (JSONException e) {
					}

					i++;
				}
				// An empty array, or one in which every entry failed, still sends a success
				// message carrying an empty list.
				sendMessageArrayList(leavelist);
			} else {
				mHandler.sendEmptyMessage(JSON_PROTOCOL_ERROR);
			}
		} else {
			msg = createLogicErrorMsg(result);
			mHandler.sendMessage(msg);
		}
	}

	private void sendMessageArrayList(ArrayList<DataLeave> leavelist) {
		Message msg = new Message();
		msg.obj = leavelist;
		msg.what = 0;
		msg.arg1 = queryType;
		mHandler.sendMessage(msg);
	}

	private JSONArray getPicArrayFromObj(JSONObject obj) {
		JSONArray picArray = obj.optJSONArray("picinfos");
		return picArray;

	}

	/**
	 * 根据JSONArray生成ArrayList<PicInfo>
	 */
	private ArrayList<PicInfo> getPicList(JSONArray picArray) {
		// Always returns a non-null list, and a null array yields an empty one. Each picture's
		// time, name and file id come from uploadtime, picname and fileid, defaulting to 0 or an
		// empty string.
		ArrayList<PicInfo> picList = new ArrayList<PicInfo>();
		if (picArray != null) {
			for (int j = 0; j < picArray.length(); j++) {
				try {
					PicInfo picInfo = new PicInfo();
					picInfo.setUploadTime(((JSONObject) picArray.get(j))
							.optLong("uploadtime"));
					picInfo.setPicName(((JSONObject) picArray.get(j))
							.optString("picname"));
					picInfo.setFileId(((JSONObject) picArray.get(j))
							.optString("fileid"));
					picList.add(picInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return picList;
	}

	/**
	 * Maps each proof type to its title. When a type appears twice, the later entry wins, and an
	 * entry that fails to read is logged and skipped.
	 */
	private HashMap<String, String> getTypeTipMap(JSONArray prove) {
		HashMap<String, String> tipMap = new HashMap<String, String>();
		int j = 0;
		while (j < prove.length()) {
			try {
				tipMap.put(((JSONObject) prove.get(j)).optString(JK_PROVE_TYPE),
						((JSONObject) prove.get(j)).optString(JK_PROVE_TITLE));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			j++;
		}
		return tipMap;
	}

}
