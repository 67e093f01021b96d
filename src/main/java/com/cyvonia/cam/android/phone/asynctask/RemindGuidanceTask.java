/*
 * Sends a read-state update for a reminder. exe posts {function, id, state} as a UTF-8 JSON body
 * to the RemindGuidance path and starts the task. onPostExecute logs the reply and forwards the
 * whole JSON object as msg.obj to the inherited mHandler.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/** 红点设置已读状态任务
 */
public class RemindGuidanceTask extends BaseAsyncTask {

	private final String TAG = "RedDotGuidanceTask";
	
	public RemindGuidanceTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskList) {
		super(context, handler, taskList);
	}

	@Override
	protected void onPostExecute(JSONObject obj) {
		super.onPostExecute(obj);
		// A cancelled task sends nothing to the handler.
		if(isCancelled()){
			return;
		}
		CAMLog.i("RedDotGuidance", "setRead result=" + obj.toString());
		// mHandler comes from BaseAsyncTask; when it is null, the reply is only logged.
		if(mHandler!=null){
			Message msg = new Message();
			msg.obj = obj;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * function, id and state are copied into the body as given; nothing is checked here.
	 */
	public void exe(int function, String id, int state) {
		JSONObject jobject = new JSONObject();
		try {
			jobject.put("function", function);
			jobject.put("id", id);
			jobject.put("state", state);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity strEntity = null;
		try {
			strEntity = new StringEntity(jobject.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		CAMLog.d(TAG, jobject.toString());
		HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.RemindGuidance));
		request.setEntity(strEntity);
		execute(new HttpJson[] { new HttpJson(request) });
	}

}
