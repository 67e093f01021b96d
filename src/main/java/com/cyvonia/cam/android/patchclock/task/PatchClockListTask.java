/*
 * Fetches the patch-clock list, either as one page or as a single record, and forwards the raw
 * JSON reply to the Handler as obj. The message's what is left at 0. exe chooses the body, logs it
 * and posts it to the patchClockList path. onPostExecute ignores replies that arrive after
 * cancellation.
 */
package com.cyvonia.cam.android.patchclock.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PatchClockListTask extends BaseAsyncTask {

	public PatchClockListTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(context, handler, taskMap);
	}

	@Override
	protected void onPostExecute(JSONObject obj) {
		super.onPostExecute(obj);

		if (isCancelled())
			return;

		CAMLog.i("patchClockTag", "PatchClockListTask result="+obj.toString());
		if (mHandler != null) {
			Message msg = new Message();
			msg.obj = obj;
			mHandler.sendMessage(msg);
		}
	}

	public void exe(int filter, int limit, int offset,String showId) {
		JSONObject data = new JSONObject();
		try {
			// A non-empty showId switches the request to one record, sending only id and ignoring
			// filter, limit and offset. For example, exe(1, 20, 40, null) sends filter 1, limit 20
			// and offset 40.
			if(StringUtil.isEmpty(showId)){
				data.put("filter", filter);
				data.put("limit", limit);
				data.put("offset", offset);
			}else {
				data.put("id", showId);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity body = null;
		try {
			// StringEntity can throw for an unsupported charset, so its construction sits in its
			// own try after the body is built.
			body = new StringEntity(data.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		CAMLog.d("patchClockTag", data.toString());
		HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.patchClockList));
		post.setEntity(body);
		HttpJson j = new HttpJson(post);
		this.execute(new HttpJson[] { j });
	}
}
