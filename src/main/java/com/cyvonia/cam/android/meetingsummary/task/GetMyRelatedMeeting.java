/*
 * Fetches a page of meetings related to the current user and hands them to a Handler. getList
 * builds a JSON POST body and runs it on the thread pool. onPostExecute turns the reply's list
 * into MeetingBean objects and posts what=0 with the list as obj and a hasmore flag. It posts
 * what=4 when cancelled, or the base class's logic-error message when Helper.check rejects the
 * reply.
 */
package com.cyvonia.cam.android.meetingsummary.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.cam.android.meeting.bean.MeetingBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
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

public class GetMyRelatedMeeting extends BaseAsyncTask {
	public GetMyRelatedMeeting(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(context, handler, tasks);
	}

	/**
	 * limit and offset are always sent, but topic only when non-empty, so getList(null, 20, 0)
	 * posts {"limit":20,"offset":0}.
	 */
	public void getList(String topic, int limit, int offset) {
		HttpPost httppost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.MeetingRoomMyrelated));
		JSONObject jsonobject = new JSONObject();
		try {
			if (!TextUtils.isEmpty(topic)) {
				jsonobject.put("topic", topic);
			}
			jsonobject.put("limit", limit);
			jsonobject.put("offset", offset);
		} catch (JSONException e) {
			e.printStackTrace();
		}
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
			ArrayList<MeetingBean> data = new ArrayList<MeetingBean>();
			try {
				JSONArray array = result.optJSONArray("list");
				// A missing or empty list yields an empty ArrayList, which is still posted as
				// success.
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						// getJSONObject throws if an entry is not an object; the empty catch then
						// stops the loop, and the beans parsed so far are still sent.
						JSONObject j = array.getJSONObject(i);
						MeetingBean bean = new MeetingBean();
						bean.setId(j.optString("id"));
						bean.setTheme(j.optString("topic"));
						// optLong gives 0 for a missing time, and optString gives an empty string
						// for missing text.
						bean.setStarttime(j.optLong("starttime"));
						bean.setFinishtime(j.optLong("endtime"));
						bean.setConvener(j.optString("presenter"));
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
