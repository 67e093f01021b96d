/*
 * Sends a tip-amount setting to the server as the JSON body {"tipamount": n} of a POST to the
 * NumberSetting path. The request runs through a FaceAsyncTask that is given the caller's handler,
 * so the reply is handled there.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.face.asynctask.FaceAsyncTask;
import com.cyvonia.cam.android.phone.util.RequestURL;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class NumberSettingHttp {
    public static  void post(Context context,Handler handler,int tipamount){
	try {
	    HttpPost request = new HttpPost(
		    CAMApp.getInstance().getRequestUrl()
			    .req(RequestURL.Path.NumberSetting));
	    FaceAsyncTask task = new FaceAsyncTask(context,
		    handler, null);
	    JSONObject jbody = new JSONObject();
	    jbody.put("tipamount", tipamount);
	    StringEntity entity = new StringEntity(jbody.toString(),
		    "utf-8");
	    request.setEntity(entity);
	    task.execute(new HttpJson[] { new HttpJson(request) });

	} catch (Exception e) {
	    // If building or starting the request fails, the error is only printed and the handler
	    // gets no message from here.
	    e.printStackTrace();
	}
    }
}
