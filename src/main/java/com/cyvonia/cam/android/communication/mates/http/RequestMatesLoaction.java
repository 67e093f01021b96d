/*
 * Sends a position query for the temporary communication circle as a POST to the ChatQuery path.
 * The request carries a fixed JSON message and runs on a ChatQueryTask. The context, handler and
 * task queue map go to the task unchanged, and the task handles the reply.
 */
package com.cyvonia.cam.android.communication.mates.http;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.communication.mates.bul.ChatQueryTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/*
 * 临时通信圈位置信息接口
 * 
 * */
public class RequestMatesLoaction {
	public static void post(Context context, Handler infohandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskQueue) {
		try {
			HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.ChatQuery));

			ChatQueryTask task = new ChatQueryTask(context, infohandler,
					taskQueue);
			// The finished body is {"message":{"kind":5,"type":1,"body":{}}}. The empty body means
			// the request has no parameters, and the entity is encoded as UTF-8.
			JSONObject jsobj = new JSONObject();
			JSONObject message = new JSONObject();

			message.put("kind", 5);
			message.put("type", 1);
			JSONObject body = new JSONObject();

			message.put("body", body);
			jsobj.put("message", message);

			StringEntity reqEntity = new StringEntity(jsobj.toString(), "utf-8");

			request.setEntity(reqEntity);

			task.execute(new HttpJson(request));

		} catch (Exception e) {
			// Any exception while building or starting the request is printed and swallowed. The
			// caller then gets no callback and no return value.
			e.printStackTrace();
		}
	}
}
