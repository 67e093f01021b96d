/*
 * Fetches one page of the messages left on a meeting from the server and turns the JSON reply into
 * CommentBean objects, each with a nested list of ReplyBean objects. The caller builds the task
 * with a context, a handler and the shared task map, then calls exe, which posts the request on
 * the thread pool. BaseAsyncTask delivers the JSON to onPostExecute on the UI thread. The id saved
 * by exe is stamped on every parsed comment and reply, so exe must run before the result is
 * handled.
 */
package com.cyvonia.cam.android.meeting.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.news.bean.CommentBean;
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

/**
 * 会议留言列表
 * 
 * @className GetMeetMsgListTask
 */
public class GetMeetMsgListTask extends BaseAsyncTask {

	private String id;

	public GetMeetMsgListTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
		super(context, handler, map);
	}

	/**
	 * Passes offset and limit to the server unchanged in the JSON body, together with the id.
	 */
	public void exe(String newsId, int offset, int limit) {
		id = newsId;
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.MeetingRoomMeetMSG));
		JSONObject json = new JSONObject();
		StringEntity entity = null;
		try {
			json.put("id", newsId);
			json.put("limit", limit);
			json.put("offset", offset);

			CAMLog.d("MeetingRoomMeetMSG", json.toString());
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
		// A cancelled task returns before parsing, so the handler receives no message at all.
		if (isCancelled()) {
			return;
		}
		if (Helper.check(result)) {
			JSONArray JAray = result.optJSONArray("list");
			ArrayList<CommentBean> newsList = new ArrayList<CommentBean>();

			// A missing or empty "list" still leads to a success message, carrying an empty list.
			if (JAray != null && JAray.length() > 0) {
				for (int i = 0; i < JAray.length(); i++) {

					JSONObject singleData = JAray.optJSONObject(i);
					// Entries that are not JSON objects are skipped rather than turned into empty
					// beans.
					if (singleData == null) {
						continue;
					}
					CommentBean comment = new CommentBean();
					// newsid comes from the id passed to exe, not from the response.
					comment.newsid = id;
					comment.commentid = singleData.optString("commentid");
					comment.staffid = singleData.optString("staffid");
					comment.staffname = singleData.optString("staffname");
					comment.time = singleData.optLong("time");
					comment.content = singleData.optString("content");
					comment.replycount = singleData.optInt("replycount");
					comment.dept = singleData.optString("dept");
					JSONObject avatarJson = singleData.optJSONObject("avatar");
					// The avatar stays unset when the entry has no avatar object.
					if (avatarJson != null) {
						AvatarImage avatarImage = new AvatarImage();
						avatarImage.setName(avatarJson.optString("name"));
						avatarImage.setType(avatarJson.optInt("type"));
						avatarImage.setFileId(avatarJson.optString("fileid"));
						comment.avatar = avatarImage;
					}
					JSONArray replyArr = singleData.optJSONArray("replylist");
					// replylist stays unset unless the entry carries at least one reply.
					if (replyArr != null && replyArr.length() > 0) {
						ArrayList<ReplyBean> replylist = new ArrayList<ReplyBean>();
						for (int j = 0; j < replyArr.length(); j++) {
							JSONObject repliesJsonObject = replyArr
									.optJSONObject(j);
							if (repliesJsonObject != null) {
								ReplyBean reply = new ReplyBean();
								// Each inline reply also takes the request id as its newsid, which
								// links it to the same meeting as its comment.
								reply.newsid = id;
								reply.commentid = repliesJsonObject
										.optString("commentid");
								reply.staffid = repliesJsonObject
										.optString("staffid");
								reply.staffname = repliesJsonObject
										.optString("staffname");
								reply.replystaff = repliesJsonObject
										.optString("replystaff");
								reply.replystaffname = repliesJsonObject
										.optString("replystaffname");
								reply.replycomment = repliesJsonObject
										.optString("replycomment");
								reply.content = repliesJsonObject
										.optString("content");
								reply.haslike = repliesJsonObject
										.optBoolean("haslike");
								reply.likecount = repliesJsonObject
										.optInt("likecount");
								reply.dept = repliesJsonObject
										.optString("dept");
								reply.time = repliesJsonObject.optLong("time");
								JSONObject avtarJsonObject = repliesJsonObject
										.optJSONObject("avatar");
								if (avtarJsonObject != null) {
									AvatarImage replyAvatarImage = new AvatarImage();
									replyAvatarImage.setName(avtarJsonObject
											.optString("name"));
									replyAvatarImage.setType(avtarJsonObject
											.optInt("type"));
									replyAvatarImage
											.setFileId(avtarJsonObject
													.optString("fileid"));
									reply.avatar = replyAvatarImage;
								}
								replylist.add(reply);
							}
						}
						comment.replylist = replylist;
					}
					newsList.add(comment);
				}
			}
			if (mHandler != null) {
				Message msg = new Message();
				// what 0 marks success. The list goes in obj, and the server's hasmore flag goes
				// in the data Bundle. A missing flag reads as false, which tells the caller
				// whether to request another page.
				msg.what = 0;
				msg.obj = newsList;
				Bundle bundle = new Bundle();
				bundle.putBoolean("hasmore", result.optBoolean("hasmore"));
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		} else {
			// The failed result is turned into a Message by createLogicErrorMsg and sent to the
			// handler.
			mHandler.sendMessage(createLogicErrorMsg(result));
		}
	}

}
