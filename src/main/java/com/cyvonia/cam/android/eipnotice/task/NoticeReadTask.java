/*
 * Tells the server that a notice was read and reports the outcome to a handler. query stores the
 * id before posting it. On success onPostExecute sends message what 0 carrying that id, which the
 * adapter uses to mark its bean read; on failure it sends the message built by
 * createLogicErrorMsg.
 */
package com.cyvonia.cam.android.eipnotice.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.cam.android.eipnotice.commom.NoticeConstant;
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

public class NoticeReadTask extends BaseAsyncTask {

	private Handler mHandler;
	/**
	 * Set by query before the request starts and read back in onPostExecute, so one task instance
	 * tracks one id.
	 */
	private String noticeId;

	public NoticeReadTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(context, handler, taskMap);
		mHandler = handler;
	}

	@Override
	protected void onPostExecute(JSONObject response) {
		super.onPostExecute(response);
		if (isCancelled())
			return;
		if (Helper.check(response)) {
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = noticeId;
				mHandler.sendMessage(msg);
			}
		} else {
			if (mHandler != null) {
				mHandler.sendMessage(createLogicErrorMsg(response));
			}
		}
	}

	/**
	 * 消息已读
	 */
	public void query(String id) {
		noticeId = id;
		HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.NoticeRead));
		JSONObject data = new JSONObject();
		try {
			// A null or empty id leaves the body as an empty JSON object, but the request is still
			// sent.
			if (!TextUtils.isEmpty(id)) {
				data.put(NoticeConstant.ID, id);
			}
			request.setEntity(new StringEntity(data.toString(), "utf-8"));
			execute(new HttpJson(request));

		} catch (Exception e) {
			return;
		}
	}

}
