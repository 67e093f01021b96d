/*
 * Submits a new entrust record built from an Entrust object and reports success or a text error to
 * a Handler. query copies the staff id, start and end times, remark and flow list into a JSON body
 * and posts it to the EntrustSubmit path on the thread pool executor. onPostExecute sends what=0
 * on success and what=1 with the explanation or message text otherwise, and nothing once
 * cancelled.
 */
package com.cyvonia.cam.android.flowcenter.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.flowcenter.bean.Entrust;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.supervise.bean.FlowFunctionBean;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class EntrustSubmitTask extends BaseAsyncTask {

	private Context mContext;
	private Handler mHandler;

	public EntrustSubmitTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(context, handler, tasks);
		mContext = context;
		mHandler = handler;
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
		} else {
			String errorMsg = jo.optString("explanation", "");
			if (errorMsg.equals("")) {
				errorMsg = jo.optString("message", "");
			}
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = errorMsg;
				mHandler.sendMessage(msg);
			}
		}
	}

	public void query(Entrust e) {
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.EntrustSubmit));
		JSONObject jo = new JSONObject();
		try {
			// A null staffid or remark removes that key through JSONObject.put, so only non-null
			// values appear in the body.
			jo.put("staffid", e.staffid);
			jo.put("starttime", e.starttime);
			jo.put("endtime", e.endtime);
			jo.put("remark", e.remark);

			// Flows are written as objects with typeid and functiontype, whereas EntrustListTask
			// reads flows back as name and function. A null or empty flow list omits the flows
			// key.
			if (e.flows != null && e.flows.size() > 0) {
				JSONArray iftypes = new JSONArray();
				for (int i = 0; i < e.flows.size(); i++) {
					JSONObject flow = new JSONObject();
					FlowFunctionBean ff = e.flows.get(i);
					flow.put("typeid", ff.typeid);
					flow.put("functiontype", ff.functionType);
					iftypes.put(flow);
				}
				jo.put("flows", iftypes);
			}

			httpPost.setEntity(new StringEntity(jo.toString(), "utf-8"));
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(
					httpPost));
		} catch (Exception exception) {
		}
	}

}
