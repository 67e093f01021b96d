/*
 * Handles the reply to a device-info upload task: after BaseAsyncTask's own post-execute step
 * runs, the JSON response is checked with Helper.check and a success or failure line is logged.
 * Nothing else is done with the response.
 */
package com.cyvonia.cam.android.phone.splash.task;

import android.content.Context;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import android.os.Handler;

import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class DoUploadDeviceInfo extends BaseAsyncTask {

	/**
	 * The handler and task map are only forwarded to BaseAsyncTask.
	 */
	public DoUploadDeviceInfo(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(context, handler, taskMap);
	}

	public static void postDeviceInfo() {
	}
	@Override
	protected void onPostExecute(JSONObject res) {
		super.onPostExecute(res);
		// A cancelled task skips the response check and logs nothing.
		if (this.isCancelled()) {
			super.onPostExecute(res);
			return;
		}
		if (Helper.check(res)) {
			CAMLog.v("respone", "上传设备信息成功");
		}else{
			CAMLog.e("respone", "上传设备信息失败");
		}
	}
}
