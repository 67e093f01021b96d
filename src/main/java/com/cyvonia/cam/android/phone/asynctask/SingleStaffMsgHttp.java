/*
 * Builds a chat query request and hands the caller's body to a SingleStaffMsgTask that reports to
 * handler h. The body is wrapped as {"message":{"kind":3,"type":3,"body":body}} and posted to the
 * ChatQuery path. The task is started through executeOnExecutor with THREAD_POOL_EXECUTOR instead
 * of plain execute().
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.RequestURL;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class SingleStaffMsgHttp {
	public static void post(Context mContext, Handler h, JSONObject body) {
		try {
			HttpPost httpPost = new HttpPost(CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.ChatQuery));
			SingleStaffMsgTask task = new SingleStaffMsgTask(mContext, h, null);
			JSONObject jobj = new JSONObject();
			JSONObject jMess = new JSONObject();
			jMess.put("kind", 3);
			jMess.put("type", 3);
			jMess.put("body", body);
			jobj.put("message", jMess);
			StringEntity stringEntity = new StringEntity(jobj.toString(),
			"utf-8");
			httpPost.setEntity(stringEntity);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson[] { new HttpJson(httpPost) });

		} catch (Exception e) {
			// Execution never reached the task here, so h receives no message for this request.
			e.printStackTrace();
		}

	}
}
