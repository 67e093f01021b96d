/*
 * Builds a mission-list query for the signed-in staff member and posts it on the
 * ThreadUtilUnlimited pool. When the query completes, it rebuilds the shared CAMApp.missionList
 * from the response's "list" array. CAMApp.missionMode steers both halves of the request: it picks
 * the endpoint, and mode 1 also changes the body. The result is reported to the handler as what 1
 * on success or what 0 on failure. Code reacting to what 1 can then read CAMApp.missionList, which
 * has been refilled by that point.
 */
package com.cyvonia.cam.android.newmission.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.newmission.bean.NewMission;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 任務列表 */
public class NewMissionListTask extends BaseAsyncTask {

	private Context mContext;
	/**
	 * Page size sent as "limit" alongside offset 0. Set it before calling exe, which reads it
	 * while building the body.
	 */
	public int limit = 100;
	public NewMissionListTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> requestMap) {
		super(context, handler, requestMap);
		mContext = context;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			return;
		}
		// The list is cleared before success is checked, so a null or failed result leaves it
		// empty rather than holding the previous missions. A cancelled task returns earlier and
		// leaves the list untouched.
		CAMApp.missionList.clear();
		CAMLog.i("missiontag", "missionlist result="+result);
		if (result != null
				&& Helper.isSuccess(result)) {
			JSONArray missionArray = result.optJSONArray("list");
			if (missionArray != null && missionArray.length() > 0) {
				for (int i = 0; i < missionArray.length(); i++) {
					JSONObject missionObject = missionArray.optJSONObject(i);
					NewMission mission = new NewMission();
					mission.id = missionObject.optString("id");
					mission.groupId = missionObject.optString("groupid");
					mission.groupName = missionObject.optString("groupname");
					mission.title = missionObject.optString("title");
					mission.timestr = missionObject.optString("timestr");
					mission.leader = missionObject.optString("leader");
					// The optInt fields become 0 when the key is missing, and the optString fields
					// become empty text.
					mission.progress = missionObject.optInt("progress");
					mission.state = missionObject.optInt("state");
					mission.urgeorMsg = missionObject.optString("urgeormsg");
					mission.parenttaskId = missionObject.optString("parenttaskid");
					mission.parenttaskName = missionObject.optString("parenttaskname");
					mission.myProgress = missionObject.optInt("myprogress");
					mission.projectName = missionObject.optString("projectname");
					CAMApp.missionList.add(mission);
				}
			}
			// Success is signalled even when "list" is absent or empty, in which case missionList
			// stays empty.
			if (mHandler != null) {
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
			}
		} else {
			if (mHandler != null) {
				Message message = new Message();
				message.what = 0;
				mHandler.sendMessage(message);
			}
		}
	}

	public void exe() {
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("staffid",
					CAMApp.getInstance().getSelfId());
			JSONArray completeArray = new JSONArray();
			// Default filter is completestates [1]. In mode 1 the same key is put again, replacing
			// it with [1, 2, 3].
			completeArray.put(1);
			mJsonObject.put("completestates", completeArray);
			mJsonObject.put("sort", 0);
			mJsonObject.put("offset", 0);
			mJsonObject.put("limit", limit);
			// Mode 1 narrows the query to missions whose members include the current staff id and
			// widens the completion states.
			if (CAMApp.missionMode == 1) {
				JSONArray memberarr = new JSONArray();
				memberarr.put(CAMApp.getInstance().getSelfId());
				JSONArray completearr = new JSONArray();
				completearr.put(1);
				completearr.put(2);
				completearr.put(3);
				mJsonObject.put("memberids", memberarr);
				mJsonObject.put("completestates", completearr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(mJsonObject.toString(), "UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		HttpPost mHttpPost = null;
		// Only mode 0 uses NewMissionList, and every other value uses ProJectMissionList. For
		// example, mode 2 reaches the project endpoint but with the mode-0 body, which has no
		// memberids.
		if (CAMApp.missionMode == 0) {
			mHttpPost = new HttpPost(
					CAMApp.getInstance().getRequestUrl()
							.req(RequestURL.Path.NewMissionList));
		}else{
			mHttpPost = new HttpPost(
					CAMApp.getInstance().getRequestUrl()
							.req(RequestURL.Path.ProJectMissionList));
		}
		mHttpPost.setEntity(entity);
		this.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(),new HttpJson(
				mHttpPost));

	}
}
