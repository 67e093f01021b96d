package com.cyvonia.cam.android.communication.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.util.Helper;

import org.json.JSONObject;

/**
 * 根据文件id获取ossid(GetOssid)
 * what 0: data中"ossid"; what 1: 失败, obj为原因
 */
public class GetOssidByFileIdTask extends BaseAsyncTask {

	public GetOssidByFileIdTask(Context context, Handler handler) {
		super(context, handler, null);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (mHandler == null || isCancelled()) {
			return;
		}
		Message msg = mHandler.obtainMessage();
		if (Helper.check(result)) {
			Bundle data = new Bundle();
			data.putString("ossid", result.optString("ossid", ""));
			msg.what = 0;
			msg.setData(data);
		} else {
			msg.what = 1;
			msg.obj = Helper.getErrReason(result);
		}
		mHandler.sendMessage(msg);
	}
}
