/*
 * Sends a staff-message change to the ChatOperation path. The caller's body is wrapped as
 * {"message":{"kind":3,"type":1,"body":body}}, and an AlterStaffMsgTask reports the result through
 * the given handler.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.RequestURL;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class AlterStaffMagHttp {
	public static void post(Context context,Handler handler,JSONObject body) {
		try {
			HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.ChatOperation));
			// Because the map is null, the task is not registered in any request list.
			AlterStaffMsgTask task = new AlterStaffMsgTask(context, handler,null);
			JSONObject massage=new JSONObject(),message1=new JSONObject();
			massage.put("kind", 3);
			massage.put("type", 1);
			massage.put("body", body);
			message1.put("message", massage);
			StringEntity se = new StringEntity(message1.toString(), "utf-8");
			request.setEntity(se);
			task.execute(new HttpJson[] { new HttpJson(request)});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
