/*
 * Requests patch-check list data and forwards the raw JSON reply to the handler as obj of a what-0
 * Message, sending nothing if the task was cancelled. exe chooses between a paged query and a
 * single-record lookup, then posts the request to the same list endpoint that PatchCheckFragment
 * uses.
 */
package com.cyvonia.cam.android.patchcheck.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PatcheckListTask extends BaseAsyncTask {

	public PatcheckListTask(Context activity, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> list) {
		super(activity, handler, list);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (this.isCancelled()) {
			return;// 判断是否点击了取消请求
		}
		CAMLog.i("patchCheck", "PatchClockListTask result=" + result.toString());
		if (null != mHandler) {
			Message msg = new Message();
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * The id takes precedence: an empty id sends filter, limit and offset, e.g.
	 * {"filter":2,"limit":20,"offset":0}. Any non-empty id sends only {"id":...} and ignores the
	 * paging arguments.
	 */
	public void exe(int filter, int limit, int offset, String id) {
		StringEntity entity = null;
		JSONObject json = new JSONObject();
		try {
			if(StringUtil.isEmpty(id)){
				json.put("filter", filter);
				json.put("limit", limit);
				json.put("offset", offset);
			}else{
				json.put("id", id);
			}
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
				.getRequestUrl().req(RequestURL.Path.patcheckList));
		httpRequest.setEntity(entity);
		execute(new HttpJson(httpRequest));
	}

}
