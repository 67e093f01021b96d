/*
 * Requests the patch-clock location list by posting an empty JSON object to the PatchClockLocList
 * path. onPostExecute logs the reply and hands the unparsed JSONObject to the Handler as obj, with
 * what left at 0. Nothing is sent back if the task was cancelled.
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
import org.json.JSONObject;

public class PatchClockLocTask extends BaseAsyncTask {

	public PatchClockLocTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(context, handler, taskMap);
	}

	@Override
	protected void onPostExecute(JSONObject obj) {
		super.onPostExecute(obj);

		if (isCancelled())
			return;

		CAMLog.i("patchClockTag", "PatchClockLocTask result="+obj.toString());
		if (mHandler != null) {
			Message msg = new Message();
			msg.obj = obj;
			mHandler.sendMessage(msg);
		}
	}

	public void exe() {
		// The body is always the empty object "{}", so the request carries no parameters.
		JSONObject data = new JSONObject();
		StringEntity body = null;
		try {
			body = new StringEntity(data.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The logged body is the same string that was placed in the entity.
		CAMLog.d("patchClockTag", data.toString());
		HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.PatchClockLocList));
		post.setEntity(body);
		HttpJson j = new HttpJson(post);
		this.execute(new HttpJson[] { j });
	}
}
