/*
 * Fetches the flows that can be delegated and hands them to a Handler as WorkEntrustSubBean
 * objects. exe posts an empty JSON object to the DelegationFuncs path on the thread pool executor.
 * onPostExecute reads the response's list array and copies each entry's code and name. It sends
 * the resulting ArrayList as msg.obj with what=0, or the createLogicErrorMsg message when
 * Helper.check rejects the response.
 */
package com.cyvonia.cam.android.flowcenter.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.flowcenter.bean.WorkEntrustSubBean;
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

/**  
 * 
 * 获取授权流程列表
 *
 */
public class DelegationFuncsTask extends BaseAsyncTask {

	public DelegationFuncsTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(context, handler, tasks);
		mContext = context;
		mHandler = handler;
	}

	public void exe(){
		HttpPost httpPost = new HttpPost(
				CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.DelegationFuncs));
		JSONObject jo = new JSONObject();
		try {
			// The body is always an empty JSON object, since nothing is put into jo before it is
			// serialised.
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
			JSONArray resultArray = jo.optJSONArray("list");
			// The list is created before the array check, so a missing or empty list still yields
			// a what=0 message carrying an empty ArrayList rather than null.
			ArrayList<WorkEntrustSubBean> workEntustFlows = new ArrayList<WorkEntrustSubBean>();
			if (resultArray != null && resultArray.length() > 0) {
				for (int j = 0; j < resultArray.length(); j++) {
					JSONObject jsonObject = resultArray.optJSONObject(j);
					WorkEntrustSubBean iValue = new WorkEntrustSubBean();
					iValue.code = jsonObject.optString("code");
					iValue.name = jsonObject.optString("name");
					workEntustFlows.add(iValue);
				}
			}
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = workEntustFlows;
				mHandler.sendMessage(msg);
			}
		} else if (mHandler != null) {
			Message msg = createLogicErrorMsg(jo);
			mHandler.sendMessage(msg);
		}

	}
}
