/*
 * Sends an empty JSON POST to the LReplaceMan endpoint on the shared thread pool and forwards
 * three settings from the reply to mHandler. A reply passing Helper.check becomes a what-0 message
 * with isshow, minlength and maxlength in its Bundle. Other replies go through
 * createLogicErrorMsg.
 */
package com.cyvonia.cam.android.phone.leave.task;

import android.content.Context;
import android.os.Bundle;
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
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class LeaveReplaceManTask extends BaseAsyncTask{

	public LeaveReplaceManTask(Context c, Handler h,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> runMap) {
		super(c, h, runMap);
	}
	
	public void exe() {
		JSONObject send = new JSONObject();
		StringEntity stringEntity = null;
		try {
			// The body is always the empty object {}, because exe takes no arguments and puts
			// nothing into send.
			stringEntity = new StringEntity(send.toString(), HTTP.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.LReplaceMan);
		HttpPost httppost = new HttpPost(url);
		httppost.setEntity(stringEntity);
		executeOnExecutor(THREAD_POOL_EXECUTOR, new HttpJson(httppost));
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			return;
		}
		if(Helper.check(result)){
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				Bundle b = new Bundle();
				// Missing keys fall back to the org.json defaults, false for isshow and 0 for both
				// lengths, so the handler cannot tell an absent value from a real false or 0.
				b.putBoolean("isshow", result.optBoolean("isshow"));
				b.putInt("minlength", result.optInt("minlength"));
				b.putInt("maxlength", result.optInt("maxlength"));
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}else{
			mHandler.sendMessage(createLogicErrorMsg(result));
		}
	}
}
