/*
 * Sends a praise action on a visit. The visit id and an integer action are posted as UTF-8 JSON
 * and also given to PraiseVisitTask, which handles the response for the caller's Handler. A
 * failure while building the request shows a toast instead.
 */
package com.cyvonia.cam.android.customervisit.task;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class RequestPraise {
	public static void post(Context context,String id,int action,Handler handler) {
		PraiseVisitTask task;
		try {
			task = new PraiseVisitTask(context, handler, null,id,action);
			HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.PraiseVisit));
			JSONObject jo = new JSONObject();
			jo.put("id", id);
			// The action is sent exactly as given; no range is checked here.
			jo.put("action", action);
			httpPost
					.setEntity(new StringEntity(jo.toString(),
							"utf-8"));
			task.execute(new HttpJson(httpPost));
		} catch (Exception e) {
			T.showShort(CAMApp.getInstance(),"请求赞拜访出错" );
		}
	}
}
