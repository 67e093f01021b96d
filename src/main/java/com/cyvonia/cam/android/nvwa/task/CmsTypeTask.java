package com.cyvonia.cam.android.nvwa.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.nvwa.bean.CmsType;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the content type list and reports it to the handler: what 0 carries an ArrayList of
 * CmsType, what 1 carries an error text.
 */
public class CmsTypeTask extends BaseAsyncTask {

	public CmsTypeTask(
			Context context,
			Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncQueue) {
		super(context, handler, asyncQueue);
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		super.onPostExecute(json);
		// A cancelled task sends nothing, so the handler gets no reply at all.
		if (isCancelled()) {
			return;
		}
		if (Helper.check(json)) {
			JSONArray list = json.optJSONArray("list");
			ArrayList<CmsType> types = new ArrayList<CmsType>();
			// A missing or empty "list" still sends what 0, with an empty ArrayList.
			if (null != list && list.length() > 0) {
				for (int i = 0; i < list.length(); i++) {
					JSONObject jsonObj = list.optJSONObject(i);
					CmsType cmsType = new CmsType();
					cmsType.setCode(jsonObj.optString("code"));
					cmsType.setName(jsonObj.optString("name"));
					types.add(cmsType);
				}
			}
			if (null != mHandler) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = types;
				mHandler.sendMessage(msg);
			}
		} else {
			// Error text comes from "explanation", then "message"; it is an empty string if
			// neither key is set.
			String explanation = json.optString("explanation", "");
			if (explanation.equals("")){
				explanation = json.optString("message", "");
			}
			if (null != mHandler) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = explanation;
				mHandler.sendMessage(msg);
			}
		}

	}

	/** 查询 */
	public void query() {
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.NvwaCmsType));
		HttpJson httpJson = new HttpJson(httpPost);
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, httpJson);
	}

}
