/*
 * Asks the server for the attendance abnormal count and reports it. exe posts an empty JSON object
 * to the AtdAbnormalCount path on the shared thread pool. onPostExecute stores the returned
 * warningCount in the app-wide CAMApp.jqRedWarnDotMap under key 2002 and sends it to the caller's
 * Handler.
 */
package com.cyvonia.cam.android.phone.remind;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class MyAttAbnormalcountTask extends BaseAsyncTask {

	public MyAttAbnormalcountTask(Context ctx,
			Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTaskMap) {
		super(ctx, handler, asyncTaskMap);
	}

	public void exe() {
		HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.AtdAbnormalCount));

		JSONObject json = new JSONObject();
		StringEntity entity = null;
		try {
			// The body is the text {} in UTF-8, an encoding Java always supports, so the catch
			// does not run in practice.
			entity = new StringEntity(json.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		request.setEntity(entity);
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new HttpJson(request));
	}

	@Override
	protected void onPostExecute(JSONObject resultMsg) {
		super.onPostExecute(resultMsg);
		// A cancelled task reports message code 4 and stores no count.
		if (isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(4);
			}
			return;
		}
		if (Helper.check(resultMsg)) {
			// optInt yields 0 when warningCount is absent or not numeric, so a passing reply
			// without the field puts 0 under key 2002.
			int noticeCount = resultMsg.optInt("warningCount");
			CAMApp.jqRedWarnDotMap.put(2002, noticeCount);
			if (mHandler != null){
				// Success goes out as what 0 with the count in arg2; for example, a reply carrying
				// warningCount 3 yields arg2 3.
				Message msg = new Message();
				msg.arg2 = noticeCount;
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		} else if (mHandler != null) {
			mHandler.sendMessage(createLogicErrorMsg(resultMsg));
		}
	}
}
