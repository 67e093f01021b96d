/*
 * Handles the server reply to finishing a mission and tells the caller's Handler the result.
 * Success sends what 0 with no payload. Cancellation sends an empty what 101, and a failed check
 * sends what 101 with the error text in a Bundle under EXTRA_ERR_INFO after showing it as a toast.
 */
package com.cyvonia.cam.android.mission.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class FinishMissionTask extends BaseAsyncTask {

	public static final String TAG = "respone FinishMissionTask task";
	public static final String EXTRA_ERR_INFO = "extra_err_info";

	private String missionid;

	public FinishMissionTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map,
			String missionid) {
		super(context, handler, map);
		this.missionid = missionid;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			if (null != mHandler) {
				mHandler.sendEmptyMessage(101);
			}
		} else {
			// Logs the raw reply at error level.
			Log.e("finish","finish result="+result.toString());
			if (Helper.check(result)) {
				// A reply that passes the check still counts as a failure when this task was built
				// with an empty mission id; that case sends what 101 with a fixed message and no
				// toast.
				if (!StringUtil.isEmpty(missionid)) {
					if (null != mHandler) {
						Message message = new Message();
						message.what = 0;
						mHandler.sendMessage(message);
					}
				}else{
					if (null != mHandler) {
						Message message = new Message();
						message.what = 101;
						Bundle isok = new Bundle();
						isok.putString(EXTRA_ERR_INFO,"\u4efb\u52a1id\u4e3a\u7a7a");
						message.obj = isok;
						mHandler.sendMessage(message);
						return;
					}
				}
			} else {
				// The error text is taken from "explanation", or from "message" when that is
				// empty.
				String errorMsg = result.optString("explanation", "");
				if(errorMsg.equals(""))
					errorMsg = result.optString("message", "");
				T.showShort(CAMApp.getInstance(), errorMsg);
				if (null != mHandler) {
					Message message = new Message();
					message.what = 101;
					Bundle isok = new Bundle();
					isok.putString(EXTRA_ERR_INFO,errorMsg);
					message.obj = isok;
					mHandler.sendMessage(message);
					return;
				}
			}
		}
	}
}
