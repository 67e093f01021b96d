package com.cyvonia.cam.android.communication.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.util.Helper;

import org.json.JSONObject;

/**
 * 复制文件得到新的文件id(COPYFILE)
 * what 0: data中"fileid"; what 1: 失败, obj为原因
 */
public class GetFileIdByFileIdTask extends BaseAsyncTask {

	public GetFileIdByFileIdTask(Context context, Handler handler) {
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
			data.putString("fileid", result.optString("fileid", ""));
			msg.what = 0;
			msg.setData(data);
		} else {
			msg.what = 1;
			msg.obj = Helper.getErrReason(result);
		}
		mHandler.sendMessage(msg);
	}
}
