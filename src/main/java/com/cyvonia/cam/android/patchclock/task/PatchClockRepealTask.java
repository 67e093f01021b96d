/*
 * Withdraws one patch-clock application by posting its id to the patchClockRepeal path.
 * onPostExecute logs the reply and forwards the unparsed JSONObject to the Handler as obj, with
 * what at 0. A cancelled task returns without sending anything.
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

public class PatchClockRepealTask extends BaseAsyncTask {

	public PatchClockRepealTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(context, handler, taskMap);
	}

	@Override
	protected void onPostExecute(JSONObject obj) {
		super.onPostExecute(obj);

		if (isCancelled())
			return;
		
		CAMLog.i("patchClockTag", "repeal result="+obj.toString());
		
		if (mHandler != null) {
			Message msg = new Message();
			msg.obj = obj;
			mHandler.sendMessage(msg);
		}
	}

	public void exe(String id) {
		JSONObject data = new JSONObject();
		try {
			// id is the only key sent; a null id leaves the key out, because JSONObject.put
			// removes a key whose value is null.
			data.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity body = null;
		try {
			body = new StringEntity(data.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The body is logged before sending, so it can be matched with the repeal result line
		// logged in onPostExecute.
		CAMLog.d("patchClockTag", data.toString());
		HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.patchClockRepeal));
		post.setEntity(body);
		HttpJson j = new HttpJson(post);
		this.execute(new HttpJson[] { j });
	}
}
