/*
 * Asks the server to delete one meeting by id and reports the outcome to the caller's handler. exe
 * posts the request on the thread pool, and onPostExecute handles the JSON response on the UI
 * thread. No local database is changed here.
 */
package com.cyvonia.cam.android.meeting.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class MeetDeleteTask extends BaseAsyncTask {
	
	public MeetDeleteTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
		super(context, handler, map);
	}

	public void exe(String id) {
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.MeetingRoomDeleteMeet));
		JSONObject json = new JSONObject();
		StringEntity entity = null;
		try {
			// The request body holds only the meeting id.
			json.put("id", id);
			
            CAMLog.d("MeetingRoomDeleteMeet", json.toString());
			entity = new StringEntity(json.toString() , "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpPost.setEntity(entity);
		HttpJson httpJson = new HttpJson(httpPost);
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, httpJson);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// A cancelled deletion sends no message.
		if (isCancelled()) {
			return;
		}
		if (Helper.check(result)) {
			if (mHandler != null) {
				Message msg = new Message();
				// Success is an empty message with what 0; the caller gets no data back.
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		} else {
			// A failed result is turned into a Message by createLogicErrorMsg and sent to the
			// handler.
			mHandler.sendMessage(createLogicErrorMsg(result));
		}
	}

}
