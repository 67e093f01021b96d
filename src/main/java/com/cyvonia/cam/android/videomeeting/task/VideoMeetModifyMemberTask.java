/*
 * Sends one change to a video meeting's members, with invitees to add and staff ids to remove, as
 * a single JSON POST, and reports the outcome to a Handler. The caller starts it with
 * modifyMember. onPostExecute then sends what 4 if the task was cancelled, what 0 with no payload
 * on success, or the message from createLogicErrorMsg otherwise.
 */
package com.cyvonia.cam.android.videomeeting.task;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.videomeeting.bean.InviteBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class VideoMeetModifyMemberTask extends BaseAsyncTask {

	public VideoMeetModifyMemberTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskList) {
		super(context, handler, taskList);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(4);
			}
			return;
		}
		if (Helper.check(result)) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(0);
			}
		} else {
			if (mHandler != null) {
				mHandler.sendMessage(createLogicErrorMsg(result));
			}
		}
	}

	public void modifyMember(String id, ArrayList<InviteBean> add,
			ArrayList<String> delete) {
		JSONObject param = null;
		param = new JSONObject();
		try {
			param.put("id", id);
			// A null add list leaves "addlist" out entirely, while an empty list sends an empty
			// array; "deletelist" follows the same rule.
			if (add != null) {
				int size = add.size();
				JSONArray adds = new JSONArray();
				for (int i = 0; i < size; i++) {
					InviteBean bean = add.get(i);
					JSONObject obj = new JSONObject();
					obj.put("staffid", bean.staffid);
					// The memo is sent only when it is not empty, so staffid "s1" with memo ""
					// becomes {"staffid":"s1"}.
					if(!StringUtil.isEmpty(bean.memo)){
						obj.put("memo", bean.memo);
					}
					adds.put(obj);
				}
				param.put("addlist", adds);
			}
			if (delete != null) {
				int size = delete.size();
				JSONArray deletes = new JSONArray();
				for (int i = 0; i < size; i++) {
					// Deletions are plain staff id strings, so add ["s1"] with delete ["s2"] gives
					// {"id":…,"addlist":[{"staffid":"s1"}],"deletelist":["s2"]}.
					deletes.put(delete.get(i));
				}
				param.put("deletelist", deletes);
			}
			StringEntity entity = new StringEntity(param.toString(), "utf-8");

			CAMLog.d("respone modifymemeber", param.toString());
			HttpPost httpPost = new HttpPost(CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.VideoMeetModifyMember));
			httpPost.setEntity(entity);
			HttpJson httpJson = new HttpJson(httpPost);
			// Any exception while building the body is printed and the task is not executed, so
			// the Handler gets no message.
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, httpJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
