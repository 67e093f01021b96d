/*
 * Asks the server for group changes since a given version by posting
 * {"message":{"kind":2,"type":1,"body":{"version":...}}} to the ChatQuery path. QueryGroupTask,
 * which receives the handler, runs the HttpJson request on the shared thread pool. Any exception
 * while building or starting is printed, and nothing is sent.
 */
package com.cyvonia.cam.android.communication.http;

import android.os.Handler;

import com.cyvonia.cam.android.communication.task.QueryGroupTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.RequestURL;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class RequestChangedGroups{
	
	public static void post(Handler handler,long version){
	    try{
	        HttpPost httpPost=new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.ChatQuery));
	        QueryGroupTask queryGroupTask=new QueryGroupTask(CAMApp.getInstance(),handler,null,CAMApp.getInstance());
	        JSONObject object=new JSONObject();
	        JSONObject obMainJSONObject=new JSONObject();
	        JSONObject body=new JSONObject();
	        body.put("version", version);
	        // kind 2 here, where the department and staff requests send 1 and 3 to the same path
	        // with the same shape.
	        obMainJSONObject.put("kind", 2);
	        obMainJSONObject.put("type", 1);
	        obMainJSONObject.put("body", body);
	        object.put("message",obMainJSONObject);
	        httpPost.setEntity(new StringEntity(object.toString(), "utf-8"));
	        queryGroupTask.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), new HttpJson(httpPost));
	    }catch(Exception e){
	        e.printStackTrace();
	    }
	}
}
