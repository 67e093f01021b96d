package com.cyvonia.cam.android.nvwa.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/**
 * Fetches a token string; what 0 carries it, and cancellation sends empty message 4.
 */
public class NvwaTokenTask extends BaseAsyncTask {

	public NvwaTokenTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncQueue) {
		super(context, handler, asyncQueue);
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		super.onPostExecute(json);
		if (isCancelled()) {
			if (null != mHandler) {
				mHandler.sendEmptyMessage(4);
			}
			return;
		}
		if (Helper.check(json)) {
			// A missing "token" is sent as an empty string on success.
			String token = json.optString("token");
			if(null != mHandler){
				Message msg = new Message();
				msg.what = 0;
				msg.obj = token;
				mHandler.sendMessage(msg);
			}
		}else{
			if (null != mHandler) {
    			mHandler.sendMessage(createLogicErrorMsg(json));
    		}
		}
	}

	/** 查询 */
	public void query() {
		// Failures while building or starting the request are swallowed, so the handler then
		// receives nothing.
		try{
			HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.NvwaToken));
			HttpJson httpJson = new HttpJson(httpPost);
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, httpJson);
		}catch(Exception e){
		}
	}

}
