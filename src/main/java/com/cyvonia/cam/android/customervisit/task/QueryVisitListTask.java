/*
 * Fetches visit records from the server in three ways: a page by limit and offset, a filtered
 * page, or a set of records by id. Each form posts JSON on the pool executor and logs the body
 * through CAMLog. All three share one onPostExecute, which parses "list" with
 * ParseUtil.parseVisitsByArray. That method sends what 0 with the ListData in obj and the
 * "hasmore" flag in the message's data Bundle. Cancellation sends empty message 4, and a failed
 * check sends the error message built by the base class.
 */
package com.cyvonia.cam.android.customervisit.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.customerinfo.util.ParseUtil;
import com.cyvonia.cam.android.customervisit.bean.VisitRecordBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.ListData;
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

public class QueryVisitListTask extends BaseAsyncTask {

	public QueryVisitListTask(Context context, Handler mHandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> currTaskClazz) {
		super(context, mHandler, currTaskClazz);
	}

	/**
	 * Arguments come in limit-then-offset order; exe(20, 40) sends {"limit":20,"offset":40}. If
	 * encoding fails, the entity stays null and the request is still sent.
	 */
	public void exe(int limit, int offset) {
		HttpPost httpPost = new HttpPost(
				CAMApp.getInstance().getRequestUrl()
						.req(RequestURL.Path.queryVisitList));
		JSONObject json = new JSONObject();
		try {

			json.put("limit", limit);
			json.put("offset", offset);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CAMLog.d("queryVisitList", json.toString());
		StringEntity jsonEntity = null;
		try {
			jsonEntity = new StringEntity(json.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpPost.setEntity(jsonEntity);
		executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR,
				new HttpJson(httpPost));
	}
	
	public void exe(int limit, int offset, String staffId, String deptId, String customerId,
			String contacterId, long startTime, long endTime) {
		HttpPost httpPost = new HttpPost(
				CAMApp.getInstance().getRequestUrl()
						.req(RequestURL.Path.queryVisitList));
		JSONObject json = new JSONObject();
		try {
			json.put("limit", limit);
			json.put("offset", offset);
			// The four ids are put without checks. org.json's put with a null value leaves the key
			// out, so null ids are omitted while empty strings are sent. The times are sent only
			// when positive; for example, a startTime of 0 omits "startTime". Keys here are
			// camelCase.
			json.put("staffId", staffId);
			json.put("deptId", deptId);
			json.put("customerId", customerId);
			json.put("contacterId", contacterId);
			if (startTime > 0) {
				json.put("startTime", startTime);
			}
			if (endTime > 0) {
				json.put("endTime", endTime);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CAMLog.d("queryVisitList", json.toString());
		StringEntity jsonEntity = null;
		try {
			jsonEntity = new StringEntity(json.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpPost.setEntity(jsonEntity);
		executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR,
				new HttpJson(httpPost));
	}

	public void exeByIds(ArrayList<String> ids) {
		HttpPost httpPost = new HttpPost(
				CAMApp.getInstance().getRequestUrl()
						.req(RequestURL.Path.queryVisitListByIds));
		JSONObject json = new JSONObject();
		try {
			JSONArray jIds = new JSONArray();
			// Ids are copied in list order to the queryVisitListByIds path. A null ids list throws
			// NullPointerException here, which the JSONException catch does not stop, so nothing
			// is sent.
			for (int i = 0; i < ids.size(); i++) {
				jIds.put(ids.get(i));
			}
			json.put("ids", jIds);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CAMLog.d("queryVisitListByIds", json.toString());
		StringEntity jsonEntity = null;
		try {
			jsonEntity = new StringEntity(json.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpPost.setEntity(jsonEntity);
		executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR,
				new HttpJson(httpPost));
	}

	@Override
	protected void onPostExecute(JSONObject obj) {
		super.onPostExecute(obj);
		if (isCancelled()) {
			if (mHandler != null) {
				// Code 4 tells the Handler the task was cancelled; no obj is attached.
				mHandler.sendEmptyMessage(4);
			}
			return;
		}
		if (Helper.check(obj)) {
			JSONArray appointList = obj.optJSONArray("list");
			ListData<VisitRecordBean> vistBeanList = ParseUtil
					.parseVisitsByArray(appointList);
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				Bundle bundle = new Bundle();
				// "hasmore" defaults to false and travels in the message's data Bundle as a
				// Boolean, separate from the list in obj.
				bundle.putSerializable("hasmore", obj.optBoolean("hasmore"));
				msg.obj = vistBeanList;
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		} else {
			if (mHandler != null) {
				mHandler.sendMessage(createLogicErrorMsg(obj));
			}
		}
	}
}
