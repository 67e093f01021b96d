/*
 * Fetches one page of meeting summaries, optionally filtered by meeting id and title, and reports
 * the result through a Handler. getList builds the JSON POST body and runs it on the thread pool.
 * onPostExecute maps each list element into an MSBean and posts what=0 with the list in obj and a
 * hasmore flag in the Bundle. It posts what=4 on cancellation, or the base class's logic-error
 * message when Helper.check rejects the reply.
 */
package com.cyvonia.cam.android.meetingsummary.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.cam.android.meetingsummary.bean.MSBean;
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

public class MSListTask extends BaseAsyncTask {

	public MSListTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(context, handler, tasks);
	}

	/**
	 * meetingid and title are dropped when empty, while limit and offset are always sent;
	 * getList(null, "", 10, 20) posts {"limit":10,"offset":20}.
	 */
	public void getList(String meetingid, String title, int limit, int offset) {
		HttpPost httppost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.MeetingSummaryList));
		JSONObject jsonobject = new JSONObject();
		try {
			if (!TextUtils.isEmpty(meetingid)) {
				jsonobject.put("meetingid", meetingid);
			}
			if (!TextUtils.isEmpty(title)) {
				jsonobject.put("title", title);
			}
			jsonobject.put("limit", limit);
			jsonobject.put("offset", offset);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		CAMLog.d("MeetingSummaryList", jsonobject.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonobject.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httppost.setEntity(entity);
		HttpJson messagepushtaskget = new HttpJson(httppost);
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new HttpJson[] { messagepushtaskget });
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
		if (!Helper.check(result)) {
			if (mHandler != null) {
				mHandler.sendMessage(createLogicErrorMsg(result));
			}
		} else {
			ArrayList<MSBean> data = new ArrayList<MSBean>();
			try {
				JSONArray array = result.optJSONArray("list");
				// A missing or empty list still posts success with an empty ArrayList.
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						// A non-object element throws; the empty catch ends the loop and keeps the
						// summaries already added.
						JSONObject j = array.getJSONObject(i);
						MSBean bean = new MSBean();
						bean.id = j.optString("id");
						bean.meetingid = j.optString("meetingid");
						bean.title = j.optString("title");
						// The server key is times, which is stored in the time field as text.
						bean.time = j.optString("times");
						// ispresenter is false when the key is absent.
						bean.ispresenter = j.optBoolean("ispresenter");
						data.add(bean);
					}
				}
			} catch (JSONException e) {
			}
			if (mHandler != null) {
				Message msg = new Message();
				msg.obj = data;
				Bundle bundle = new Bundle();
				// hasmore is false when the key is absent.
				bundle.putBoolean("hasmore", result.optBoolean("hasmore"));
				msg.setData(bundle);
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		}
	}

}
