/*
 * Loads the list of log categories from the server reply and hands it to a Handler. Each element
 * of the "category" array becomes a map whose "title" holds the raw element, and the list is sent
 * with REQUEST_SUCCES (1). A rejected reply sends the explanation or message text with
 * REQUEST_ERROR (2).
 */
package com.cyvonia.cam.android.newlog.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * 选择日志种类的异步任务
 */
public class SelectLogTypeTask extends BaseAsyncTask {

	private Handler mhandler;
	private final int REQUEST_SUCCES = 1;
	private final int REQUEST_ERROR = 2;

	public SelectLogTypeTask(Context context, Handler mHandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
		super(context, mHandler, map);
		this.mhandler = mHandler;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Cancellation sends an empty message with what=2. This is the same value as
		// REQUEST_ERROR, but with no obj.
		if (isCancelled()) {
			if (mhandler != null) {
				mhandler.sendEmptyMessage(2);
			}
			return;
		}

		if (Helper.check(result)) {
			try {
				// getJSONArray throws when "category" is absent. The exception is printed and no
				// message is sent.
				JSONArray category = result.getJSONArray("category");
				List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
				for(int i = 0;i < category.length();i++){
					Map<String,Object> map = new HashMap<String, Object>();
					map.put("title", category.get(i));
					list.add(map);
				}
				Message msg = new Message();
				msg.what = REQUEST_SUCCES;
				msg.obj = list;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			String error = result.optString("explanation", "");
			if (error.equals("")) {
				error = result.optString("message", "");
			}

			// 提交失败
			Message msg = new Message();
			msg.what = REQUEST_ERROR;
			msg.obj = error;
			mhandler.sendMessage(msg);
		}

	}

}
