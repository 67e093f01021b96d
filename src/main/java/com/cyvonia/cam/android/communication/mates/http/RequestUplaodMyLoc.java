/*
 * Uploads the user's own position for the temporary communication circle as a POST to the
 * ChatOperation path. Longitude, latitude and address are wrapped in a JSON message and run on an
 * UpdateMyLocAsyncTask. The context, handler and shared task queue map go to the task unchanged.
 */
package com.cyvonia.cam.android.communication.mates.http;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.communication.mates.bul.UpdateMyLocAsyncTask;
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
 * 临时通信圈位置上传接口
 * 
 * */
public class RequestUplaodMyLoc {

	public static void post(Context context, Handler infohandler,
			double lng, double lat, String address, 
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskQueue) {
		try {
			HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.ChatOperation));

			UpdateMyLocAsyncTask task = new UpdateMyLocAsyncTask(context, infohandler,
					taskQueue);
			JSONObject jsobj = new JSONObject();
			JSONObject message = new JSONObject();

			message.put("kind", 4);
			message.put("type", 1);
			// With lng 116.4, lat 39.9 and address "X", the body becomes
			// {"message":{"kind":4,"type":1,"body":{"lng":116.4,"lat":39.9,"address":"X"}}}.
			// org.json's put rejects NaN or infinite doubles with a JSONException, and that
			// exception is caught below.
			JSONObject body = new JSONObject();
			body.put("lng", lng);
			body.put("lat", lat);
			// In Android's org.json, putting a null value removes the key, so a null address
			// leaves the field out of the body.
			body.put("address",address);

			message.put("body", body);
			jsobj.put("message", message);

			StringEntity reqEntity = new StringEntity(jsobj.toString(), "utf-8");

			request.setEntity(reqEntity);

			task.execute(new HttpJson(request));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
