/*
 * Loads the replies under one comment of a form entry. `exe` keeps the entry id and posts `id`,
 * `typeid`, `staffid` and `commentid` as a UTF-8 JSON body to the `getReplyComments` path.
 * `onPostExecute` turns each `replylist` object into a `ReplyBean` tagged with the stored id. Each
 * bean gets its mentioned staff from `getStaff` and, when found, an avatar from the tenant staff
 * map read at construction. Success sends `what` 0 with the list and a `hasmore` flag in the
 * Bundle. A server error goes through `createLogicErrorMsg`, and a cancelled task sends nothing.
 */
package com.cyvonia.cam.android.customform.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.news.bean.CommentStaff;
import com.cyvonia.cam.android.news.bean.ReplyBean;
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

public class GetFormReplyCommentTask extends BaseAsyncTask {

	public GetFormReplyCommentTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(context, handler, taskMap);
	}

	/**
	 * These field initializers run right after the `super` call in the constructor, so the tenant
	 * staff map is read once per task, when it is created, and not when the response arrives.
	 */
	private CAMApp app = CAMApp.getInstance();
	private HashMap<String, Staff> staffHashMap = app.getStaffMap(
			app.getTenant(), false);

	/**
	 * The response rows do not carry the entry id, so `exe` stores it here and every bean copies
	 * it into `newsid`.
	 */
	String id;

	public void exe(String id, String typeId, String commentId, String staffId) {
		this.id = id;
		JSONObject jsonObject = new JSONObject();
		StringEntity entity = null;
		try {
			jsonObject.put("id", id);
			jsonObject.put("typeid", typeId);
			jsonObject.put("staffid", staffId);
			jsonObject.put("commentid", commentId);
			entity = new StringEntity(jsonObject.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.getReplyComments));
		post.setEntity(entity);
		HttpJson task = new HttpJson(post);
		executeOnExecutor(THREAD_POOL_EXECUTOR, task);
	}

	@Override
	protected void onPostExecute(JSONObject responseObj) {
		super.onPostExecute(responseObj);
		if (isCancelled()) {
			return;
		} else if (Helper.check(responseObj)) {

			JSONArray arr = responseObj.optJSONArray("replylist");

			ReplyBean bean;
			ArrayList<ReplyBean> list = new ArrayList<ReplyBean>();
			// A response without replylist makes arr null here, and the list then stays empty.
			for (int i = 0; arr != null && i < arr.length(); i++) {
				JSONObject tempJsonObject = arr.optJSONObject(i);
				// Entries that are not JSON objects are skipped and do not add a bean.
				if (tempJsonObject != null) {
					bean = new ReplyBean();
					bean.newsid = id;
					bean.commentid = tempJsonObject.optString("commentid");
					bean.staffid = tempJsonObject.optString("staffid");
					bean.staffname = tempJsonObject.optString("staffname");
					bean.replystaff = tempJsonObject.optString("replystaff");
					bean.replystaffname = tempJsonObject
							.optString("replystaffname");
					bean.replycomment = tempJsonObject
							.optString("replycomment");
					bean.content = tempJsonObject.optString("content");
					bean.haslike = tempJsonObject.optBoolean("haslike");
					bean.likecount = tempJsonObject.optInt("likecount");
					bean.dept = tempJsonObject.optString("dept");
					bean.time = tempJsonObject.optLong("time");
					bean.staffList = getStaff(tempJsonObject
							.optJSONArray("staffs"));

					// The avatar is set only when the reply's `staffid` is in the staff map read
					// at construction; otherwise the bean keeps its default avatar.
					Staff staff = staffHashMap.get(bean.staffid);
					if (staff != null) {
						bean.avatar = staff.getIconCustom();
					}

					list.add(bean);
				}
			}
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = list;
				Bundle b = new Bundle();
				// A missing `hasmore` key reads as false.
				b.putBoolean("hasmore", responseObj.optBoolean("hasmore"));
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		} else {
			// On a server error the handler receives the message built by `createLogicErrorMsg`
			// from the response.
			mHandler.sendMessage(createLogicErrorMsg(responseObj));
		}
	}

	/**
	 * Each object in `staffs` becomes a `CommentStaff` whose `arrow` starts at its `startIndex`; a
	 * null or empty array gives an empty list, never null, so callers can iterate the result
	 * directly.
	 */
	private ArrayList<CommentStaff> getStaff(JSONArray array) {
		ArrayList<CommentStaff> staffList = new ArrayList<CommentStaff>();
		if (array != null && array.length() > 0) {

			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				CommentStaff tempStaff = new CommentStaff();
				tempStaff.staffId = object.optString("staffid");
				tempStaff.staffName = object.optString("staffname");
				tempStaff.phone = object.optString("phone");
				tempStaff.startIndex = object.optInt("startindex");
				tempStaff.endIndex = object.optInt("endindex");
				tempStaff.arrow = tempStaff.startIndex;
				staffList.add(tempStaff);
			}
		}
		return staffList;
	}
}
