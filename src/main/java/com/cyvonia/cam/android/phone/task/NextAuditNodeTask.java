/*
 * Asks the server which audit nodes follow for an approval and delivers them as NodeBean objects.
 * exe builds a JSON body from the approval id and type, posts it to the NextAuditNode path and
 * starts the task on the shared thread pool. onPostExecute then runs with the response. Success
 * sends message 0 with the list, possibly empty; failure sends the message built by
 * createLogicErrorMsg.
 */
package com.cyvonia.cam.android.phone.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.bean.NodeBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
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

public class NextAuditNodeTask extends BaseAsyncTask {

	public NextAuditNodeTask(Context c, Handler handlerObj,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> mapRef) {
		super(c, handlerObj, mapRef);
	}

	/**
	 * exe both builds the request and starts the task, so each instance is started through it.
	 */
	public void exe(String approveId, int approveType) {
		StringEntity entity = null;

		JSONObject rootObj = new JSONObject();
		try {
			rootObj.put("id", approveId);
			rootObj.put("type", approveType);
			CAMLog.d("NextAuditNode", rootObj.toString());
			// The body is the UTF-8 text of an object such as {"id":"…","type":2}.
			entity = new StringEntity(rootObj.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpPost httppost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.NextAuditNode));
		httppost.setEntity(entity);
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new HttpJson(httppost));
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		super.onPostExecute(json);
		if (isCancelled()) {
			return;
		}
		if (Helper.check(json)) {
			JSONArray nodeArr = json.optJSONArray("list");
			ArrayList<NodeBean> list = new ArrayList<NodeBean>();
			// A missing or empty "list" still sends message 0 with an empty list.
			if (null != nodeArr && nodeArr.length() > 0) {
				for (int i = 0; i < nodeArr.length(); i++) {
					// Entries that are not objects are skipped; missing fields fall back to 0, an
					// empty string and false.
					JSONObject nodeObj = nodeArr.optJSONObject(i);
					if (null != nodeObj) {
						NodeBean node = new NodeBean();
						node.stafftype = nodeObj.optInt("stafftype");
						node.title = nodeObj.optString("title");
						node.nodeid = nodeObj.optString("nodeid");
						node.needauditor = nodeObj.optBoolean("needauditor");
						list.add(node);
					}
				}
			}
			if (null != mHandler) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = list;
				mHandler.sendMessage(msg);
			}
		} else {
			mHandler.sendMessage(createLogicErrorMsg(json));
		}
	}
}
