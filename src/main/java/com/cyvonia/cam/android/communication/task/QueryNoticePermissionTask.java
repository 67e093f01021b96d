/*
 * Fetches the recipients the user may send notices to. queryPermission posts an empty JSON object
 * to the QueryNoticePermission path. onPostExecute copies the "recipients" type, department ids
 * and staff ids into a RecipientsInfo and sends it with what 0, while a rejected response becomes
 * a message through createLogicErrorMsg. Cancellation sends 4, and the method then goes on to the
 * result checks.
 */
package com.cyvonia.cam.android.communication.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.RecipientsInfo;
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
 * 获取权限的异步线程
 */
public class QueryNoticePermissionTask extends BaseAsyncTask {

	public QueryNoticePermissionTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTaskMap) {
		super(context, handler, asyncTaskMap);
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled() && mHandler != null) {
			mHandler.sendEmptyMessage(4);
		}
		if (Helper.check(result)) {
			RecipientsInfo recipientsInfo = new RecipientsInfo();
			JSONObject obj = result.optJSONObject("recipients");
			ArrayList<String> deptList = new ArrayList<String>();
			ArrayList<String> staffList = new ArrayList<String>();
			recipientsInfo.setType(obj.optInt("type"));
			if (obj.has("deptlist")) {
				JSONArray deptArry = obj.optJSONArray("deptlist");
				// A list is attached only when its array has entries, so an empty array leads to
				// no setDeptList or setStaffList call.
				if (deptArry.length() > 0) {
					int deptReceiverCount = deptArry.length();
					for (int i = 0; i < deptReceiverCount; i++) {
						deptList.add(deptArry.optString(i));
					}
					recipientsInfo.setDeptList(deptList);
				}
			}

			if (obj.has("stafflist")) {
				JSONArray staffArry = obj.optJSONArray("stafflist");
				if (staffArry.length() > 0) {
					int staffReceiverCount = staffArry.length();
					for (int i = 0; i < staffReceiverCount; i++) {
						staffList.add(staffArry.optString(i));
					}
					recipientsInfo.setStaffList(staffList);
				}
			}
			Message msg = new Message();
			msg.obj = recipientsInfo;
			msg.what = 0;
			mHandler.sendMessage(msg);
		} else {
			mHandler.sendMessage(createLogicErrorMsg(result));
		}
	}

	public void queryPermission() {
		// The request needs no parameters, so the body is just "{}".
		JSONObject object = new JSONObject();
		try {
			StringEntity stringEntity = new StringEntity(object.toString(), "utf-8");
			HttpPost httpRequest = new HttpPost(CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.QueryNoticePermission));
			httpRequest.setEntity(stringEntity);
			HttpJson httpJson = new HttpJson(httpRequest);
			this.execute(httpJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
