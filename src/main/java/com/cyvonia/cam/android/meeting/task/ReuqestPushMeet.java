/*
 * Requests a pushed meeting by its id. The body is only the meetingid, posted as UTF-8 JSON to the
 * GetPushMeet path and run through a GetPushMeetTask that receives the caller's Handler and the
 * same id. Errors while building or starting the request are caught and not rethrown.
 */
package com.cyvonia.cam.android.meeting.task;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ReuqestPushMeet {

	public static void post(Context context, String meetingId,
			Handler handler) {
		try {
			GetPushMeetTask task = new GetPushMeetTask(context, handler,
					null, meetingId);
			String uri = CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.GetPushMeet);
			HttpPost post = new HttpPost(uri);
			JSONObject body = new JSONObject();
			// 会议id
			body.put("meetingid", meetingId);
			post.setEntity(new StringEntity(body.toString(), "utf-8"));
			task.execute(new HttpJson(post));
		} catch (Exception e) {
			T.showShort(CAMApp.getInstance(), "请求获取推送会议出错");
		}
	}
}
