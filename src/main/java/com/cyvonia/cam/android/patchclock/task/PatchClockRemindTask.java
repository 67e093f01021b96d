/*
 * Queries a badge count for one type by posting that type to the querybadge path. The raw JSON
 * reply goes to the Handler as obj, with what left at its default 0. The reply is logged first,
 * and a cancelled task sends nothing.
 */
package com.cyvonia.cam.android.patchclock.task;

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

public class PatchClockRemindTask extends BaseAsyncTask {

	public PatchClockRemindTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(context, handler, taskMap);
	}

	@Override
	protected void onPostExecute(JSONObject obj) {
		super.onPostExecute(obj);

		if (isCancelled())
			return;
		
		CAMLog.i("patchClockTag", "remind result="+obj.toString());
		
		if (mHandler != null) {
			Message msg = new Message();
			msg.obj = obj;
			mHandler.sendMessage(msg);
		}
	}

	public void exe(int type) {
		JSONObject data = new JSONObject();
		try {
			// type is the only key in the body; putting an int into a JSONObject does not fail in
			// practice, so the catch only logs.
			data.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity body = null;
		try {
			body = new StringEntity(data.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Logging the outgoing body under patchClockTag pairs it with the result line written in
		// onPostExecute.
		CAMLog.d("patchClockTag", data.toString());
		HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.querybadge));
		post.setEntity(body);
		HttpJson j = new HttpJson(post);
		this.execute(new HttpJson[] { j });
	}
}
