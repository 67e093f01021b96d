/*
 * Handles two wifi calls on one task: getWifiList fetches a page of entries, and pickWifi submits
 * a chosen entry. Both set isGetList, build a JSON POST and call execute, so onPostExecute knows
 * how to read the answer. Success sends what 0 with a "hasmore" flag in the Bundle and, in obj,
 * either a list of maps with alias, id and state or the picked id. Cancellation and failures send
 * what 1. isGetList and id are plain fields, so the most recent call decides how the reply is
 * read.
 */
package com.cyvonia.cam.android.application.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * wifi获取列表Task
 *
 */
public class WifiPickTask extends BaseAsyncTask {

	/**
	 * Set to true by getWifiList and false by pickWifi; onPostExecute uses it to choose what goes
	 * into obj.
	 */
	private boolean isGetList = false;// handler回调差别用

	/**
	 * Id from the last pickWifi call, echoed back in obj on success.
	 */
	private String id = "";

	public WifiPickTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskList) {
		super(context, handler, taskList);
	}

	/*
	 * 获取wifi列表
	 */
	public void getWifiList(int limit, int offset) {
		isGetList = true;
		JSONObject params = new JSONObject();
		try {
			// limit and offset are sent unchecked. For example, limit 20 and offset 40 ask for
			// entries from position 40 onward.
			params.put("limit", limit);
			params.put("offset", offset);
			StringEntity entity = new StringEntity(params.toString(), "utf-8");
			HttpPost httpPost = new HttpPost(CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.WifiList));
			httpPost.setEntity(entity);
			HttpJson httpJson = new HttpJson(httpPost);
			execute(httpJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 选择wifi
	 */
	public void pickWifi(String id, String name, String mac) {
		isGetList = false;
		this.id = id;
		JSONObject params = new JSONObject();
		try {
			params.put("id", id);
			params.put("name", name);
			params.put("mac", mac);
			StringEntity entity = new StringEntity(params.toString(), "utf-8");
			HttpPost httpPost = new HttpPost(CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.WifiPick));
			httpPost.setEntity(entity);
			HttpJson httpJson = new HttpJson(httpPost);
			execute(httpJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(JSONObject json) {
		super.onPostExecute(json);
		if (isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(1);
			}
			return;
		}
		if (Helper.check(json)) {
			Message message = new Message();
			message.what = 0;
			// optBoolean gives false when "hasmore" is absent, and the flag is set for both call
			// types.
			boolean hasMore = json.optBoolean("hasmore");
			Bundle data = new Bundle();
			data.putBoolean("hasmore", hasMore);
			message.setData(data);

			if (isGetList) {
				JSONArray jsonArray = null;
				try {
					// getJSONArray throws when "list" is absent or not an array. The catch leaves
					// jsonArray null, so obj stays null.
					jsonArray = json.getJSONArray("list");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// A missing or empty list leaves obj null rather than an empty list, so the
				// receiver must check for null.
				if (jsonArray != null && jsonArray.length() > 0) {
					ArrayList<Object> list = new ArrayList<Object>();
					for (int i = 0; i < jsonArray.length(); i++) {
						// A malformed element is skipped, and the remaining ones still go into the
						// list.
						try {
							JSONObject object = jsonArray.getJSONObject(i);
							Map<String, Object> itemMap = new HashMap<String, Object>();
							itemMap.put("alias", object.optString("alias"));
							itemMap.put("id", object.optString("id"));
							// state is stored as an int, 0 when missing.
							itemMap.put("state", object.optInt("state"));
							list.add(itemMap);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					message.obj = list;
				}
			} else {
				message.obj = id;
			}
			mHandler.sendMessage(message);
		} else {
			// The failure text is read only from "explanation", so obj may be an empty string.
			String str = json.optString("explanation", "");
			Message msg = new Message();
			msg.what = 1;
			msg.obj = str;
			mHandler.sendMessage(msg);
		}
	}
}
