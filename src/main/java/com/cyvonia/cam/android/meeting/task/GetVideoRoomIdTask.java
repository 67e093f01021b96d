/*
 * Asks the server for the video room assigned to a meeting and passes the returned connection
 * details to the caller's handler as a MeetAVBean. exe posts the meeting id on the thread pool,
 * and onPostExecute reads the JSON on the UI thread. Success is sent as what 0 and cancellation as
 * what 4. Other failures go through createLogicErrorMsg.
 */
package com.cyvonia.cam.android.meeting.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.meetingroom.bean.MeetAVBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVideoRoomIdTask extends BaseAsyncTask {

	public GetVideoRoomIdTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
		super(context, handler, map);
	}

	public void exe(String meetingId) {
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.VideoMeetRoomID));
		JSONObject json = new JSONObject();

		// JSON and encoding failures are only printed, and the request is still sent.
		try {
			json.put("meetingid", meetingId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CAMLog.d("VideoMeetRoomID", json.toString());
		StringEntity strEntity = null;
		try {
			strEntity = new StringEntity(json.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpPost.setEntity(strEntity);
		HttpJson httpJson = new HttpJson(httpPost);
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, httpJson);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			if (mHandler != null) {
				// Cancellation is reported as what 4, so the caller can tell it apart from
				// success.
				mHandler.sendEmptyMessage(4);
			}
			return;
		}
		if (Helper.check(result)) {
			// No message is built without a handler, so the bean is parsed only when someone will
			// receive it.
			if (mHandler != null) {
				Message msg = new Message();
				MeetAVBean bean = new MeetAVBean();
				// Every field is read as a string except capacity; missing ones become empty
				// strings or 0.
				bean.number = result.optString("number");
				bean.userid = result.optString("userid");
				bean.uuid = result.optString("uuid");
				bean.token = result.optString("token");
				bean.zak = result.optString("zak");
				bean.capacity = result.optInt("capacity");

				msg.obj = bean;
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		} else {
			if (mHandler != null) {
				// Error messages are also sent only when a handler is set.
				mHandler.sendMessage(createLogicErrorMsg(result));
			}
		}
	}
}
