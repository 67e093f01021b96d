/*
 * Posts an audit action for one or several patch-check records to the audit endpoint and forwards
 * the raw JSON reply. Callers pick an exe overload, which builds the body, wraps it in HttpJson
 * and calls execute. onPostExecute then logs the reply and sends it as obj of a plain Message
 * whose what is 0. When the task is cancelled, no message is sent at all, unlike the list tasks.
 */
package com.cyvonia.cam.android.patchcheck.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.patchcheck.common.PatcheckUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatcheckAuditTask extends BaseAsyncTask {

	public PatcheckAuditTask(Context activity, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> list) {
		super(activity, handler, list);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// A cancelled audit delivers nothing, so the handler is never called.
		if (this.isCancelled()) {
			return;// 判断是否点击了取消请求
		}
		CAMLog.i("patchCheck", "audit result=" + result.toString());
		if (null != mHandler) {
			Message msg = new Message();
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Batch form: the ids go into an "ids" array. E.g. ids [a,b] with action 1 and no text or ccs
	 * sends {"ids":["a","b"],"action":1}.
	 */
	public void exe(ArrayList<String> ids, int action, String result,
			String reason, ArrayList<String> ccs) {
		StringEntity entity = null;
		JSONObject json = new JSONObject();
		try {
			JSONArray idArray = new JSONArray();
			for (int i = 0; i < ids.size(); i++) {
				idArray.put(ids.get(i));
			}
			json.put("ids", idArray);
			json.put("action", action);
			// Empty audit text and an empty reject reason are left out of the body instead of
			// being sent as blank fields.
			if (!StringUtil.isEmpty(result)) {
				json.put("auditresult", result);
			}
			if (!StringUtil.isEmpty(reason)) {
				json.put("reject", reason);
			}
			// The "ccs" key is added only for a non-empty list; the array is built by
			// PatcheckUtil.getCcJSONArray.
			if (null != ccs && ccs.size() > 0) {
				JSONArray jsonArray = PatcheckUtil.getCcJSONArray(ccs);
				json.put("ccs", jsonArray);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			entity = new StringEntity(json.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		CAMLog.d("patchCheck", json.toString());
		HttpPost httpRequest = new HttpPost(CAMApp.getInstance()
				.getRequestUrl().req(RequestURL.Path.patcheckAudit));
		httpRequest.setEntity(entity);
		execute(new HttpJson(httpRequest));
	}

	/**
	 * Single-record form: identical to the batch overload except that it sends one "id" string in
	 * place of the "ids" array.
	 */
	public void exe(String id, int action, String result, String reason, ArrayList<String> ccs) {
		StringEntity entity = null;
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("action", action);
			if (!StringUtil.isEmpty(result)) {
				json.put("auditresult", result);
			}
			if (!StringUtil.isEmpty(reason)) {
				json.put("reject", reason);
			}
			if (null != ccs && ccs.size() > 0) {
				JSONArray jsonArray = PatcheckUtil.getCcJSONArray(ccs);
				json.put("ccs", jsonArray);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			entity = new StringEntity(json.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		CAMLog.d("patchCheck", json.toString());
		HttpPost httpRequest = new HttpPost(CAMApp.getInstance()
				.getRequestUrl().req(RequestURL.Path.patcheckAudit));
		httpRequest.setEntity(entity);
		execute(new HttpJson(httpRequest));
	}

}
