package com.cyvonia.cam.android.business.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.business.bean.Business;
import com.cyvonia.cam.android.needdealt.utils.JSONUtils;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * 出差列表请求：成功时what 0，obj为出差列表，data中hasmore；失败时what 2，obj为服务器的说明；
 * 没有回复时what 4
 */
public class GetBusinessListTask extends BaseAsyncTask {

	public GetBusinessListTask(Context activity, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> list) {
		super(activity, handler, list);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (this.isCancelled() || null == mHandler) {
			return;// 判断是否点击了取消请求
		}
		Message msg = new Message();
		if (result == null) {
			msg.what = 4;
		} else if (Helper.check(result)) {
			JSONArray array = result.optJSONArray("list");
			ArrayList<Business> list = array == null ? new ArrayList<Business>()
					: JSONUtils.getBusiness(array);
			Bundle bundle = new Bundle();
			bundle.putBoolean("hasmore", result.optBoolean("hasmore", false));
			msg.setData(bundle);
			msg.what = 0;
			msg.obj = list;
		} else {
			msg.what = 2;
			msg.obj = result.optString("explanation");
		}
		mHandler.sendMessage(msg);
	}
}
