/*
 * Turns a response carrying overtime entries into a single OverTimeBean for a Handler. The class
 * builds no request itself, so the caller starts it with its own HttpJson. The "list" array is
 * converted by ApplyUtil.changeOverTimeJSON, and only the first resulting element is sent with
 * what 0. A null first element is reported as what 1 with a fixed no-data text, and a failed check
 * sends the server's text.
 */
package com.cyvonia.cam.android.application.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.application.bean.OverTimeBean;
import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推送$推送处理请求单
 */
public class QueryOvertimrPushTask extends BaseAsyncTask {

	private Handler mHandler;
	private Context mContext;
	/**
	 * Per-task ApplyUtil, used only to convert the JSON array into beans.
	 */
	private ApplyUtil util;

	public QueryOvertimrPushTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskList) {
		super(context, handler, taskList);
		this.mContext = context;
		this.mHandler = handler;
		util = new ApplyUtil();
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		super.onPostExecute(json);
		if (isCancelled()) {
			return;
		}
		if (Helper.check(json)) {
			ArrayList<OverTimeBean> mList = new ArrayList<OverTimeBean>();

			JSONArray array = json.optJSONArray("list");
			// When "list" is missing or empty, no message is sent, so the receiver gets no reply
			// for that case.
			if (array != null && array.length() > 0) {

				// changeOverTimeJSON fills mList in place. The bean sent afterwards is whatever it
				// put at index 0.
				util.changeOverTimeJSON(array, mList);
				OverTimeBean overTimeBean = mList.get(0);

				if (overTimeBean != null) {
					Message msg = new Message();
					msg.obj = overTimeBean;
					msg.what = 0;
					mHandler.sendMessage(msg);
				} else {

					Message msg = new Message();
					msg.obj = "无数据";
					msg.what = 1;
					mHandler.sendMessage(msg);

				}

			}

		} else {

			// The error text prefers "explanation" and falls back to "message", ending as an empty
			// string if neither is present.
			String str = json.optString("explanation", "");
			if (str.equals("")) {
				str = json.optString("message", "");
			}
			Message msg = new Message();
			msg.obj = str;
			msg.what = 1;
			mHandler.sendMessage(msg);

		}
	}
}
