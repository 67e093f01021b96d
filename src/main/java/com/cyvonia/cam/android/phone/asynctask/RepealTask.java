/*
 * Sends a repeal request for one form code and reports the outcome through a Handler. repeal()
 * puts the code into a JSON body, posts it to the RepealRowAlter path and starts the task.
 * onPostExecute returns early if the task was cancelled. Otherwise it sends what=0 when
 * Helper.check accepts the reply, or what=1 with an error text read from "explanation", falling
 * back to "message".
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class RepealTask extends BaseAsyncTask {

	/**
	 * The class keeps its own handler reference for onPostExecute; when it is null, results are
	 * dropped without any message.
	 */
	private Handler mHandler;
	public RepealTask(Context mContext, Handler mHandler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> currentTasks) {
		super(mContext, mHandler, currentTasks);
		this.mHandler = mHandler;
	}
	@Override
	protected void onPostExecute(JSONObject apiBMResp) {
		super.onPostExecute(apiBMResp);
		if (isCancelled())
			return;
		if (Helper.check(apiBMResp)) {
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		} else {
			// "explanation" wins. "message" is read only when "explanation" is absent or empty, so
			// obj can still be "" if neither key has text.
			String errorInfo = apiBMResp.optString("explanation", "");
			if (errorInfo.equals("")) {
				errorInfo = apiBMResp.optString("message", "");
			}

			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = errorInfo;
				mHandler.sendMessage(msg);
			}

		}

	}
	// code 撤销申请单id
	public void repeal(String code) {
    	// A failure while building the URL, JSON or entity lands in the catch before execute, so
    	// no request is sent and the handler gets no message.
    	try {
    		String url = CAMApp.getInstance().getRequestUrl()
    				.req(RequestURL.Path.RepealRowAlter);
    		HttpPost httpPost = new HttpPost(url);
    		JSONObject jobj = new JSONObject();
    		jobj.put("code",code);
    		StringEntity stringEntity = new StringEntity(jobj.toString(), "utf-8");
    		httpPost.setEntity(stringEntity);
    		execute(new HttpJson[] { new HttpJson(httpPost) });
    	} catch (Exception e) {
    	}
	}

}
