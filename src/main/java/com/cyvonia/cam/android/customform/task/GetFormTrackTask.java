/*
 * Fetches the flow track of a form entry, a list of steps with their comments and replies. `exe`
 * keeps the entry id and posts `id`, `typeid` and a fixed `limit` to the `getTracks` path.
 * `onPostExecute` maps each `flows` object to a `CustfFlow`. Each step also gets its mentioned
 * staff from `getStaff` and its nested `replylist` as `ReplyBean`s tagged with the stored id.
 * Success sends `what` 0 with the list, a server error goes through `createLogicErrorMsg`, and a
 * cancelled task sends nothing.
 */
package com.cyvonia.cam.android.customform.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customform.bean.CustfFlow;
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

public class GetFormTrackTask extends BaseAsyncTask {

	/**
	 * Sent as `limit` in every request; no offset is sent, so each call asks for the same first
	 * page.
	 */
	private int limit = 10;

	public GetFormTrackTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(context, handler, taskMap);
	}

	private CAMApp app = CAMApp.getInstance();
	private HashMap<String, Staff> staffHashMap = app.getStaffMap(
			app.getTenant(), false);

	/**
	 * Kept from `exe` so the nested reply beans can set `newsid`; the response rows do not carry
	 * it.
	 */
	private String id;

	public void exe(String id, String typeId) {
		this.id = id;
		JSONObject jsonObject = new JSONObject();
		StringEntity entity = null;
		try {
			jsonObject.put("id", id);
			jsonObject.put("typeid", typeId);
			jsonObject.put("limit", limit);
			entity = new StringEntity(jsonObject.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.getTracks));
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

			JSONArray arr = responseObj.optJSONArray("flows");
			ArrayList<CustfFlow> list = new ArrayList<CustfFlow>();
			if (arr != null && arr.length() > 0) {
				boolean first = true;
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.optJSONObject(i);
					CustfFlow flow = new CustfFlow();
					flow.action = obj.optString("action");
					flow.staffid = obj.optString("staffid");
					flow.name = obj.optString("staffname");
					flow.isEnableEeply = obj.optBoolean("isenablereply");
					// `isNewEip` depends only on the key being present, so `"hasaudit": false`
					// still sets it to true.
					if (obj.has("hasaudit")) {
						flow.isNewEip = true;
					}
					flow.hasAudit = obj.optBoolean("hasaudit");
					flow.reasonTitle = obj.optString("reasontitle");
					// Only the first step whose `hasAudit` is false gets a `showLeftDot` value: 1
					// when it is the first step, 2 otherwise. For example, `hasaudit` values
					// [true, true, false, false] give step 2 the value 2 and leave step 3 at its
					// default. A step with no `hasaudit` key reads as false and can be that step.
					if (flow.hasAudit == false && first == true) {
						if (i == 0) {
							flow.showLeftDot = 1;
						} else {
							flow.showLeftDot = 2;
						}
						first = false;
					}
					flow.time = obj.optLong("time");
					flow.phone = obj.optString("phone");
					flow.tag = obj.optString("tag");
					flow.reason = obj.optString("reason");
					flow.commentid = obj.optString("commentid");
					flow.content = obj.optString("content");
					flow.replycount = obj.optInt("replycount");
					flow.staffList = getStaff(obj.optJSONArray("staffs"));
					JSONArray aarr = obj.optJSONArray("replylist");
					// `replylist` is assigned only when the array has entries; otherwise the flow
					// keeps its default value for that field.
					if (aarr != null && aarr.length() > 0) {
						ArrayList<ReplyBean> alist = new ArrayList<ReplyBean>();
						for (int j = 0; j < aarr.length(); j++) {
							JSONObject tempJsonObject = aarr.optJSONObject(j);
							// Non-object reply entries are skipped.
							if (tempJsonObject != null) {
								ReplyBean bean = new ReplyBean();
								bean.newsid = id;
								bean.commentid = tempJsonObject
										.optString("commentid");
								bean.staffid = tempJsonObject
										.optString("staffid");
								bean.staffname = tempJsonObject
										.optString("staffname");
								bean.phone = tempJsonObject.optString("phone");
								bean.replystaff = tempJsonObject
										.optString("replystaff");
								bean.replystaffname = tempJsonObject
										.optString("replystaffname");
								bean.replycomment = tempJsonObject
										.optString("replycomment");
								bean.replyPhone = tempJsonObject
										.optString("replyphone");
								bean.content = tempJsonObject
										.optString("content");
								bean.haslike = tempJsonObject
										.optBoolean("haslike");
								bean.likecount = tempJsonObject
										.optInt("likecount");
								bean.dept = tempJsonObject.optString("dept");
								bean.time = tempJsonObject.optLong("time");
								bean.staffList = getStaff(tempJsonObject
										.optJSONArray("staffs"));
								alist.add(bean);
							}
						}
						flow.replylist = alist;
					}
					list.add(flow);
				}
			}
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = list;
				mHandler.sendMessage(msg);
			}
		} else {
			// On a server error the handler receives the message built by `createLogicErrorMsg`
			// from the response.
			mHandler.sendMessage(createLogicErrorMsg(responseObj));
		}
	}

	/**
	 * Each `staffs` object becomes a `CommentStaff` with `arrow` starting at `startIndex`; a null
	 * or empty array yields an empty list rather than null.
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
