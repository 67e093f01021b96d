/*
 * Turns an attendance-audit query response into a list of DataAttend4Aud records plus a list of
 * audit result types, and hands them to an AtdAudListener. When the base task delivers its
 * JSONObject to onPostExecute, a cancelled task only gets onBind. A response that passes
 * Helper.check is parsed by getAuditType and getAtdAuditList, and the results go to sucess. A
 * response that fails Helper.check goes to fail with Helper.getErrReason. Any exception raised
 * while parsing, or inside sucess itself, is caught and reported through fail with a fixed
 * message.
 */
package com.cyvonia.cam.android.phone.attend.managerlist;

import android.content.Context;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.project.bean.ProjectWork;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoqueryAtdAud4List extends BaseAsyncTask {

	private Context mContext;
	private AtdAudListener listener;
	/**
	 * Response key for the per-record array read by getAtdAuditList.
	 */
	public static final String JK_AUDIT_LIST = "atdauditlist";

	/**
	 * onBind is called on cancellation, sucess with both parsed lists, and fail with a message
	 * text.
	 */
	public interface AtdAudListener {
		void sucess(ArrayList<DataAttend4Aud> result,
				ArrayList<Map<String, Object>> list);

		void fail(String msg);

		void onBind();
	}

	public DoqueryAtdAud4List(Context context, AtdAudListener listener) {
		super(context, null, null);
		this.mContext = context;
		this.listener = listener;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);

		// Cancellation is checked first, so a cancelled task never parses the result.
		if (isCancelled()) {
			listener.onBind();
		} else if (Helper.check(result)) {
			// Both parsers run before the listener is called, so a required key missing in any
			// record rejects the whole response and no partial list is delivered.
			try {
				ArrayList<Map<String, Object>> list = getAuditType(result);
				ArrayList<DataAttend4Aud> atdAudList = getAtdAuditList(result);
				listener.sucess(atdAudList, list);
			} catch (Exception e) {
				CAMLog.v("exception", e.getMessage());
				listener.fail("服务器数据异常");
			}
		} else {
			listener.fail(Helper.getErrReason(result));
		}
	}

	/**
	 * 解析出审核结果内容
	 * 
	 * @param json
	 * @return list
	 * @throws JSONException
	 */
	private ArrayList<Map<String, Object>> getAuditType(JSONObject json)
			throws JSONException {
		// getJSONArray throws when "resulttypelist" is absent, which ends in the catch in
		// onPostExecute; each entry becomes a map with keys "title" and "des", and optString
		// yields "" for a missing field.
		JSONArray array = json.getJSONArray("resulttypelist");
		JSONObject obj;
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		for (int i = 0; i < array.length(); i++) {
			obj = array.optJSONObject(i);
			map = new HashMap<String, Object>();
			map.put("title", obj.optString("name"));
			map.put("des", obj.optString("des"));
			list.add(map);
		}
		return list;
	}

	/**
	 * 解析出审核列表
	 * 
	 * @param json
	 * @return list
	 * @throws JSONException
	 */
	private ArrayList<DataAttend4Aud> getAtdAuditList(JSONObject json)
			throws JSONException {
		// getJSONArray throws rather than returning null when the key is missing or not an array.
		JSONArray array = json.getJSONArray(JK_AUDIT_LIST);
		ArrayList<DataAttend4Aud> list = new ArrayList<DataAttend4Aud>();
		if (array != null) {
			JSONObject atdAud;
			DataAttend4Aud data;

			for (int i = 0; i < array.length(); i++) {
				data = new DataAttend4Aud();
				atdAud = array.getJSONObject(i);
				// canaudit defaults to true when absent, while optDouble leaves accuracy as NaN
				// when absent.
				data.setCanaudit(atdAud.optBoolean("canaudit",true));
				data.setAccuracy(atdAud.optDouble("accuracy"));
				// Fields read with getString or getBoolean are required: atdresult, unaudited,
				// audresult, deptname, attendanceid, staffname, staffid and turnname; any one
				// missing aborts the whole list.
				data.setAtdresult(atdAud.getString("atdresult"));
				// The audit flag is stored as the inverse of the response's "unaudited" value.
				data.setAudit(!atdAud.getBoolean("unaudited"));
				data.setAudresult(atdAud.getString("audresult"));
				data.setCheckTime(atdAud.optLong("checktime",0));
				// checktime falls back to 0 and checktype to -1 when absent.
				data.setChecktype(atdAud.optInt("checktype", -1));
				data.setDept(atdAud.getString("deptname"));
				data.setDate(atdAud.optLong("date"));
				data.setId(atdAud.getString("attendanceid"));
				data.setName(atdAud.getString("staffname"));
				data.visitcount = atdAud.optInt("visitcount");
				// 审核人列表
				JSONArray auditJsonArray = atdAud.optJSONArray("staffidlist");
				// Auditor ids are looked up in the current tenant's staff map; empty ids and
				// unknown ids are dropped, and leaveAuditor stays unset when the array is missing
				// or empty.
				if (auditJsonArray != null && auditJsonArray.length() > 0) {
					ArrayList<Staff> auditArr = new ArrayList<Staff>();
					for (int k = 0; k < auditJsonArray.length(); k++) {
						String auditId = auditJsonArray.optString(k);
						if (!StringUtil.isEmpty(auditId)) {
							Staff auditStaff = CAMApp.getInstance()
									.getStaffMap(
											CAMApp.getInstance().getTenant(),
											false).get(auditId);
							if (auditStaff != null) {
								auditArr.add(auditStaff);
							}
						}
					}
					data.setLeaveAuditor(auditArr);
				}
				data.setUnallowed(atdAud.optString("isauditmemo"));
				data.setUnallowed2(atdAud.optString("isaudittoast"));
				//审核请假列表
				JSONArray idListJson = atdAud.optJSONArray("leaveidlist");
				// The leave id list is set only when non-empty; entries are copied as strings,
				// empty ones included.
				if(idListJson != null && idListJson.length() > 0){
					ArrayList<String> idList = new ArrayList<String>();
					for(int k = 0;k < idListJson.length(); k++){
						idList.add(idListJson.optString(k));
					}
					data.setLeaveIdList(idList);
				}

				// Coordinates default to 0.0 when absent.
				data.setLat(atdAud.optDouble("lat", 0.0));
				data.setLng(atdAud.optDouble("lng", 0.0));
				// The fallback applies only when the key is missing, so an empty string is checked
				// separately; missing, "" and "无" all end up stored as "无".
				String location = atdAud.optString("location", "无");
				if (location == null || location.equals("")
						|| location.equals("无")) {
					data.setLocation("无");
				} else {
					data.setLocation(location);
				}
				data.setStaffMemo(atdAud.optString("memo", "无"));
				data.setMark(atdAud.optString("mark"));
				data.setStaffId(atdAud.getString("staffid"));
				data.setTurnname(atdAud.getString("turnname"));
				data.setFacepicid(atdAud.optString("facepicid", ""));
				data.setMemoUpdate(atdAud.optBoolean("ismemoupdate", false));
				data.setAuditor(atdAud.optString("auditor", ""));
				// A missing audittime gives optLong 0, so the formatted time is the epoch in the
				// device zone, e.g. "1970-01-01 08:00" at UTC+8.
				Date audD = new Date(atdAud.optLong("audittime"));

				data.setAuditStatus(getAuditStatusString(atdAud
						.optString("audstatus")));
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				data.setAudittime(sdf.format(audD));
				JSONArray workPlanArray = atdAud.optJSONArray("worklist");
				// Each work entry becomes a ProjectWork holding a Project with only its name;
				// hours go through double-to-string, so 2 becomes "2.0" and a missing value
				// becomes "NaN".
				if(workPlanArray != null){
					ArrayList<ProjectWork> workList = new ArrayList<ProjectWork>();
					for(int j = 0;j < workPlanArray.length();j++){
						ProjectWork workPlan = new ProjectWork();
						Project project = new Project();
						JSONObject workPlanObject = workPlanArray.optJSONObject(j);
						project.setName(workPlanObject.optString("projectname"));
						workPlan.setProject(project);
						workPlan.setHours(workPlanObject.optDouble("hours")+"");
						workPlan.setState(workPlanObject.optInt("state"));
						workList.add(workPlan);
					}
					data.setProjWorkList(workList);
				}

				list.add(data);
			}
		} else {
			throw new JSONException("query atdauditlist jsonexception");
		}
		return list;
	}

	/**
	 * Relabels the two status values "未审核" and "已审核", passes any other text through unchanged, and
	 * returns "" when StringUtil.isEmpty is true.
	 */
	public String getAuditStatusString(String audStatus){
		if (!StringUtil.isEmpty(audStatus)) {
			if (audStatus.equals("未审核")) {
				return "未核对";
			} else if (audStatus.equals("已审核")) {
				return "已核对";
			} else {
				return audStatus;
			}
		} else {
			return "";
		}
	}

}
