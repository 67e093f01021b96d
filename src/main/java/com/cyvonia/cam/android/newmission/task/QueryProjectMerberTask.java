/*
 * Posts a project id to the queryProjectMember endpoint. On reply, it turns the returned staff ids
 * into Staff objects by looking them up in the map the caller supplied. The filtered map is stored
 * with CAMApp.setManagerStaffMap and, when the context is a NewMissionActivity, also in that
 * activity's memberMap. The handler, if one was given, receives what 0 on success or what 1 with
 * error text on failure.
 */
package com.cyvonia.cam.android.newmission.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.newmission.activity.NewMissionActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 获取项目成员 */
public class QueryProjectMerberTask extends BaseAsyncTask {
	private Context mContext;
	/**
	 * Lookup table only: it is read and never changed. It must be non-null once a successful
	 * response has items, because get is called on it for each entry.
	 */
	private HashMap<String, Staff> staffHashMap;
	public QueryProjectMerberTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> requestMap,HashMap<String, Staff> tempMap) {
		super(context, handler, requestMap);
		mContext = context;
		staffHashMap = tempMap;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			return;
		}
		if (result != null
				&& Helper.isSuccess(result)) {
			JSONArray Array = result.optJSONArray("list");
			// If "list" is absent or empty, neither the activity's memberMap nor the app's manager
			// map is replaced, yet what 0 is still sent. A project that previously returned three
			// members therefore keeps those three.
			if (Array != null && Array.length() > 0) {
				HashMap<String, Staff> memberMap = new HashMap<String, Staff>();
				for (int i = 0; i < Array.length(); i++) {
					JSONObject Object = Array.optJSONObject(i);
					String staffid = Object.optString("staffid");
					// Ids missing from the lookup map are dropped, and repeated ids collapse to
					// one entry. For example, returned ids [a, b, a] with only a known give {a}.
					Staff staff = staffHashMap.get(staffid);
					if(null != staff){
						memberMap.put(staffid, staff);
					}
				}
				// The type check lets the task run from any Context, and only a NewMissionActivity
				// gets its field set directly.
				if (mContext instanceof NewMissionActivity) {
					((NewMissionActivity)mContext).memberMap = memberMap;
				}
				CAMApp.getInstance().setManagerStaffMap(memberMap);
			}
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		} else {
			if (mHandler != null) {
				// Error text prefers "explanation" and falls back to "message", and a null result
				// sends empty text.
				String explanation = "";
				if (result != null) {
					explanation = result.optString("explanation", "");
					if (explanation.equals("")) {
						explanation = result.optString("message", "");
					}
				}
				Message msg = new Message();
				msg.obj = explanation;
				msg.what = 1;
				mHandler.sendMessage(msg);
			}

		}
	}

	/**
	 * Sends {"id": id} as the UTF-8 body.
	 */
	public void exe(String id) {
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(mJsonObject.toString(), "UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		HttpPost mHttpPost = new HttpPost(
				CAMApp.getInstance().getRequestUrl()
						.req(RequestURL.Path.queryProjectMember));
		mHttpPost.setEntity(entity);
		this.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(),new HttpJson(
				mHttpPost));

	}
}
