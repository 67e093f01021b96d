/*
 * Fetches the red-dot count for each tab inside one form. `exe` posts the form `id` to the
 * `CustomRemindCount` path, and `onPostExecute` turns `redinfolist` into a map from `tabid` to
 * `number`, which it sends as `what` 0. A cancelled task or a server error sends nothing to the
 * handler.
 */
package com.cyvonia.cam.android.customform.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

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
import org.json.JSONArray;
import org.json.JSONObject;

/** 获取表单内各标签页的红点数量 **/
public class GetInnerRedTask extends BaseAsyncTask {

	/**
	 * This field hides the inherited handler field of the same name; the constructor sets both
	 * from the same handler.
	 */
	private Handler mHandler;

	public GetInnerRedTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(context, handler, taskMap);
		mHandler = handler;
	}

	@Override
	protected void onPostExecute(JSONObject responseObj) {
		super.onPostExecute(responseObj);
		if (isCancelled()) {
			return;
		} else if (Helper.check(responseObj)) {
			HashMap<String, Integer> map = new HashMap<String, Integer>();
			JSONArray array = responseObj.optJSONArray("redinfolist");
			// A missing `redinfolist` still sends a message, carrying an empty map.
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					String tabId = obj.optString("tabid");
					int count = obj.optInt("number");
					// A repeated `tabid` keeps the count of its last entry.
					map.put(tabId, count);
				}
			}
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = map;
				mHandler.sendMessage(msg);
			}
		}
	}

	public void exe(String formId) {
		JSONObject param = new JSONObject();
		// The request URL is built outside the try block; only building the body and starting the
		// task fall under the catch.
		HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.CustomRemindCount));
		try {
			param.put("id", formId);
			post.setEntity(new StringEntity(param.toString(), "UTF-8"));
			HttpJson task = new HttpJson(post);
			executeOnExecutor(THREAD_POOL_EXECUTOR, task);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
