/*
 * Sends a request to add a work delegation and reports the outcome to a Handler. exe builds a JSON
 * body from the staff, function and scope lists and the start and end times. It posts that body as
 * UTF-8 to the DelegationAdd path on the thread pool executor. onPostExecute then sends a what=0
 * message when Helper.check accepts the response, or otherwise the message built by
 * createLogicErrorMsg.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加工作委托
 *
 */
public class DelegationAddTask extends BaseAsyncTask {

	public DelegationAddTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(context, handler, tasks);
		mContext = context;
		mHandler = handler;
	}

	/**
	 * Each list is written only when it is non-null and non-empty, so an empty list leaves its key
	 * out of the body rather than sending an empty array. For example, staffIds of a and b with
	 * empty functions yields staffIds, startDate and endDate but no functions key. The two times
	 * are always written exactly as passed.
	 */
	public void exe(ArrayList<String> staffIds, ArrayList<String> functions,
			long startDate, long endDate, ArrayList<String> scopeStaffs,
			ArrayList<String> scopeDepts) {
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.DelegationAdd));
		JSONObject jo = new JSONObject();
		try {
			if (staffIds != null && staffIds.size() > 0) {
				JSONArray jsonArray = new JSONArray();

				for (int i = 0; i < staffIds.size(); i++) {
					jsonArray.put(staffIds.get(i));
				}
				jo.put("staffIds", jsonArray);
			}

			if (functions != null && functions.size() > 0) {
				JSONArray jsonArray = new JSONArray();

				for (int i = 0; i < functions.size(); i++) {
					jsonArray.put(functions.get(i));
				}
				jo.put("functions", jsonArray);
			}

			if (scopeStaffs != null && scopeStaffs.size() > 0) {
				JSONArray jsonArray = new JSONArray();

				for (int i = 0; i < scopeStaffs.size(); i++) {
					jsonArray.put(scopeStaffs.get(i));
				}
				// The scope lists go out under the lowercase keys scopestaff and scopedept, the
				// same keys DelegationListTask reads back into applyStaffs and applyDepts.
				jo.put("scopestaff", jsonArray);
			}

			if (scopeDepts != null && scopeDepts.size() > 0) {
				JSONArray jsonArray = new JSONArray();

				for (int i = 0; i < scopeDepts.size(); i++) {
					jsonArray.put(scopeDepts.get(i));
				}
				jo.put("scopedept", jsonArray);
			}

			jo.put("startDate", startDate);
			jo.put("endDate", endDate);

			CAMLog.d("DelegationAdd", jo.toString());
			httpPost.setEntity(new StringEntity(jo.toString(), "utf-8"));
			// Any exception while building the body or starting the task is only printed, so in
			// that case no message reaches the handler.
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(
					httpPost));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onPostExecute(JSONObject jo) {
		super.onPostExecute(jo);
		// A cancelled task sends nothing, so the handler gets no callback at all.
		if (isCancelled()) {
			return;
		}
		// Success sends what=0 with no payload. Failure sends the message from createLogicErrorMsg
		// instead. Both branches skip sending when no handler was given.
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
