/*
 * Cancels one work delegation by its id and reports the result to a Handler. exe posts a UTF-8
 * JSON body holding only the id to the DelegationCancel path on the thread pool executor.
 * onPostExecute sends a what=0 message with no payload when Helper.check accepts the response, or
 * otherwise the createLogicErrorMsg message, and sends nothing once cancelled.
 */
package com.cyvonia.cam.android.flowcenter.task;

import android.content.Context;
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

/**  
 * 
 * 取消工作委托
 *
 */
public class DelegationCancelTask extends BaseAsyncTask {

	public DelegationCancelTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(context, handler, tasks);
		mContext = context;
		mHandler = handler;
	}
	
	public void exe(String id){
		HttpPost httpPost = new HttpPost(
				CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.DelegationCancel));
		JSONObject jo = new JSONObject();
		try {
			// A null id is passed to JSONObject.put, which removes the key, so the body is then an
			// empty object.
			jo.put("id", id);
			
			CAMLog.d("DelegationCancel", jo.toString());
			httpPost.setEntity(new StringEntity(jo.toString(), "utf-8"));
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(
					httpPost));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPostExecute(JSONObject jo) {
		super.onPostExecute(jo);
		if (isCancelled()) {
			return;
		}
		if (Helper.check(jo)) {
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		} else if (mHandler != null) {
			Message msg = createLogicErrorMsg(jo);
			mHandler.sendMessage(msg);
		}
	}

}
