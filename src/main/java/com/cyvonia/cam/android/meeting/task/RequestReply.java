/*
 * Sends a reply to a meeting. Each method builds a JSON body with the reply type, the meeting id
 * and, when a MeetReplyBean is given, its content and optional recipient. It posts the body to the
 * AddMeetReply path and runs it through an AddReplyTask that gets the caller's Handler and the
 * bean. postCheckMeetReply differs only by adding latitude and longitude as lat and lng.
 */
package com.cyvonia.cam.android.meeting.task;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.meeting.bean.MeetReplyBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class RequestReply {

	public static void post(Context context,int type, String meetingId,
			MeetReplyBean replyBean, Handler handler) {
		try {
			AddReplyTask task = new AddReplyTask(context, handler, null,
					replyBean);
			String uri = CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.AddMeetReply);
			HttpPost post = new HttpPost(uri);
			JSONObject body = new JSONObject();
			body.put("type", type);
			body.put("meetingid", meetingId);
			// A null replyBean still sends a request, carrying only type and meetingid.
			if (replyBean != null) {
				body.put("content", replyBean.getContent());
				String to = replyBean.getRecver();
				// to is left out when the recipient is empty rather than sent blank.
				if (!StringUtil.isEmpty(to)) {
					body.put("to", to);
				}
			}
			// The full body is logged before sending, which helps when checking what the server
			// received.
			CAMLog.v("respone reply post", body.toString());
			post.setEntity(new StringEntity(body.toString(), "utf-8"));
			task.execute(new HttpJson(post));
		} catch (Exception e) {
			// Errors while building or starting the request stop here without being rethrown.
			T.showShort(CAMApp.getInstance(), "请求回复会议出错");
		}
	}

	public static void postCheckMeetReply(Context context, int type, String meetingId,
			MeetReplyBean replyBean, double latitude, double longitude, Handler handler) {
		try {
			AddReplyTask task = new AddReplyTask(context, handler, null, replyBean);
			String uri = CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.AddMeetReply);
			HttpPost post = new HttpPost(uri);
			JSONObject body = new JSONObject();
			body.put("type", type);
			// Coordinates are put as doubles with no range check, so 0 and 0 are sent unchanged.
			body.put("lat", latitude);
			body.put("lng", longitude);
			body.put("meetingid", meetingId);
			if (replyBean != null) {
				body.put("content", replyBean.getContent());
				String to = replyBean.getRecver();
				if (!StringUtil.isEmpty(to)) {
					body.put("to", to);
				}
			}
			CAMLog.v("respone reply post", body.toString());
			post.setEntity(new StringEntity(body.toString(), "utf-8"));
			task.execute(new HttpJson(post));
		} catch (Exception e) {
			T.showShort(CAMApp.getInstance(), "请求回复会议出错");
		}
	}
}
