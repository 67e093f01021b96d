/*
 * Fetches the replies under one meeting message and converts each JSON entry into a ReplyBean for
 * the caller's handler. exe stores the parent id and posts the request on the thread pool.
 * onPostExecute then parses the response on the UI thread and stamps that stored parent id onto
 * every reply, so the field links the two steps.
 */
package com.cyvonia.cam.android.meeting.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.news.bean.ReplyBean;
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

public class GetMeetMsgReplyTask extends BaseAsyncTask {

	private String parentid;

	public GetMeetMsgReplyTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
		super(context, handler, map);
	}

	public void exe(String parentId) {
		this.parentid = parentId;
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.MeetingRoomMeetReplyList));
		JSONObject json = new JSONObject();
		StringEntity entity = null;
		try {
			json.put("parentid", parentId);
			// Requests a fixed limit of 20 and sends no offset.
			json.put("limit", 20);

			CAMLog.d("MeetingRoomMeetReplyList", json.toString());
			entity = new StringEntity(json.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpPost.setEntity(entity);
		HttpJson httpJson = new HttpJson(httpPost);
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, httpJson);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// A cancelled task returns without notifying the handler.
		if (isCancelled()) {
			return;
		}
		if (Helper.check(result)) {
			JSONArray JAray = result.optJSONArray("list");
			ArrayList<ReplyBean> replys = new ArrayList<ReplyBean>();

			// An absent or empty list still produces a success message, carrying an empty list.
			if (JAray != null && JAray.length() > 0) {
				for (int i = 0; i < JAray.length(); i++) {

					JSONObject singleData = JAray.optJSONObject(i);
					// Non-object entries are skipped.
					if (singleData == null) {
						continue;
					}
					ReplyBean reply = new ReplyBean();
					// newsid holds the parent id given to exe.
					reply.newsid = parentid;
					reply.commentid = singleData.optString("commentid");
					reply.staffid = singleData.optString("staffid");
					reply.staffname = singleData.optString("staffname");
					reply.replystaff = singleData.optString("replystaff");
					reply.replystaffname = singleData
							.optString("replystaffname");
					reply.replycomment = singleData.optString("replycomment");
					reply.content = singleData.optString("content");
					// Missing fields fall back to the optX defaults: an empty string, false or 0.
					reply.haslike = singleData.optBoolean("haslike");
					reply.likecount = singleData.optInt("likecount");
					reply.dept = singleData.optString("dept");
					reply.time = singleData.optLong("time");
					JSONObject avtarJsonObject = singleData
							.optJSONObject("avatar");
					if (avtarJsonObject != null) {
						AvatarImage replyAvatarImage = new AvatarImage();
						replyAvatarImage.setName(avtarJsonObject
								.optString("name"));
						replyAvatarImage.setType(avtarJsonObject
								.optInt("type"));
						replyAvatarImage.setFileId(avtarJsonObject
								.optString("fileid"));
						// The avatar is set only when the entry has an avatar object.
						reply.avatar = replyAvatarImage;
					}
					replys.add(reply);
				}
			}
			if (mHandler != null) {
				Message msg = new Message();
				// what 0 with the reply list in obj; unlike the message list task, no hasmore flag
				// is sent.
				msg.what = 0;
				msg.obj = replys;
				mHandler.sendMessage(msg);
			}
		} else {
			mHandler.sendMessage(createLogicErrorMsg(result));
		}
	}

}
