/*
 * Maps a caller-started request's reply to Handler codes, as RepealApplyTask does. On success it
 * also attaches the id of the OverTimeBean given at construction, so the receiver knows which
 * entry the reply concerns. what 0 carries a Bundle with the key "id". Cancellation sends 4, and
 * failures use createLogicErrorMsg.
 */
package com.cyvonia.cam.android.application.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.application.bean.OverTimeBean;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/*
 * 撤销加班单时的Task
 */
public class RepealOvertimeTask extends BaseAsyncTask {

	/**
	 * Bean supplied by the caller; only its id is read, and only on success.
	 */
	private OverTimeBean bean;
	
	public RepealOvertimeTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskList,OverTimeBean bean) {
		super(context, handler, taskList);
		this.bean = bean;
	}
	
	@Override
	protected void onPostExecute(JSONObject json) {
		super.onPostExecute(json);
		if (isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(4);
			}
			return;
		}

		if (Helper.check(json)) {
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				Bundle data = new Bundle();
				// The id comes from the constructor's bean, not from the server response.
				data.putString("id", bean.getId());// 加班单id
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		} else {
			if (mHandler != null) {
				Message msg = createLogicErrorMsg(json);
				mHandler.sendMessage(msg);
			}
		}
	}

}
