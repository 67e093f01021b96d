package com.cyvonia.cam.android.communication.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 获取文件下载地址(DiskGetUrl)
 * what 0: obj为Bundle(extra_url, extra_heads); what 101: 获取失败, obj为原因; 取消时 9702
 */
public class GetDownloadUrlTask extends BaseAsyncTask {

	private FileBean fileBean;

	public GetDownloadUrlTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map, FileBean fileBean) {
		super(context, handler, map);
		this.fileBean = fileBean;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (mHandler == null) {
			return;
		}
		if (isCancelled()) {
			mHandler.sendEmptyMessage(9702);
			return;
		}
		Message msg = mHandler.obtainMessage();
		if (Helper.check(result)) {
			Bundle bundle = new Bundle();
			bundle.putString("extra_url", result.optString("url", ""));
			bundle.putSerializable("extra_heads", JSONParseHelper.getHeads(result.optJSONArray("heads")));
			msg.what = 0;
			msg.obj = bundle;
		} else {
			msg.what = 101;
			msg.obj = Helper.getErrReason(result);
		}
		mHandler.sendMessage(msg);
	}
}
