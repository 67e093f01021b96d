package com.cyvonia.cam.android.nvwa.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 由type获取跳转的Url
 */
public class NvwaFunctionUrlTask extends BaseAsyncTask {

	/**
	 * Looks up the jump URL for a type; what 0 carries the url string, and cancellation sends
	 * empty message 4.
	 */
	public NvwaFunctionUrlTask(
			Context context,
			Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncQueue) {
		super(context, handler, asyncQueue);
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		super.onPostExecute(json);
		if (isCancelled()) {
			if (null != mHandler) {
				mHandler.sendEmptyMessage(4);
			}
			return;
		}
		if (Helper.check(json)) {
			// A missing "url" still reports success, with an empty string.
			String url = json.optString("url");
			if (null != mHandler) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = url;
				mHandler.sendMessage(msg);
			}
		} else {
			if (null != mHandler) {
				mHandler.sendMessage(createLogicErrorMsg(json));
			}
		}
	}

	/** 查询 */
	public void query(String type) {
		// Any exception is swallowed, so the handler receives no reply.
		try {
			HttpPost httpPost = new HttpPost(CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.NvwaFunctionUrl));
			JSONObject json = new JSONObject();
			json.put("type", type);
			StringEntity se = new StringEntity(json.toString(), "utf-8");
			httpPost.setEntity(se);
			// The task is started here and again two lines below, on a different executor, all
			// inside one try block.
			executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), new HttpJson(httpPost));
			HttpJson httpJson = new HttpJson(httpPost);
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, httpJson);
		} catch (Exception e) {
		}
	}

}
