/*
 * Binds a video meeting to an id of another kind, selected by an int type, with one HTTP POST, and
 * reports success or failure to a Handler. videoroomBindId starts the request. onPostExecute then
 * sends what 4 if cancelled, what 0 with no payload on success, or the createLogicErrorMsg message
 * otherwise.
 */
package com.cyvonia.cam.android.videomeeting.task;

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

/**
 * 视频会议和业务发送群聊绑定关系
 */
public class VideoRoomBindId extends BaseAsyncTask {

	public VideoRoomBindId(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskList) {
		super(context, handler, taskList);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(4);
			}
			return;
		}
		if (Helper.check(result)) {
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		} else {
			if (mHandler != null) {
				mHandler.sendMessage(createLogicErrorMsg(result));
			}
		}
	}

	/**
	 * The body is {"type": type, "number": number, "id": id}; a null number or id leaves that key
	 * out, because org.json's put with a null value removes the mapping.
	 */
	public void videoroomBindId(int type,String number,String id) {
		JSONObject param = null;
		param = new JSONObject();
		try {
			param.put("type", type);
			param.put("number", number);
			param.put("id", id);
			StringEntity entity = new StringEntity(param.toString(), "utf-8");

			HttpPost httpPost = new HttpPost(CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.VideoMeetBindID));
			httpPost.setEntity(entity);
			HttpJson httpJson = new HttpJson(httpPost);
			// An exception while building the request is only printed; the task does not run and
			// no message reaches the Handler.
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, httpJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
