/*
 * Sends an audit decision on one patch-clock application and passes the raw JSON reply back to the
 * Handler. exe builds the body from id, action, an optional reject text and an optional cc list,
 * then starts the task. onPostExecute logs the reply and forwards it as obj. The message's what
 * stays at its default 0, so the handler must judge success from the JSON itself.
 */
package com.cyvonia.cam.android.patchclock.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.patchclock.common.PatchClockUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PatchClockAuditTask extends BaseAsyncTask {

	public PatchClockAuditTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(context, handler, taskMap);
	}

	@Override
	protected void onPostExecute(JSONObject obj) {
		super.onPostExecute(obj);

		if (isCancelled())
			return;
		
		CAMLog.i("patchClockTag", "audit result="+obj.toString());
		
		if (mHandler != null) {
			Message msg = new Message();
			msg.obj = obj;
			mHandler.sendMessage(msg);
		}
	}

	public void exe(String id,int action,String reject,ArrayList<String> ccs) {
		JSONObject data = new JSONObject();
		try {
			data.put("id", id);
			data.put("action", action);
			// reject is put only when non-empty, so an empty or null reject sends no reject key at
			// all.
			if(!StringUtil.isEmpty(reject))
			  data.put("reject", reject);
			
			// ccs is left out for a null or empty list; PatchClockUtil.getCcJSONArray converts a
			// non-empty one.
			if(ccs!=null&&ccs.size()>0)
				data.put("ccs", PatchClockUtil.getCcJSONArray(ccs));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity body = null;
		try {
			body = new StringEntity(data.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		CAMLog.d("patchClockTag", data.toString());
		HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.patchClockAudit));
		post.setEntity(body);
		HttpJson j = new HttpJson(post);
		this.execute(new HttpJson[] { j });
	}
}
