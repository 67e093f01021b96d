package com.cyvonia.cam.android.nvwa.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.customform.bean.FormRedDot;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Refreshes the per-function red dot counts held in CAMApp.formRedDotMap.
 */
public class NvwaFuncRedTask extends BaseAsyncTask {

	public NvwaFuncRedTask(
			Context context,
			Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncQueue) {
		super(context, handler, asyncQueue);
	}

	/** 获取全部的Funcs的红点  */
	public void getFuncsRed() {
		JSONObject json = new JSONObject();
		StringEntity se = null;
		try {
			se = new StringEntity(json.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.NvwaFuncsRed));
		httpPost.setEntity(se);
		HttpJson httpJson = new HttpJson(httpPost);
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, httpJson);
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		super.onPostExecute(json);
		if (isCancelled()) {
			return;
		}
		if (Helper.check(json)) {
			// The map is cleared before it is filled, so functions missing from the reply lose
			// their dot.
			CAMApp.formRedDotMap.clear();
			JSONArray formlist = json.optJSONArray("redcount");
			if (null != formlist && formlist.length() > 0) {
				for (int i = 0; i < formlist.length(); i++) {
					try {
						JSONObject obj = (JSONObject) formlist.get(i);
						FormRedDot redDot = new FormRedDot();
						String id = obj.optString("functionid");
						int number = obj.optInt("number");
						redDot.id = id;
						redDot.count = number;
						// The key is functionid; a repeated id keeps the last count. A missing id
						// maps to the empty string.
						CAMApp.formRedDotMap.put(id, redDot);		
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Both indices 0 and 1 are refreshed before the broadcast, so receivers see the
			// updated map.
			CAMActivity.changeShowRedDot(0);
			CAMActivity.changeShowRedDot(1);
			Intent intent = new Intent("update_read_dot_filter");
			mContext.sendBroadcast(intent);
			if (null != mHandler) {
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		} else {
			// Error text is taken from the first non-empty key among explanation, message, msg and
			// retmsg, and is sent with what 101.
			String explanation = json.optString("explanation", "");
			if (explanation.equals("")){
				explanation = json.optString("message", "");
			}
			if (explanation.equals("")){
				explanation = json.optString("msg", "");
			}
			if (explanation.equals("")){
				explanation = json.optString("retmsg", "");
			}
			if (null != mHandler) {
				Message msg = new Message();
				msg.what = 101;
				msg.obj = explanation;
				mHandler.sendMessage(msg);
			}
		}

	}

}
