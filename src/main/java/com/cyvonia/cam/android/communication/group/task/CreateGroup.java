/*
 * Turns the response of a group-creation request into a Handler message. On success it reads recid
 * and createtime from the nested "result" object and sends them as a map with code 2. On failure
 * it sends code 101 with the server's text, and a cancelled task sends nothing.
 */
package com.cyvonia.cam.android.communication.group.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 创建群组
 */
public class CreateGroup extends BaseAsyncTask {
	private Handler mhandler;

	public CreateGroup(Context context, Handler handler, HashMap<UUID,AsyncTask<HttpJson, Integer, JSONObject>> hashtasks, CAMApp app) {
		super(context, handler, hashtasks);
		mhandler = handler;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Unlike AlterGroup, cancellation is silent here, so the caller gets no message at all.
		if (isCancelled()){
		}else{
			if (Helper.check(result)) {
				CAMLog.v("respone", result.toString());
				JSONObject rep = result.optJSONObject("result");
				String recid = rep.optString("recid");
				long time = rep.optLong("createtime");
				// The receiving Handler must look up the keys "recid" and "createtime". createtime
				// is boxed as a Long and is 0 when the field is absent, because optLong defaults
				// to 0.
				HashMap<String, Object> map = new HashMap<String,Object>();
				map.put("recid", recid);
				map.put("createtime",time);
				Message msg = new Message();
				msg.obj = map;
				msg.what = 2;
				mhandler.sendMessage(msg);
			}else {
				// Uses the same fallback as the other tasks: "explanation" first, then "message",
				// else an empty string.
				String info = "";
				info = result.optString("explanation", "");
				if (info.equals("")){
					info = result.optString("message", "");
				}
				Message msg = new Message();
				msg.what = 101;
				msg.obj = info;
				mhandler.sendMessage(msg);
			}
		}	
	}
}
