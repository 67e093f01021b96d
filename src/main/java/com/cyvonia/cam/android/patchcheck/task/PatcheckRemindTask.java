/*
 * Posts a badge query carrying a single "type" value to the querybadge endpoint. It forwards the
 * raw JSON reply to the handler as obj of a what-0 Message, and sends nothing when the task was
 * cancelled.
 */
package com.cyvonia.cam.android.patchcheck.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PatcheckRemindTask extends BaseAsyncTask {

	public PatcheckRemindTask(Context activity, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> list) {
		super(activity, handler, list);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (this.isCancelled()) {
			return;// 判断是否点击了取消请求
		}
		CAMLog.i("patchCheck", "remind result=" + result.toString());
		if (null != mHandler) {
			Message msg = new Message();
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * The body holds only the type, e.g. exe(3) posts {"type":3}; the call runs asynchronously and
	 * the reply arrives in onPostExecute.
	 */
	public void exe(int type) {
		StringEntity entity = null;
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			entity = new StringEntity(json.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		CAMLog.d("patchCheck", json.toString());
		HttpPost httpRequest = new HttpPost(CAMApp.getInstance()
				.getRequestUrl().req(RequestURL.Path.querybadge));
		httpRequest.setEntity(entity);
		execute(new HttpJson(httpRequest));
	}

}
