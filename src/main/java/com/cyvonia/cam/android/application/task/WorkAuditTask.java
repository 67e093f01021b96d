/*
 * Builds an audit request from an apply id, apply type, the chosen action and an optional list of
 * people to copy, then posts it as UTF-8 JSON to the audit path. The request is run through the
 * inherited executeOnExecutor on the thread pool. When the task finishes, onPostExecute reports to
 * the handler: a message with what 0 on success, or the message from createLogicErrorMsg when
 * Helper.check rejects the response.
 */
package com.cyvonia.cam.android.application.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.leave.bean.ActionBean;
import com.cyvonia.cam.android.phone.util.CAMLog;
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
 * 工作审批
 */
public class WorkAuditTask extends BaseAsyncTask {

	/**
	 * @param ctx
	 * @param mHandler
	 * @param mapTasks
	 */
	public WorkAuditTask(Context ctx, Handler mHandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> mapTasks) {
		super(ctx, mHandler, mapTasks);
	}

	/**
	 * 工作审核
	 */
	public void exe(String applyId, int type, ActionBean actionBean,
			ArrayList<String> copytos) {
		JSONObject js = new JSONObject();
		StringEntity params = null;
		try {
			js.put("applyid", applyId);
			js.put("applytype", type);
			js.put("result", actionBean.action);
			JSONArray array = new JSONArray();
			// The ccs key is written only when copytos holds at least one entry, so a null or
			// empty list sends no ccs field at all.
			if (copytos != null && copytos.size() > 0) {
				for (int i = 0; i < copytos.size(); i++) {
					array.put(copytos.get(i));
				}
				if (array.length() > 0) {
					js.put("ccs", array);
				}
			}
			CAMLog.d("WorkAuditTask audit", js.toString());
			// The body is encoded as UTF-8 so Chinese names and text in the JSON reach the server
			// intact.
			params = new StringEntity(js.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.audit));
		request.setEntity(params);
		HttpJson json = new HttpJson(request);
		// THREAD_POOL_EXECUTOR lets this request run in parallel with other tasks instead of
		// queuing behind them.
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, json);
	}

	@Override
	protected void onPostExecute(JSONObject jo) {
		super.onPostExecute(jo);
		// A cancelled task sends nothing to the handler.
		if (isCancelled()) {
			return;
		}
		// Helper.check on the response JSON decides which of the two messages the handler
		// receives.
		boolean isOk = Helper.check(jo);
		if (isOk) {
			if (null != mHandler) {
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);

			}
		} else {
			mHandler.sendMessage(createLogicErrorMsg(jo));

		}
	}
}
