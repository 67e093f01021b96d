package com.cyvonia.cam.android.business.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.UUID;

/**
 * 出差（及手机号审批）请求：服务器的回复原样交给handler（what 0，obj为JSONObject）
 */
public class BusinessAsyncTask extends BaseAsyncTask {

	public BusinessAsyncTask(Context activity, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> list) {
		super(activity, handler, list);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (this.isCancelled()) {
			return;// 判断是否点击了取消请求
		}
		if (null != mHandler) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
	}
}
