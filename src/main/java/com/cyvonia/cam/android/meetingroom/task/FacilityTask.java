/*
 * Sends meeting-room facility requests to the server and reports the parsed reply to a Handler.
 * Each of getList, delete and modify builds a UTF-8 JSON body, logs it and posts it on the thread
 * pool executor. Before sending, delete and modify store the id, name and delete flag in fields so
 * that onPostExecute can return them with the result. onPostExecute reads the same "facilities"
 * array whatever request was made. It then sends the list as message what 0, a logic error
 * message, or an empty what 4 message when the task was cancelled.
 */
package com.cyvonia.cam.android.meetingroom.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.cam.android.meetingroom.bean.FacilityBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacilityTask extends BaseAsyncTask{

	/**
	 * delete and modify write these three fields before the request goes out, and onPostExecute
	 * copies them into the reply Bundle as "isdelete", "id" and "name". getList does not touch
	 * them, so after a list call they hold whatever they held before: false and null on a fresh
	 * task.
	 */
	private boolean isDelete = false;
	private String id = null;
	private String name = null;

	public FacilityTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(context, handler, taskMap);
	}
	
	public void getList() {
		HttpPost hp = new HttpPost(
				CAMApp.getInstance().getRequestUrl()
						.req(RequestURL.Path.MeetingRoomFacilitys));
		// The list request carries no filters, so its body is the empty object {}.
		JSONObject jo = new JSONObject();
		CAMLog.d("MeetingRoomFacilitys", jo.toString());

		StringEntity se = null;
		try {
			se = new StringEntity(jo.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		hp.setEntity(se);
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson[]{new HttpJson(hp)});
	}
	
	/**
	 * 删除会议室设施
	 * @param facilityId
	 */
	public void delete(String facilityId) {
		isDelete = true;
		this.id = facilityId;
		HttpPost hp = new HttpPost(
				CAMApp.getInstance().getRequestUrl()
						.req(RequestURL.Path.MeetingRoomFacilityDele));
		JSONObject jo = new JSONObject();
		try {
			jo.put("id", facilityId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		CAMLog.d("MeetingRoomFacilityDele", jo.toString());
		StringEntity se = null;

		try {
			se = new StringEntity(jo.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		hp.setEntity(se);
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson[]{new HttpJson(hp)});
	}

	/**
	 * 修改会议室设施
	 * @param facilityId
	 * @param name
	 */
	public void modify(String facilityId, String name) {
		isDelete = false;
		this.id = facilityId;
		this.name = name;
		HttpPost hp = new HttpPost(
				CAMApp.getInstance().getRequestUrl()
						.req(RequestURL.Path.MeetingRoomFacilityModify));
		JSONObject jo = new JSONObject();
		try {
			// A null or empty id leaves "id" out of the body, so the server then receives only the
			// name.
			if (!TextUtils.isEmpty(facilityId)) {
				jo.put("id", facilityId);
			}
			jo.put("name", name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CAMLog.d("MeetingRoomFacilityModify", jo.toString());
		StringEntity se = null;
		try {
			se = new StringEntity(jo.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		hp.setEntity(se);
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson[]{new HttpJson(hp)});
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(4);
			}
			return;
		}
		if (Helper.check(result)) {
			ArrayList<FacilityBean> beans = new ArrayList<FacilityBean>();
			try {
				// getJSONArray throws when "facilities" is absent, and the empty catch below turns
				// that into an empty list rather than an error. Delete and modify replies without
				// that key therefore still reach the handler as what 0.
				JSONArray array = result.getJSONArray("facilities");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						FacilityBean bean = new FacilityBean();
						bean.id = obj.optString("id");
						bean.name = obj.optString("name");
						beans.add(bean);
					}
				}
			} catch (JSONException e) {
			}
			
			if (mHandler != null) {
				Message msg = new Message();
				msg.obj = beans;
				msg.what = 0;
				Bundle data = new Bundle();
				// msg.obj carries only the list, so the Bundle is what lets the receiver tell
				// which operation finished and on which facility.
				data.putBoolean("isdelete", isDelete);
				data.putString("name", name);
				data.putString("id", id);
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
			
		} else {
			if (mHandler != null) {
				mHandler.sendMessage(createLogicErrorMsg(result));
			}
		}
	}
}
