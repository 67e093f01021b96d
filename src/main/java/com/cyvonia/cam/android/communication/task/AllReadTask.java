/*
 * Sends a request to the all-read path and passes the server's answer to a handler. req builds a
 * POST whose JSON body holds only the type and runs it through the base task. onPostExecute runs
 * the base handling first and stops if the task was cancelled. It then sends what 0 when
 * Helper.check accepts the reply, and what 101 with an error text otherwise.
 */
package com.cyvonia.cam.android.communication.task;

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

public class AllReadTask extends BaseAsyncTask {

	private Handler mhandler;
	private CAMApp app;
	
	/**
	 * The handler and task map go to the base class; the handler is also kept here for the result
	 * messages.
	 */
	public AllReadTask(Context context, Handler mhandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTasks) {
		super(context, mhandler, asyncTasks);
		this.mhandler = mhandler;
		app = CAMApp.getInstance();
	}
	/*
	 * 处理全部已读请求的结果
	 */
	@Override
	protected void onPostExecute(JSONObject hj) {
		super.onPostExecute(hj);
		if (isCancelled()) {
			return;
		}
		Message msg;
		if (Helper.check(hj)) {
			msg = new Message();
			msg.what = 0;
			mhandler.sendMessage(msg);
		}else{
			// The error text uses explanation first and falls back to message. It is an empty
			// string when both are missing or empty.
			String explanation = hj.optString("explanation", "");
			String explan = explanation.equals("") ? hj.optString("message", "") : explanation;
			msg = new Message();
			msg.what = 101;
			msg.obj = explan;
			mhandler.sendMessage(msg);
		}
	}

	/**
	 * Any exception while building the body or starting the task is caught and ignored, so no
	 * message reaches the handler in that case.
	 */
	public void req(int type) {
		HttpPost httpPost = new HttpPost(app.getRequestUrl().req(
				RequestURL.Path.AllReea));
		try {
			
			JSONObject json = new JSONObject();
			
			json.put("type", type);
			
			httpPost.setEntity(new StringEntity(json.toString()));
			execute(new HttpJson(httpPost));
		} catch (Exception e) {
		}
	}

}
