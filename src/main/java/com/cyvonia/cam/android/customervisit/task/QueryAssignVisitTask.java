/*
 * Queries assigned visits from the server and delivers them to a Handler. There are two entry
 * points: a page by offset and limit, or a query filtered by the optional fields set through the
 * setters. Those setters must be called before query(), which reads the fields when it builds the
 * body. Each object in "appointlist" becomes an AssignVisitBean with location, staff id lists and
 * visit ids. The result is sent with what 0 in a map holding "list" and "hasmore". A failed check
 * sends what 1 with the server's error text.
 */
package com.cyvonia.cam.android.customervisit.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.customervisit.bean.AssignVisitBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryAssignVisitTask extends BaseAsyncTask {
	private String customerId;
	private String staffId;
	private long startTime;
	private long endTime;
	/**
	 * -1 means no state filter; any other value, including 0, is sent as "state".
	 */
	private int state = -1;

	public QueryAssignVisitTask(Context context, Handler mHandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> currTaskClazz) {
		super(context, mHandler, currTaskClazz);
		this.mHandler = mHandler;
	}

	/**
	 * The paged form sends only limit and offset and ignores the filter fields. Any exception
	 * while building the request is swallowed, and in that case execute is never reached, so the
	 * Handler gets no message.
	 */
	public void query(int offset, int limit) {
		HttpPost httpPost = new HttpPost(
				CAMApp.getInstance().getRequestUrl()
						.req(RequestURL.Path.QueryAssignVisit));
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("limit", limit);
			jsonObj.put("offset", offset);

			StringEntity jsonEntity = new StringEntity(jsonObj.toString(),
					"utf-8");
			httpPost.setEntity(jsonEntity);
			execute(new HttpJson(httpPost));
		} catch (Exception e) {
		}
	}

	public void query() {
		HttpPost httpPost = new HttpPost(
				CAMApp.getInstance().getRequestUrl()
						.req(RequestURL.Path.QueryAssignVisit));
		JSONObject jsonObj = new JSONObject();
		try {
			// Each filter is added only when set. Empty ids, times of zero or below and a state of
			// -1 are left out, so a task with no filters sends "{}". For example, staffId "s1"
			// with startTime 1000 sends {"staffid":"s1","starttime":1000}.
			if (!StringUtil.isEmpty(customerId)) {
				jsonObj.put("customerid", customerId);
			}
			if (!StringUtil.isEmpty(staffId)) {
				jsonObj.put("staffid", staffId);
			}
			if (startTime > 0) {
				jsonObj.put("starttime", startTime);
			}
			if (endTime > 0) {
				jsonObj.put("endtime", endTime);
			}
			if (state != -1) {
				jsonObj.put("state", state);
			}
			StringEntity jsonEntity = new StringEntity(jsonObj.toString(),
					"utf-8");
			httpPost.setEntity(jsonEntity);
			execute(new HttpJson(httpPost));
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPostExecute(JSONObject obj) {
		super.onPostExecute(obj);
		if (isCancelled()) {
			return;
		}
		if (Helper.check(obj)) {
			JSONArray appointList = obj.optJSONArray("appointlist");
			ArrayList<AssignVisitBean> list = new ArrayList<AssignVisitBean>();
			// noMore holds the "hasmore" value as received, or false when the key is missing, and
			// is stored back under "hasmore" below.
			boolean noMore = obj.optBoolean("hasmore", false);

			HashMap<String, Object> listMap = new HashMap<String, Object>();
			if (appointList != null && appointList.length() > 0) {
				for (int i = 0; i < appointList.length(); i++) {
					AssignVisitBean bean = new AssignVisitBean();
					// Missing string fields become empty strings, and missing numbers become 0
					// through optLong and optInt. "iscomplete" defaults to false.
					JSONObject json = appointList.optJSONObject(i);
					bean.setId(json.optString("id"));
					bean.setCustomerId(json.optString("customerid"));
					bean.setCustomerName(json.optString("customername"));
					bean.setStartTime(json.optLong("starttime"));
					bean.setEndTime(json.optLong("endtime"));
					bean.setContent(json.optString("content"));
					bean.setState(json.optInt("state"));
					bean.setLeaderId(json.optString("leaderid"));
					bean.setSelfFinish(json.optBoolean("iscomplete", false));
					JSONObject loc = json.optJSONObject("location");
					// The location is set only when a "location" object is present. A missing lat
					// or lng gives NaN from optDouble, and the third ChatLocation argument is
					// fixed at 0f.
					if (loc != null) {
						String address = loc.optString("address");
						double lat = loc.optDouble("lat");
						double lng = loc.optDouble("lng");
						bean.setLocation(new ChatLocation(lat, lng, 0f, address));
					}
					JSONArray unfinishedStaff = json
							.optJSONArray("donotstaffids");
					// Empty or missing arrays leave the bean's list unset rather than setting an
					// empty one. Elements must be strings, because the cast fails on any other
					// type. The same holds for the two id arrays below.
					if (unfinishedStaff != null && unfinishedStaff.length() > 0) {
						ArrayList<String> staffIds = new ArrayList<String>();
						for (int j = 0; j < unfinishedStaff.length(); j++) {
							staffIds.add((String) unfinishedStaff.opt(j));
						}
						bean.setUnfinishedId(staffIds);
					}
					JSONArray finishedstaff = json.optJSONArray("dostaffids");
					if (finishedstaff != null && finishedstaff.length() > 0) {
						ArrayList<String> staffIds = new ArrayList<String>();
						for (int j = 0; j < finishedstaff.length(); j++) {
							staffIds.add((String) finishedstaff.opt(j));
						}
						bean.setFinishedId(staffIds);
					}
					JSONArray visits = json.optJSONArray("visits");
					if (visits != null && visits.length() > 0) {
						ArrayList<String> visitIds = new ArrayList<String>();
						for (int j = 0; j < visits.length(); j++) {
							visitIds.add((String) visits.opt(j));
						}
						bean.setVisits(visitIds);
					}

					list.add(bean);
				}
			}
			// The Handler receives a HashMap rather than a typed object. It must read "list" as an
			// ArrayList of AssignVisitBean and "hasmore" as a Boolean.
			listMap.put("list", list);
			listMap.put("hasmore", noMore);
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = listMap;
				mHandler.sendMessage(msg);
			}
		} else {
			// The text prefers "explanation" and falls back to "message", giving an empty string
			// when both are absent. It is sent as obj with what 1.
			String message = obj.optString("explanation", "");
			if (message.equals("")) {
				message = obj.optString("message", "");
			}
			if (mHandler != null) {
				Message msg = new Message();
				msg.obj = message;
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		}
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getStaffId() {
		return staffId;
	}

	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getState() {
		return state;
	}

	/**
	 * Passing -1 clears the state filter for the next query() call.
	 */
	public void setState(int state) {
		this.state = state;
	}
}
