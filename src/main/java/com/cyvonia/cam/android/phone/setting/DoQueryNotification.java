/*
 * Background task for push-notification settings requests, run by the inherited base task, that
 * reports the outcome to one registered listener. A response passing Helper.check goes to
 * onSuccessRec with the whole JSON, and any other response goes to onFailRec. Nothing is reported
 * once the task is cancelled.
 */
package com.cyvonia.cam.android.phone.setting;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 提醒设置推送
 */
public class DoQueryNotification extends BaseAsyncTask {

	public interface PushSettingSuccessListener {
		public abstract void onSuccessRec(JSONObject json);

		public abstract void onFailRec();
	};

	private PushSettingSuccessListener listener;

	public DoQueryNotification(
			Context context,
			Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskList) {
		super(context, handler, taskList);

	}

	/**
	 * Must be called before the task finishes, because onPostExecute calls the listener without a
	 * null check.
	 */
	public void registerSettingListener(PushSettingSuccessListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPostExecute(JSONObject json) {

		super.onPostExecute(json);
		if(isCancelled()){
			return;
		}
		if (Helper.check(json)) {
			listener.onSuccessRec(json);
		} else {
			listener.onFailRec();
		}
	}
}
