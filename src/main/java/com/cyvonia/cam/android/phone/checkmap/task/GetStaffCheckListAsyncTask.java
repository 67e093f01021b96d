/*
 * Converts a reply's "checklist" array into a list of maps, one row per check record, and posts it
 * to the Handler given at construction. Each row holds a title chosen by check type, the memo, the
 * formatted check time, the location, a PicInfo list, the record id and the entry's raw JSON. The
 * handler gets what 0 with the list under "checklist", what -1 when the array is missing or empty,
 * and what 1 when Helper.check rejects the reply.
 */
package com.cyvonia.cam.android.phone.checkmap.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetStaffCheckListAsyncTask extends BaseAsyncTask {
	/**
	 * Public keys into the row maps; onPostExecute stores the record id under JK_CHECK_ID and the
	 * entry's full JSON text under JSON_DATA.
	 */
	public static final String JK_CHECK_ID = "checkid";
	public static final String JK_STAFF_ID = "staffid";
	public static final String JSON_DATA = "json_data";
	private int type;

	private Handler mHandler;
	private Context mContext;

	private SimpleDateFormat df_time = DateFormatUtil.SHORT_TIME;

	public GetStaffCheckListAsyncTask(Context context, Handler handler) {
		super(context, handler, null);
		this.mHandler = handler;
		mContext = context;
	};

	public void setType(int type) {
		this.type = type;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			mHandler.sendEmptyMessage(1);
		}
		if (Helper.check(result)) {
			JSONArray jsonArray = null;
			try {
				jsonArray = result.getJSONArray("checklist");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// getJSONArray throws when "checklist" is missing or is not an array, and the catch
			// above leaves jsonArray null. Both that case and an empty array are reported as what
			// -1, not as an empty list.
			if (jsonArray == null || jsonArray.length() == 0) {
				Message msg = new Message();
				msg.what = -1;
				mHandler.sendMessage(msg);
			} else {
				// 签到列表
				ArrayList<Map<String, Object>> checklist = new ArrayList<Map<String, Object>>();
				for (int x = 0; x < jsonArray.length(); x++) {
					JSONObject js = null;
					try {
						Map<String, Object> map = new HashMap<String, Object>();
						try {
							js = (JSONObject) jsonArray.get(x);

							// getInt and getLong throw JSONException when checktype or checktime
							// is missing. The inner catch then logs and drops only this entry, so
							// the list can be shorter than the array.
							int checkType = js.getInt("checktype");
							long checkTime = js.getLong("checktime");
							String location = js.optString("location", "");
							double lat = js.optDouble("lat", 0);
							double lng = js.optDouble("lng", 0);
							if (Helper.isZero(lat)) {
								if (Helper.isZero(lng)) {
								}
							}
							String memo = js.optString("memo", null);
							// A checkType of 0 selects the first label, and every other value
							// selects the second.
							map.put("title", checkType == 0 ? "签到" : "签退");
							map.put("subleft", memo);
							// SimpleDateFormat.format(Object) accepts a Long as milliseconds since
							// the epoch, so checktime is read as such.
							map.put("subright",
									df_time.format(Long.valueOf(checkTime)));

							map.put("checkloc", location);
							map.put("picinfos",
									getPicList(js.optJSONArray("picinfos")));
							String recordid = js.optString("checkrecordid");
							if (recordid != null) {
								map.put(JK_CHECK_ID, recordid);
							}
							// Keeping the whole entry as text leaves fields that were not copied
							// into the map still reachable.
							map.put(JSON_DATA, js.toString());
							checklist.add(map);
						} catch (JSONException e) {
							CAMLog.v("checklist activity", "query data error");
						}

					} catch (UnsupportedOperationException e) {

					}

				}

				Message msg = new Message();

				msg.what = 0;
				Bundle bundle = new Bundle();
				bundle.putSerializable("checklist", checklist);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}

		} else {
			mHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * A null array gives an empty list; an entry that is not a JSONObject is skipped.
	 */
	private ArrayList<PicInfo> getPicList(JSONArray array) {
		ArrayList<PicInfo> pics = new ArrayList<PicInfo>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				try {
					if (!(array.get(i) instanceof JSONObject)) {
						continue;
					}
					PicInfo pi = new PicInfo();
					// The opt getters give 0 or an empty string for a missing uploadtime, picname
					// or fileid, so such a picture is still added.
					pi.setUploadTime(((JSONObject) array.get(i))
							.optLong("uploadtime"));
					pi.setPicName(((JSONObject) array.get(i)).optString(
							"picname"));
					pi.setFileId(((JSONObject) array.get(i)).optString("fileid"));
					pics.add(pi);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return pics;
	}

}
