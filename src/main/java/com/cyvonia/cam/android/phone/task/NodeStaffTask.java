/*
 * Fetches the staff for one audit node and resolves them against the app's cached staff map. exe
 * posts the approval id, type and node id to the NodeStaff path on the shared thread pool. The
 * response "list" holds staff ids. onPostExecute looks each one up in the current tenant's staff
 * map and keeps only those found, so the list sent with message 0 can be shorter than the
 * response. Failure sends the message from createLogicErrorMsg.
 */
package com.cyvonia.cam.android.phone.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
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

public class NodeStaffTask extends BaseAsyncTask {

	public NodeStaffTask(Context c, Handler handlerObj, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> mapRef) {
		super(c, handlerObj, mapRef);
	}

	public void exe(String id, int type, String nodeId) {
		StringEntity entity = null;
		JSONObject rootObj = new JSONObject();
		try {
			rootObj.put("id", id);
			rootObj.put("type", type);
			rootObj.put("nodeid", nodeId);
			CAMLog.d("NodeStaff", rootObj.toString());
			// The body is the UTF-8 text of an object with "id", "type" and "nodeid".
			entity = new StringEntity(rootObj.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost httppost = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.NodeStaff));
		httppost.setEntity(entity);
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(httppost));
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		super.onPostExecute(json);
		if (isCancelled()) {
			return;
		}
		if (Helper.check(json)) {
			JSONArray nodeArr = json.optJSONArray("list");
			ArrayList<Staff> list = new ArrayList<Staff>();
			if (null != nodeArr && nodeArr.length() > 0) {
				for (int i = 0; i < nodeArr.length(); i++) {
					CAMApp app = CAMApp.getInstance();
					// The list holds plain id strings. An id absent from the tenant's map yields
					// null and is skipped below, so the result order follows the response minus
					// unknown ids.
					Staff s = (Staff) app.getStaffMap(app.getTenant(), false).get(nodeArr.optString(i));
					if (null != s) {
						list.add(s);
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
