package com.cyvonia.cam.android.communication.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查看消息已读未读人员(ChatReaddetail)
 * what 0: data中"readlist"、"noreadlist"(ArrayList<Staff>); 其它: obj为原因
 */
public class GetReadDetailTask extends BaseAsyncTask {

	public GetReadDetailTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
		super(context, handler, map);
	}

	public void exe(String msgId) {
		try {
			JSONObject param = new JSONObject();
			param.put("msgid", msgId);
			HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.ChatReaddetail));
			post.setEntity(new StringEntity(param.toString(), "UTF-8"));
			executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), new HttpJson(post));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled() || mHandler == null) {
			return;
		}
		if (Helper.check(result)) {
			Message msg = mHandler.obtainMessage(0);
			Bundle data = new Bundle();
			data.putSerializable("readlist", getStaffs(result.optJSONArray("readlist")));
			data.putSerializable("noreadlist", getStaffs(result.optJSONArray("noreadlist")));
			msg.setData(data);
			mHandler.sendMessage(msg);
		} else {
			mHandler.sendMessage(createLogicErrorMsg(result));
		}
	}

	private ArrayList<Staff> getStaffs(JSONArray ids) {
		ArrayList<Staff> list = new ArrayList<Staff>();
		if (ids == null) {
			return list;
		}
		HashMap<String, Staff> staffMap = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false);
		for (int i = 0; i < ids.length(); i++) {
			Staff staff = staffMap == null ? null : staffMap.get(ids.optString(i));
			if (staff != null) {
				list.add(staff);
			}
		}
		return list;
	}
}
