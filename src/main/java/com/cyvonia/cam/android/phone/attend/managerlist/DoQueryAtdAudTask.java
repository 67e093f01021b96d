/*
 * Handles the server reply for the attendance audit list and hands the parsed data to a
 * caller-supplied Handler. onPostExecute validates the reply with Helper.check. It then parses
 * "resulttypelist" into title/description maps and "atdauditlist" into DataAttend4Aud rows, and
 * posts both lists as serializable bundle extras in a what=0 message. A rejected reply posts
 * what=1 with an "errreason" string. A parse failure also posts what=1, but with no data bundle.
 * getAuditStatusString rewrites the server's status key before it is stored on each row.
 */
package com.cyvonia.cam.android.phone.attend.managerlist;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.project.bean.ProjectWork;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoQueryAtdAudTask extends BaseAsyncTask {


	private Context mContext;
	public static final String MK_TITLE = "title";
	public static final String JK_AUDIT_LIST = "atdauditlist";
	private Handler mHandler;

	/**
	 * The base class gets null for its handler and request map; results go only to the handler
	 * kept here.
	 */
	public DoQueryAtdAudTask(Context mContext, Handler mHandler) {
		super(mContext, null, null);
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// A cancelled task posts no message at all, so the receiver gets no callback.
		if (isCancelled())
			return;

		boolean checkResult = Helper.check(result);
		if (checkResult) {
			try {
				// If either parse throws, neither list is delivered and the catch below sends
				// what=1.
				ArrayList<Map<String, Object>> resultTypeList = getAuditType(result);
				ArrayList<DataAttend4Aud> datalist = getAtdAuditList(result);
				
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putSerializable(JK_AUDIT_LIST, datalist);
				b.putSerializable("atdresultlist", resultTypeList);
				
				msg.what = 0;
				msg.setData(b);
				mHandler.sendMessage(msg);
			}catch (Exception e) {
				CAMLog.v("exception", e.getMessage());
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		}else {
			Message msg = new Message();
			msg.what = 1;
			Bundle b = new Bundle();
			b.putString("errreason", Helper.getErrReason(result));
			msg.setData(b);
			
			mHandler.sendMessage(msg);
		}

	}
		
	/**
	 * Throws when "resulttypelist" is missing. Each map carries the entry's "name" under MK_TITLE
	 * and its "des" under "des".
	 */
	private ArrayList<Map<String, Object>> getAuditType(JSONObject result) throws JSONException {
		JSONArray atdAuditArray = result.getJSONArray("resulttypelist");
		ArrayList<Map<String, Object>> aListATDAuditat = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < atdAuditArray.length(); i++) {
			JSONObject item = atdAuditArray.optJSONObject(i);

			Map<String, Object> map = new HashMap<String, Object>();
			map.put(MK_TITLE, item.optString("name"));
			map.put("des", item.optString("des"));

			aListATDAuditat.add(map);
		}
		
		return aListATDAuditat;
	}
		
	private ArrayList<DataAttend4Aud> getAtdAuditList(JSONObject result) throws JSONException {
		JSONArray atdAuditArray = result.getJSONArray(JK_AUDIT_LIST);
		JSONObject item;
		
		ArrayList<DataAttend4Aud> aListATDAuditat = new ArrayList<DataAttend4Aud>();
		if (atdAuditArray == null) {
			throw new JSONException("query atdauditlist jsonexception");
		}
		for (int i = 0; i < atdAuditArray.length(); i++) {
			DataAttend4Aud item4Aud= new DataAttend4Aud();
			item = atdAuditArray.getJSONObject(i);
			// Keys read with getString/getBoolean (atdresult, unaudited, audresult, deptname,
			// attendanceid, staffname, staffid, turnname) are required, and a missing one aborts
			// the whole list. The opt keys fall back to defaults.
			item4Aud.setCanaudit(item.optBoolean("canaudit", true));
			item4Aud.setAccuracy(item.optDouble("accuracy"));
			item4Aud.setAtdresult(item.getString("atdresult"));
			// The server reports the inverse flag, so "unaudited": false marks the row as audited.
			item4Aud.setAudit(!item.getBoolean("unaudited"));
			item4Aud.setAudresult(item.getString("audresult"));
			item4Aud.setCheckTime(item.optLong("checktime", 0));
			item4Aud.setChecktype(item.optInt("checktype", -1));
			item4Aud.setDept(item.getString("deptname"));
			item4Aud.setDate(item.optLong("date"));
			item4Aud.setId(item.getString("attendanceid"));
			item4Aud.setName(item.getString("staffname"));
			item4Aud.visitcount = item.optInt("visitcount");

			// Staff ids are resolved against the current tenant's staff map; empty ids and ids not
			// found there are dropped, so the list can end up empty but is left null when the
			// array is absent or empty.
			JSONArray staffidArray = item.optJSONArray("staffidlist");
			if (null != staffidArray
					&& 0 < staffidArray.length()) {
				Staff staff = null;
				ArrayList<Staff> staffList = new ArrayList<Staff>();
				for (int j = 0; j < staffidArray.length(); j++) {
					String staffId = staffidArray.optString(j);
					if (!StringUtil.isEmpty(staffId)) {
						staff = CAMApp.getInstance().getStaffMap(
								CAMApp.getInstance().getTenant(), false).get(staffId);
						if (null != staff) {
							staffList.add(staff);
						}
					}
				}
				item4Aud.setLeaveAuditor(staffList);
			}
			// 是否可审核的备注
			item4Aud.setUnallowed(item.optString("isauditmemo"));
			item4Aud.setUnallowed2(item.optString("isaudittoast"));
			// Unlike staff ids, leave ids are copied without filtering empty strings.
			JSONArray leaveIdArray = item.optJSONArray("leaveidlist");
			if (null != leaveIdArray
					&& 0 < leaveIdArray.length()) {
				ArrayList<String> leaveIdList = new ArrayList<String>();
				String leaveId;
				for (int j = 0; j < leaveIdArray.length(); j++) {
					leaveId = leaveIdArray.optString(j);
					leaveIdList.add(leaveId);
				}
				item4Aud.setLeaveIdList(leaveIdList);
			}
			// Missing coordinates become 0 here, not the model's -10000 default.
			item4Aud.setLat(item.optDouble("lat", 0));
			item4Aud.setLng(item.optDouble("lng", 0));
			String loc = item.optString("location", "无");
			// Normalises a blank location to the same placeholder that the model uses by default.
			if (loc == null || loc.equals("") || loc.equals("无")) {
				item4Aud.setLocation("无");
			} else {
				item4Aud.setLocation(loc);
			}
			item4Aud.setStaffMemo(item.optString("memo", ""));
			item4Aud.setMark(item.optString("mark"));
			item4Aud.setStaffId(item.getString("staffid"));
			item4Aud.setTurnname(item.getString("turnname"));
			item4Aud.setFacepicid(item.optString("facepicid", ""));
			item4Aud.setMemoUpdate(item.optBoolean("ismemoupdate", false));
			item4Aud.setAuditor(item.optString("auditor", ""));

			// A missing "audittime" becomes 0, so audittime always holds a formatted string, here
			// the epoch start in the device's time zone, never an empty one.
			Date date = new Date(item.optLong("audittime"));
			// A non-empty mapped status later overrides the label that DataAttend4Aud.getAuditStr
			// would compute.
			item4Aud.setAuditStatus(getAuditStatusString(item
					.optString("audstatus")));
			item4Aud.setAudittime(new SimpleDateFormat("yyyy-MM-dd HH:mm")
					.format(date));

			// The loop reuses the item variable for each work entry, so every read of the
			// attendance record itself has to happen before this block.
			JSONArray proArr = item.optJSONArray("worklist");
			if (null != proArr) {
				ProjectWork proWork;
				Project project;
				ArrayList<ProjectWork> proWorkList = new ArrayList<ProjectWork>();
				for (int j = 0; j < proArr.length(); j++) {
					proWork = new ProjectWork();
					project = new Project();
					item = proArr.optJSONObject(j);
					project.setName(item.optString("projectname"));
					proWork.setProject(project);
					// Hours are stored as text from a double: 8 becomes "8.0", and a missing value
					// becomes "NaN".
					proWork.setHours(""
							+ item.optDouble("hours"));
					proWork.setState(item.optInt("state"));
					proWorkList.add(proWork);
				}
				item4Aud.setProjWorkList(proWorkList);
			}

			aListATDAuditat.add(item4Aud);
		}
		
		return aListATDAuditat;
	}
	
	public interface AtdAudListener {
		public void onBind();
		public void sucess(ArrayList<DataAttend4Aud> datalist, ArrayList<Map<String, Object>> resultTypeList) ;
		public void fail(String msg);
			
	}

	/**
	 * Turns strUndit and strAudited into the matching "checked" wording, passes any other
	 * non-empty key through unchanged, and turns null or empty into "".
	 */
	public String getAuditStatusString(String statusKey) {
		if (!StringUtil.isEmpty(statusKey)) {
			if (statusKey.equals(DataAttend4Aud.strUndit)) {
				return "未核对";
			} else if (statusKey.equals(DataAttend4Aud.strAudited)) {
				return "已核对";
			} else {
				return statusKey;
			}
		}
		return "";
	}
}
