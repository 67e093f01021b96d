package com.cyvonia.cam.android.patchcheck.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 补签审批时可选的考勤结果类型（resultlist），按一条或多条考勤记录查询；回复原样交给handler
 */
public class AttendResultTypeTask extends BaseAsyncTask {

	public AttendResultTypeTask(Context activity, Handler handler,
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
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
	}

	/** 一条考勤记录 */
	public void exe(String attendId) {
		JSONObject json = new JSONObject();
		try {
			json.put("attendid", attendId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		post(json);
	}

	/** 批量同意时的多条考勤记录 */
	public void exe(ArrayList<String> attendIds) {
		JSONObject json = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			if (attendIds != null) {
				for (String id : attendIds) {
					array.put(id);
				}
			}
			json.put("attendids", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		post(json);
	}

	private void post(JSONObject json) {
		StringEntity entity = null;
		try {
			entity = new StringEntity(json.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost httpRequest = new HttpPost(CAMApp.getInstance()
				.getRequestUrl().req(RequestURL.Path.patcheckresultList));
		httpRequest.setEntity(entity);
		execute(new HttpJson(httpRequest));
	}
}
