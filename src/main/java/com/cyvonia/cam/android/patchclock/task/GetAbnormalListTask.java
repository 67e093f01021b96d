/*
 * Requests the abnormal check-in list and turns the reply into CheckLoc objects for the caller's
 * Handler. exe posts an empty JSON object to the PatchAbnormalList path and starts the task.
 * onPostExecute receives the parsed JSONObject and stops if the task was cancelled. Otherwise it
 * sends a what-0 message carrying the list, or the message built by createLogicErrorMsg when
 * Helper.check rejects the reply.
 */
package com.cyvonia.cam.android.patchclock.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.patchclock.bean.CheckLoc;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetAbnormalListTask extends BaseAsyncTask {

	public GetAbnormalListTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(context, handler, taskMap);
	}

	@Override
	protected void onPostExecute(JSONObject obj) {
		super.onPostExecute(obj);

		if (isCancelled())
			return;

		if (Helper.check(obj)) {
			JSONArray arr = obj.optJSONArray("list");
			ArrayList<CheckLoc> mList = new ArrayList<CheckLoc>();

			// A missing or empty list array still yields an empty, non-null list, so the handler
			// gets what 0 with zero items rather than an error.
			if ((arr != null) && (arr.length() > 0)) {
				for (int i = 0; i < arr.length(); i++) {
					JSONObject cobj = arr.optJSONObject(i);

					// optJSONObject returns null for entries that are not objects, and those
					// entries are skipped.
					if (cobj != null) {
						CheckLoc loc = new CheckLoc();
						// Absent keys fall back to org.json defaults: 0 for checktype and
						// checktime, an empty string for text, and NaN for lng and lat.
						loc.checktype = cobj.optInt("checktype");
						loc.checktime = cobj.optLong("checktime");
						loc.description = cobj.optString("description");
						loc.setLng(cobj.optDouble("lng"));
						loc.setLat(cobj.optDouble("lat"));
						loc.setAddress(cobj.optString("location"));
						mList.add(loc);
					}
				}
			}

			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = mList;
				mHandler.sendMessage(msg);
			}
		} else {
			mHandler.sendMessage(createLogicErrorMsg(obj));
		}
	}

	public void exe() {
		JSONObject data = new JSONObject();
		StringEntity body = null;
		try {
			body = new StringEntity(data.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.PatchAbnormalList));
		post.setEntity(body);
		HttpJson j = new HttpJson(post);
		// The single HttpJson is the task's only parameter; its JSONObject result comes back
		// through onPostExecute.
		this.execute(new HttpJson[] { j });
	}
}
