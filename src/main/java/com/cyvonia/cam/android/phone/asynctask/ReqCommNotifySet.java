/*
 * Sends the user's chat notification preferences to the ChatOperation endpoint. The three flags
 * (push, sound, vibration) go into a body object inside a message with kind 5 and type 1. The JSON
 * is logged and then run through a CommNotifySetTask built with the same flags and with null for
 * the handler and task map.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.content.Context;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ReqCommNotifySet {
	public static void requestNotifySetting(Context mContext, boolean push,
			boolean sound, boolean vabration) {
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.ChatOperation));

		CommNotifySetTask task = new CommNotifySetTask(mContext, null, null,
				push, sound, vabration);
		try {
			JSONObject jobj = new JSONObject();
			JSONObject jMess = new JSONObject();
			JSONObject jobj2 = new JSONObject();
			// The resulting body is
			// {"message":{"kind":5,"type":1,"body":{"chat_push":push,"sound":sound,"vibration":vabration}}}.
			// The parameter is spelled vabration, but the JSON key is "vibration".
			jobj2.put("chat_push", push);
			jobj2.put("sound", sound);
			jobj2.put("vibration", vabration);
			jMess.put("kind", 5);
			jMess.put("type", 1);

			jMess.put("body", jobj2);
			jobj.put("message", jMess);
			CAMLog.v("respone notify setting", jobj.toString());
			StringEntity stringEntity = new StringEntity(jobj.toString(),
					"utf-8");
			httpPost.setEntity(stringEntity);

			task.execute(new HttpJson[] { new HttpJson(httpPost) });

		} catch (Exception e) {
			// Here execute has not been reached, so no request goes out. Because no handler was
			// given, nothing is reported back.
			e.printStackTrace();
		}

	}
}
