/*
 * Posts an authorization request built from a card number and reports the JSON reply to the
 * handler passed in at construction. getAuthorize builds and executes the request. When
 * Helper.check accepts the result, onPostExecute sends what 0 with the host field as obj;
 * otherwise createLogicErrorMsg handles the result.
 */
package com.cyvonia.cam.android.interaction;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class UploadLoginDataTask extends BaseAsyncTask {

	public static final String OPENID_UPLOADLOGIN = "openid",
			APPID_UPLOADLOGIN = "appid", TENANT_UPLOADLOGIN = "tenant",
			HOST_UPLOADLOGIN = "host";
	
	public UploadLoginDataTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(context, handler, tasks);
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if(this.isCancelled()){
			// A cancelled task also sends what 4, and the result check below still runs
			// afterwards.
			mHandler.sendEmptyMessage(4);
		}
		boolean isFineReturn = Helper.check(result);
		if (isFineReturn) {
			// A missing host field yields optString's default instead of null.
			String host = result.optString(HOST_UPLOADLOGIN);
			Message message = new Message();
			message.what = 0;
			message.obj = host;
			mHandler.sendMessage(message);
			
		}  else {
			createLogicErrorMsg(result);
		}
	}
	
	public void getAuthorize(String cardno){
		JSONObject jObject = new JSONObject();
		try {
			
			// The body is an empty JSON object sent as UTF-8; the card number travels only in the
			// query string.
			StringEntity entity = new StringEntity(jObject.toString(), "utf-8");
			// cardno is URL encoded before it is appended to the query.
			HttpPost httpPost = new HttpPost("http://api.attendance.example/oauth/authorize?appid="+URLEncoder.encode(cardno, "utf-8"));
			httpPost.setEntity(entity);
			this.execute(new HttpJson[]{
					new HttpJson(httpPost)
			});
			
		} catch (Exception e) {

			// An encoding or entity failure is only logged. The task is then never executed, and
			// the handler receives no message.
			e.printStackTrace();
			
		}
		
	}

}
