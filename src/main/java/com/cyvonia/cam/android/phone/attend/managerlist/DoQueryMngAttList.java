/*
 * Handles the server reply listing members' attendance for a manager. After Helper.check accepts
 * the reply, each "attendancelist" entry becomes a DataAttend with optional location fixes and
 * abnormal-record details. The records go into a ListData whose append flag comes from "hasmore",
 * and the list is sent through the base class's sendMessage. Cancellation sends what=2 and a
 * rejected reply sends the base class's logic-error message. A JSONException inside one record
 * drops only that record.
 */
package com.cyvonia.cam.android.phone.attend.managerlist;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.communication.mates.bean.Location;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.attend.staff.AttendLocation;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理员获取成员考勤的列表
 *
 */
public class DoQueryMngAttList extends BaseAsyncTask {

	static final String JK_RESULT = "result";
	static final String JK_ATTENDANCE_LIST = "attendancelist";
	static final String JK_DATE = "date";
	static final String JK_CHECKIN = "checkin";
	static final String JK_CHECKOUT = "checkout";
	static final String JK_ADDITIONAL = "additional";
	static final String JK_PRINCIPAL = "principal";
	static final String JK_LOCATION_LIST = "locationlist";
	static final String JK_ABNORMALL_LIST = "abnormallist";
	static final String JK_ID = "id";

	static final String JK_LOC_LAT = "lat";
	static final String JK_LOC_LNG = "lng";
	static final String JK_LOC_ACCURACY = "accuracy";
	static final String JK_LOC_TITLE = "title";
	static final String JK_LOC_CHECKTIME = "checktime";

	/**
	 * Handler and request map go to the base class, which owns mHandler and sendMessage.
	 */
	public DoQueryMngAttList(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> localRequests) {
		super(context, handler, localRequests);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);

		if (isCancelled()) {
			mHandler.sendEmptyMessage(2);
			return;
		}

		boolean checkResult = Helper.check(result);
		if (checkResult) {
			ListData<DataAttend> attList = new ListData<DataAttend>();
			// "hasmore" defaults to false, so a reply without it marks the list as the last page.
			attList.setAppend(result.optBoolean("hasmore"));

			JSONArray eventsA;
			try {
				eventsA = result.getJSONArray(JK_ATTENDANCE_LIST);
			} catch (JSONException e) {
				// If the array is missing, an empty list is reported.
				eventsA = new JSONArray();
			}

			for (int i = 0; i < eventsA.length(); i++) {
				try {
					JSONObject item = (JSONObject) eventsA.get(i);
					DataAttend att = null;
					// "date" and "principal" are required, and their absence skips this record;
					// missing check-in or check-out times become -1.
					long date = item.getLong(JK_DATE);
					long checkin = item.optLong(JK_CHECKIN, -1);
					long checkout = item.optLong(JK_CHECKOUT, -1);
					String principal = item.getString(JK_PRINCIPAL);
					String additional = item.optString(JK_ADDITIONAL, null);
					JSONArray locArr = item.optJSONArray(JK_LOCATION_LIST);
					if (locArr == null) {
						att = new DataAttend(date, checkin, checkout,
								principal, additional, null);
					} else {
						// One unreadable location, whether from a missing key or a non-object
						// element, sets the whole array to null, so a record carries either all
						// its fixes or none.
						AttendLocation[] locs = new AttendLocation[locArr
								.length()];
						for (int j = 0; j < locs.length; j++) {
							try {
								locs[j] = parseAttendLocation((JSONObject) locArr
										.get(j));
							} catch (Exception e) {
								locs = null;
								break;
							}
						}
						att = new DataAttend(date, checkin, checkout,
								principal, additional, locs);
					}

					// 处理异常考勤记录
					JSONArray abnormArr = item
							.optJSONArray(JK_ABNORMALL_LIST);
					// Abnormal entries are attached only when the array is non-empty; each one
					// inherits the record's date.
					if (null != abnormArr && 0 < abnormArr.length()) {
						ArrayList<AbnormalChecked> abnormList = new ArrayList<AbnormalChecked>();
						for (int j = 0; j < abnormArr.length(); j++) {
							AbnormalChecked aChecked = new AbnormalChecked();
							JSONObject jsonO = abnormArr.optJSONObject(j);
							aChecked.setId(jsonO.optString("id"));
							aChecked.setResult(jsonO.optString("result"));
							aChecked.setMemo(jsonO.optString("memo"));
							aChecked.setDate(date);
							// has() separates an absent check time (stored as -1) from a present
							// one, since optLong alone would give 0.
							if(jsonO.has("checktime")) {
								aChecked.setCheckTime(jsonO.optLong("checktime"));
							} else {
								aChecked.setCheckTime(-1);
							}
							aChecked.setPatcheckId(jsonO.optString("patchcheckid"));
							aChecked.setFaceId(jsonO.optString("faceid"));

							// Both flags default to false when the entry omits them.
							aChecked.isAudited = jsonO.optBoolean("isaudited");
							aChecked.enableModify = jsonO.optBoolean("enableModify");

							// A Location is attached only when the entry has a "location" object;
							// missing lat or lng read as NaN.
							JSONObject loJson = jsonO.optJSONObject("location");
							if (loJson != null) {
								Location location = new Location();
								location.setAddress(loJson.optString("address"));
								location.setLat(loJson.optDouble("lat"));
								location.setLng(loJson.optDouble("lng"));
								aChecked.setLocation(location);
							}
							abnormList.add(aChecked);
						}
						att.setAbnormallist(abnormList);
					}

					attList.add(att);
				} catch (JSONException e) {
					CAMLog.e("cam error", "parse error attend->" + i);
				}
			}

			// Logs the count of records that parsed, which can be smaller than the server array.
			CAMLog.e("cam error", "manager att list size->" + attList.size());
			sendMessage(attList);
		} else {
			mHandler.sendMessage(createLogicErrorMsg(result));
		}
	}

	/**
	 * All five keys are required, and any missing one throws, which the caller turns into a null
	 * location array for that record.
	 */
	public static AttendLocation parseAttendLocation(JSONObject obj)
			throws JSONException {
		AttendLocation location = new AttendLocation();
		location.setAccuracy(obj.getDouble(JK_LOC_ACCURACY));
		location.setLat(obj.getDouble(JK_LOC_LAT));
		location.setLng(obj.getDouble(JK_LOC_LNG));
		location.setTime(obj.getLong(JK_LOC_CHECKTIME));
		location.setTitle(obj.getString(JK_LOC_TITLE));
		return location;
	}
}
