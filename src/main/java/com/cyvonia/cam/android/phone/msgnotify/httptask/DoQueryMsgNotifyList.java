/*
 * Handles the response of a message/notice list query and turns it into a ListData of
 * MsgOrNotifyEntity for the caller's Handler. onPostExecute calls the base class first and then
 * sends one outcome. The outcomes are: what 1 if cancelled; the parsed list via sendMessage when
 * Helper.check accepts the result; what 10 with an error text in obj when parsing throws;
 * otherwise the message from createLogicErrorMsg.
 */
package com.cyvonia.cam.android.phone.msgnotify.httptask;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.msgnotify.model.MsgOrNotifyEntity;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoQueryMsgNotifyList extends BaseAsyncTask {
	/**
	 * JSON keys read from each element of the msgnoticelist array; MSG_NOTIFY_HASMORE is read from
	 * the top-level result instead.
	 */
	public static final String MSG_NOTIFY_ID = "msgnoticeid";
	public static final String MSG_NOTIFY_CONTENT = "content";
	public static final String MSG_NOTIFY_TITLE = "title";
	public static final String MSG_NOTIFY_SENDER = "sender";
	public static final String MSG_NOTIFY_CREATE_TIME = "createtime";
	public static final String MSG_NOTIFY_HASMORE = "hasmore";
	public static final String MSG_NOTIFY_PUBLISH_TIME = "publishtime";
	public static final String MSG_NOTIFY_TYPE = "type";
	public static final String MSG_NOTIFY_HASREAD = "hasread";

	/**
	 * Handler what codes for the failure paths; a successful list is posted through the inherited
	 * sendMessage rather than with a code here.
	 */
	public static final int QUERY_MSG_NOTIFY_CANCEL = 1;
	public static final int QUERY_MSG_NOTIFY_FAIL = 10;

	private int action;

	public DoQueryMsgNotifyList(
			Context context,
			Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> mTasks,int action) {
		super(context, handler, mTasks);
		this.action = action;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			mHandler.sendEmptyMessage(QUERY_MSG_NOTIFY_CANCEL);
		} else {
			if (Helper.check(result)) {

				ListData<MsgOrNotifyEntity> entitys = new ListData<MsgOrNotifyEntity>();

				try {
					MsgOrNotifyEntity entity;
					JSONArray jsonArray = result.optJSONArray("msgnoticelist");
					if (jsonArray == null) {
						jsonArray = new JSONArray();
					}
					// A missing hasmore flag defaults to true, so setAppend receives true unless
					// the server sends false.
					boolean hasMore = result.optBoolean(MSG_NOTIFY_HASMORE,
							true);
					entitys.setAppend(hasMore);
					// A missing "msgnoticelist" is treated as an empty list, so an empty page is
					// posted.
					for (int i = 0; i < jsonArray.length(); i++) {
						entity = new MsgOrNotifyEntity();
						// get(i) can throw JSONException, which the catch below handles; the cast
						// expects each array element to be an object.
						JSONObject object = (JSONObject) jsonArray.get(i);
						// The opt getters do not throw on absent keys: they give an empty string,
						// 0, 0 and false, so an element with missing fields still yields an
						// entity.
						entity.setId(object.optString(MSG_NOTIFY_ID));
						entity.setContent(object.optString(MSG_NOTIFY_CONTENT));
						entity.setTitle(object.optString(MSG_NOTIFY_TITLE));
						entity.setSender(object.optString(MSG_NOTIFY_SENDER));
						entity.setCreateTime(object
								.optLong(MSG_NOTIFY_CREATE_TIME));
						entity.setPublishtime(object
								.optLong(MSG_NOTIFY_PUBLISH_TIME));
						entity.setType(object.optInt(MSG_NOTIFY_TYPE));
						entity.setHasRead(object.optBoolean(MSG_NOTIFY_HASREAD));
						entitys.add(entity);
					}
					sendMessage(entitys);
				} catch (JSONException e) {
					CAMLog.e("respone", "DoQueryMsgNotifyList" + e.toString());
					e.printStackTrace();
					// On a parse error the entities built so far are dropped and only what 10 with
					// a fixed error text is posted.
					Message msg = new Message();
					msg.what = QUERY_MSG_NOTIFY_FAIL;
					msg.obj = "数据解析异常";
					mHandler.sendMessage(msg);
				}

			} else {
				mHandler.sendMessage(createLogicErrorMsg(result));
			}
		}
	}
}
