/*
 * Fetches per-status meeting counts from the server and passes them to a Handler. exe() posts an
 * empty JSON body to the MeetingRoomRedCount URL on the thread pool. When the reply arrives,
 * onPostExecute either packs five integer counts into a what=0 Message or sends the error Message
 * built by createLogicErrorMsg when Helper.check rejects the result.
 */
package com.cyvonia.cam.android.meeting.task;

import android.content.Context;
import android.os.Bundle;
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

public class MeetRedCountTask extends BaseAsyncTask {

	public MeetRedCountTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskPool) {
		super(context, handler, taskPool);
	}

	/**
	 * The body is an empty JSON object, so nothing in the call chooses which counts come back.
	 */
	public void exe() {
		JSONObject object = new JSONObject();
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(object.toString(), "UTF-8");
			CAMLog.d("MeetingRoomRedCount", "MeetRedCountTask 红点请求:" + object.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.MeetingRoomRedCount));
		httpPost.setEntity(stringEntity);

		// The prepared post is wrapped in a single HttpJson, which becomes the task's only
		// parameter; it runs on THREAD_POOL_EXECUTOR rather than through execute.
		executeOnExecutor(THREAD_POOL_EXECUTOR, new HttpJson[] { new HttpJson(
				httpPost) });
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// A cancelled task returns here before any Message is built, so the handler hears nothing
		// at all.
		if (isCancelled()) {
			return;
		}

		if (Helper.check(result)) {
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				Bundle b = new Bundle();
				// Any count missing from the reply becomes 0 through optInt, so the receiver
				// always finds all five keys. For example, a reply holding only startcount 3
				// yields startcount 3 and four zeros.
				b.putInt("notstartcount", result.optInt("notstartcount", 0));
				b.putInt("refusecount", result.optInt("refusecount", 0));
				b.putInt("cancelcount", result.optInt("cancelcount", 0));
				b.putInt("endcount", result.optInt("endcount", 0));
				b.putInt("startcount", result.optInt("startcount", 0));
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
			

		} else {
			// Rejected replies are turned into an error Message by the inherited
			// createLogicErrorMsg.
			mHandler.sendMessage(createLogicErrorMsg(result));
		}

	}

}
