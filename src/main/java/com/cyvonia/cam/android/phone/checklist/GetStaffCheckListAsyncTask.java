/*
 * Turns a server reply listing one staff member's check records into list rows and hands them to a
 * Handler. Results are signalled by message code: 1 for cancellation or failure, -1 for an empty
 * "checklist", and 0 with a Bundle whose "checklist" entry is an ArrayList of row maps. Each row
 * map holds display strings (title, subleft, subright, checkloc), a PicInfo list, the record id
 * under JK_CHECK_ID and the raw record JSON under JSON_DATA. MergedLocationCheckList reads the id
 * under JK_CHECK_ID to match rows against upload progress.
 */
package com.cyvonia.cam.android.phone.checklist;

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

	private Handler mHandler = null;
	private Context mContext;

	public static final String JK_STAFF_ID = "staffid";
	// JK即JSONKEY
	public static final String JSON_DATA = "json_data";
	private int type;
	public static final String JK_CHECK_ID = "checkid";
	private SimpleDateFormat df_time = DateFormatUtil.SHORT_TIME;

	public GetStaffCheckListAsyncTask(Context context, Handler mHandler) {
		super(context, mHandler, null);
		this.mHandler = mHandler;
		this.mContext = context;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// 判断异步通信是否为取消状态
		if (isCancelled()) {
			// Code 1 is the same code sent when the reply fails Helper.check or lacks a
			// "checklist" array.
			mHandler.sendEmptyMessage(1);
		}
		if (Helper.check(result)) {
			JSONArray tempList = null;
			try {
				tempList = result.getJSONArray("checklist");
			} catch (JSONException e1) {
				e1.printStackTrace();
				mHandler.sendEmptyMessage(1);
				return;
			}

			// A missing "checklist" is reported above as failure, so tempList is set here.
			int len = tempList.length();
			if (len == 0) {
				Message msg1 = new Message();
				// -1 separates "no records" from failure, so the receiver can show an empty state
				// rather than an error.
				msg1.what = -1;
				mHandler.sendMessage(msg1);
			} else {
				ArrayList<Map<String, Object>> checkList = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < tempList.length(); i++) {
					Map<String, Object> map = null;
					try {
						map = new HashMap<String, Object>();
					} catch (UnsupportedOperationException e2) {
						continue;
					}
					try {
						JSONObject jsonObject = (JSONObject) tempList.get(i);
						// checktype and checktime are required. A record missing either throws
						// JSONException and is left out, so the list sent with code 0 holds only
						// the records that parsed.
						int checkType = jsonObject.getInt("checktype");
						long checkTime = jsonObject.getLong("checktime");
						String checkLoc = jsonObject.optString("location", "");
						double lat = jsonObject.optDouble("lat", 0);
						double lng = jsonObject.optDouble("lng", 0);

						if (Helper.isZero(lat)) {
							if (Helper.isZero(lng)) {

							} else {
							}
						}
						String message = jsonObject.optString("memo", null);
						// checktype 0 becomes the check-in title; any other value becomes the
						// check-out title.
						map.put("title", checkType == 0 ? "签到" : "签退");
						map.put("subleft", message);
						// format receives the long as a Number and treats it as milliseconds since
						// the epoch.
						map.put("subright", df_time.format(checkTime));
						map.put("checkloc", checkLoc);
						map.put("picinfos",
								getPicList(jsonObject.optJSONArray("picinfos")));

						// optString gives an empty string, not null, for a missing key, so every
						// row gets a JK_CHECK_ID entry.
						String checkRecordId = jsonObject.optString("checkrecordid");
						if(checkRecordId != null){
							map.put(JK_CHECK_ID, checkRecordId);
						}

						// Keeping the record as a String keeps the row map Serializable for
						// putSerializable below, which a JSONObject value would not.
						map.put(JSON_DATA, jsonObject.toString());
						checkList.add(map);
					} catch (JSONException e) {
						CAMLog.v("checklist activity", "query data error");
					}

				}
				Message msg1 = new Message();
				msg1.what = 0;
				Bundle bundle = new Bundle();
				bundle.putSerializable("checklist", checkList);
				msg1.setData(bundle);
				mHandler.sendMessage(msg1);

			}
		} else
			mHandler.sendEmptyMessage(1);
	}

	/**
	 * Builds one PicInfo per JSON object in the array and skips entries that are not objects. A
	 * null array yields an empty list, so every row carries a list. Missing fields become 0 or an
	 * empty string.
	 */
	private ArrayList<PicInfo> getPicList(JSONArray pictures) {
		ArrayList<PicInfo> picInfos = new ArrayList<PicInfo>();
		if (pictures != null) {
			for (int i = 0; i < pictures.length(); i++) {
				try {
					if (!(pictures.get(i) instanceof JSONObject)) {
						continue;
					}
					PicInfo picInfo = new PicInfo();
					picInfo.setUploadTime(((JSONObject) pictures.get(i))
							.optLong("uploadtime"));
					picInfo.setPicName(((JSONObject) pictures.get(i))
							.optString("picname"));
					picInfo.setFileId(((JSONObject) pictures.get(i))
							.optString("fileid"));
					picInfos.add(picInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return picInfos;
	}
}
