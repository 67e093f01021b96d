/*
 * Posts a reply to a meeting and reports the outcome to a Handler. exe() builds the JSON body from
 * its arguments, leaving out optional fields that are empty, and sends it to the
 * MeetingRoomMeetReply URL on the thread pool. onPostExecute then sends a bare what=0 Message on
 * success, or a createLogicErrorMsg Message otherwise.
 */
package com.cyvonia.cam.android.meeting.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class MeetReplyTask extends BaseAsyncTask {

	public MeetReplyTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskPool) {
		super(context, handler, taskPool);
	}

	/**
	 * The id and type are always sent. The content, reply comment id and parent id are sent only
	 * when non-empty, and the coordinates only as a pair.
	 */
	public void exe(String meetId, int type, String content, String parentId,double lat,double lng,
			String replycommentid) {
		JSONObject object = new JSONObject();

		StringEntity stringEntity = null;
		try {
			object.put("id", meetId); // 会议 id
			object.put("type", type);// 回复类型
			if(!TextUtils.isEmpty(content)){
				object.put("content", content);// 回复内容
			}
			if(!TextUtils.isEmpty(replycommentid)){
				object.put("replycommentid",replycommentid);
			}
			if(!TextUtils.isEmpty(parentId)){
				object.put("parentid", parentId);// 父类id
			}
			// Both coordinates must be strictly positive to be sent. lat 31.2 with lng 121.5 is
			// included, but a 0 or any negative value drops both keys.
			if(lat > 0 && lng > 0){
				object.put("lat",lat);
				object.put("lng",lng);
			}
			CAMLog.d("MeetingRoomMeetReply",object.toString());
			stringEntity = new StringEntity(object.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			// If building the JSON or the entity throws, the post still goes out, with a null
			// entity.
			stringEntity = null;
		}

		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.MeetingRoomMeetReply));
		httpPost.setEntity(stringEntity);

		executeOnExecutor(THREAD_POOL_EXECUTOR, new HttpJson[] { new HttpJson(
				httpPost) });
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			return;
		}

		// Success carries no data, only what=0, so callers learn nothing beyond acceptance.
		if (Helper.check(result)) {
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
			

		} else {
			mHandler.sendMessage(createLogicErrorMsg(result));
		}

	}

}
