/*
 * Applies an action to one entrust record and reports success or a text error to a Handler. query
 * posts the action and id as a UTF-8 JSON body to the EntrustOperate path on the thread pool
 * executor. onPostExecute sends what=0 with no payload when Helper.check accepts the response.
 * Otherwise it sends what=1 carrying the explanation text, or the message text when explanation is
 * empty.
 */
package com.cyvonia.cam.android.flowcenter.task;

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
import org.json.JSONObject;

public class EntrustOperateTask extends BaseAsyncTask{

	private Context mContext;
	private Handler mHandler;

	public EntrustOperateTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(context, handler, tasks);
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected void onPostExecute(JSONObject jo) {
		super.onPostExecute(jo);
		if (isCancelled()) {
			return;
		}
		if (Helper.check(jo)) {
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		} else {
			String errorMsg = jo.optString("explanation", "");
			if (errorMsg.equals("")) {
				errorMsg = jo.optString("message", "");
			}
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = errorMsg;
				mHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * action and id are sent unchanged, and a null id drops the id key because JSONObject.put
	 * removes it. Exceptions while building or starting the request are swallowed, so no message
	 * is sent in that case.
	 */
	public void query(int action,String id) {
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.EntrustOperate));
		JSONObject jo = new JSONObject();
		try {
			jo.put("action", action);
			jo.put("id", id);
			httpPost.setEntity(new StringEntity(jo.toString(), "utf-8"));
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(
					httpPost));
		} catch (Exception e) {
		}
	}

}
