/*
 * Reacts to the server reply for deleting a voice attachment of a work log. When Helper.check
 * accepts the reply, it broadcasts an update_logvoice_progress_intent_filter intent carrying the
 * WorkLog, the voice id and function 1, so registered receivers can update. A rejected reply only
 * derives an error string and reports nothing. Cancellation returns silently.
 */
package com.cyvonia.cam.android.newlog.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.cyvonia.cam.android.newlog.bean.WorkLog;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class DelVoiceTask extends BaseAsyncTask{

	private Context mContext;
	private String logId;
	private String voiceId;
	private WorkLog log;
	private CAMApp app;

	public DelVoiceTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map,
			WorkLog log, String voiceId, CAMApp app) {
		super(context, handler, map);
		this.mContext = context;
		this.log = log;
		this.voiceId = voiceId;
		this.app = app;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if(isCancelled()){
			return;
		}
		if(Helper.check(result)){
			try {
				// Receivers registered for this action read the "worklog", "logvoice" and
				// "function" extras. Here function is always 1, and the voice is identified by
				// voiceId.
				Intent intent=new Intent("update_logvoice_progress_intent_filter");
				intent.putExtra("worklog", log);
				intent.putExtra("logvoice",voiceId);
				intent.putExtra("function",1);
				mContext.sendBroadcast(intent);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {//提交失败
			String error=result.optString("explanation", "");
			if(error.equals("")){
				error=result.optString("message", "");
			}
		}
	}
}
