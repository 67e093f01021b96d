/*
 * Fetches the red-dot counts for custom form functions and stores them in the app-wide
 * `CAMApp.formRedDotMap`. `exe` posts to the `CustomFunctionRed` path and runs the request on the
 * thread pool. `onPostExecute` then rebuilds the map, calls `CAMActivity.changeShowRedDot` for 0
 * and 1, broadcasts `update_read_dot_filter` and sends `what` 0 to the handler. A cancelled task
 * sends an empty `what` 101, and a server error sends `what` 101 with the error text in `obj`.
 */
package com.cyvonia.cam.android.customform.task;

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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取自定义表单功能红点数量
 */
public class GetFormRedTask extends BaseAsyncTask {

	public GetFormRedTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(context, handler, taskMap);
	}

	public void exe() {

		try {

			// The request has no body, so the path alone selects what the server returns.
			HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.CustomFunctionRed));

			HttpJson task = new HttpJson(post);
			executeOnExecutor(THREAD_POOL_EXECUTOR, task);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute(JSONObject responseObj) {
		super.onPostExecute(responseObj);
		if (isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(101);
			}
		} else if (Helper.check(responseObj)) {
			// The map is emptied before it is refilled, so a function missing from this response
			// loses its old count; a missing or empty `redcount` array leaves the map empty.
			CAMApp.formRedDotMap.clear();
			JSONArray arr = responseObj.optJSONArray("redcount");
			if (arr != null && arr.length() > 0) {
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.optJSONObject(i);
					FormRedDot red = new FormRedDot();
					String id = obj.optString("functionid");
					int count = obj.optInt("count");
					red.id = id;
					red.count = count;
					// Entries are keyed by `functionid`, so a duplicate id in the array replaces
					// the earlier entry.
					CAMApp.formRedDotMap.put(id, red);
				}
			}
			// These calls and the broadcast run only after the map has been fully rebuilt.
			CAMActivity.changeShowRedDot(0);
			CAMActivity.changeShowRedDot(1);
			Intent intent = new Intent("update_read_dot_filter");
			mContext.sendBroadcast(intent);
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}

		} else {
			// The error text is the first non-empty value of `explanation`, `message`, `msg` and
			// `retmsg`, in that order; for example `{"msg":"x"}` yields "x", and if all four are
			// absent `obj` is "".
			String str = responseObj.optString("explanation", "");
			if (str.equals("")) {
				str = responseObj.optString("message", "");
			}
			if (str.equals("")) {
				str = responseObj.optString("msg", "");
			}
			if (str.equals("")) {
				str = responseObj.optString("retmsg", "");
			}
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 101;
				msg.obj = str;
				mHandler.sendMessage(msg);
			}
		}
	}

}
