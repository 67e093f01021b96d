/*
 * Sends an approve or reject decision for a batch of overtime items as a POST to the
 * OvertimeAuditCheck path, then relays the reply. reject and agree build the same UTF-8 JSON body
 * and start the task. They differ in the action code, 1 for reject and 0 for agree, and in their
 * extra field. onPostExecute later sends what 0 on success, or what 1 with the 'explanation' or
 * 'message' text, to the handler given to the constructor.
 */
package com.cyvonia.cam.android.application.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class OvertimeCheckRejectTask extends BaseAsyncTask
{
	/**
	 * Every reply is sent through this handler, not through the base class's field.
	 */
	private Handler handler;

	public OvertimeCheckRejectTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> loadMap)
	{
		super(context, handler, loadMap);
		this.handler = handler;
	}

	@Override
	protected void onPostExecute(JSONObject result)
	{
		super.onPostExecute(result);
		// A cancelled run sends no message.
		if (isCancelled())
		{
			return;
		}
		if (Helper.check(result))
		{
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}
		else
		{
			String showText = result.optString("explanation", "");
			if (showText.equals(""))
				showText = result.optString("message", "");
			
			Message msg = new Message();
			msg.obj = showText;
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	public void reject(String reason,JSONArray ids)
	{
		HttpPost request = new HttpPost(
				CAMApp.getInstance().getRequestUrl()
						.req(RequestURL.Path.OvertimeAuditCheck));
		JSONObject body = new JSONObject();
		try
		{
			// Action 1 marks a rejection. The reason goes in unchecked; a null reason leaves the
			// key out, since JSONObject.put with a null value removes the mapping.
			body.put("action", 1);
			body.put("ids", ids);
			body.put("reason", reason);
			StringEntity se;
			se = new StringEntity(body.toString(), "utf-8");
			request.setEntity(se);
			execute(new HttpJson(request));
		}
		catch (Exception e)
		{
			// If building or starting the request throws, the error is only printed. The task is
			// then not started, and the handler hears nothing.
			e.printStackTrace();
		}
	}
	
	public void agree(String overHour,JSONArray ids)
	{
		HttpPost request = new HttpPost(
				CAMApp.getInstance().getRequestUrl()
						.req(RequestURL.Path.OvertimeAuditCheck));
		JSONObject body = new JSONObject();
		try
		{
			// Action 0 marks an approval of every id in the array.
			body.put("action", 0);
			body.put("ids", ids);
			// The field 'hour' is sent only when overHour is not empty, and then as the string
			// given, for example "2.5". Otherwise the body has no hour key.
			if(!StringUtil.isEmpty(overHour))
				body.put("hour", overHour);
			
			StringEntity se;
			se = new StringEntity(body.toString(), "utf-8");
			request.setEntity(se);
			execute(new HttpJson(request));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
