/*
 * Posts a list of attendance ids to the UnauditLeaveNum endpoint and hands the raw JSON reply to
 * mHandler as msg.obj. Unlike the other leave tasks, the reply is not passed through Helper.check,
 * so the handler must inspect it itself. The message's what stays at its default 0.
 */
package com.cyvonia.cam.android.phone.leave.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.patchcheck.common.PatcheckUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveUnauditBillListTask extends BaseAsyncTask{

	public LeaveUnauditBillListTask(Context c, Handler h, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> runMap) {
		super(c, h, runMap);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			return;
		}
		CAMLog.i("patchCheck", "LeaveUnauditBillListTask result=" + result.toString());
		if(mHandler != null){
			Message message = new Message();
			message.obj = result;
			mHandler.sendMessage(message);
		}
	}
	
	public void exe(ArrayList<String> ccs) {
		JSONObject send = new JSONObject();
		StringEntity stringEntity = null;
		try {
			// A null or empty ccs sends {} with no attendanceids key; otherwise
			// PatcheckUtil.getCcJSONArray builds the array.
			if (ccs != null && ccs.size() > 0) {
				JSONArray ja = PatcheckUtil.getCcJSONArray(ccs);
				send.put("attendanceids", ja);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The entity is built in a separate try, so a JSONException from the array step still
		// leaves a body, without attendanceids, to send.
		try {
			stringEntity = new StringEntity(send.toString(), HTTP.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		CAMLog.d("patchCheck", send.toString());
		HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.UnauditLeaveNum));
		request.setEntity(stringEntity);
		// Started with execute, not executeOnExecutor(THREAD_POOL_EXECUTOR, ...), so it runs
		// wherever the base class's execute schedules it.
		execute(new HttpJson(request));
	}
}
