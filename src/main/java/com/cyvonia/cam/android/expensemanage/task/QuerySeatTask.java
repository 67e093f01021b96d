/*
 * Fetches, for one vehicle type code, a list of seat names and hands them to a Weex JS callback.
 * query posts {"type": code}. When Helper.check accepts the reply, onPostExecute wraps each
 * element of its list array as a map with a name key and invokes the callback with {"list":
 * [...]}.
 */
package com.cyvonia.cam.android.expensemanage.task;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.expensemanage.activity.AccountBookActivty;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class QuerySeatTask extends BaseAsyncTask {

	private Context mContext;
	private CAMApp app;
	private JSCallback callback;

	/**
	 * @param context
	 *            请求发起者
	 * @param handler
	 *            RootActivity传入的Handler
	 * @param currentTasks
	 */
	public QuerySeatTask(Context context, Handler handler,
						 HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> currentTasks,
						 JSCallback callback) {
		super(context, handler, currentTasks);
		app = CAMApp.getInstance();
		mContext = context;
		this.callback = callback;

	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			return;
		}
		if (Helper.check(result)) {
			// Example: a list of ["A","B"] becomes {"list":[{"name":"A"},{"name":"B"}]}; a missing
			// or empty array yields an empty list.
			JSONArray _array = result.optJSONArray("list");
			Map returnMap = new HashMap();
			ArrayList list = new ArrayList();

			if (_array != null && _array.length() > 0) {
				for (int i = 0; i < _array.length(); i++) {
					Map item = new HashMap();
					item.put("name", (String) _array.opt(i));
					list.add(item);
				}
			}
			returnMap.put("list", list);
			// The callback is invoked only for a checked result; otherwise the JS side receives
			// nothing.
			callback.invoke(returnMap);

		}
		// The loading layer is hidden on every outcome, but only when the context is an
		// AccountBookActivty.
		if (mContext instanceof AccountBookActivty) {
			((AccountBookActivty) mContext).showBafferLay(false);
		}

	}

	// typecode 交通工具的code
	public void query(int typecode) {

		HttpPost httpPost = new HttpPost(app.getRequestUrl().req(
				RequestURL.Path.QuerySeat));
		JSONObject json = new JSONObject();
		try {
			json.put("type", typecode);
			StringEntity se = new StringEntity(json.toString(), "utf-8");
			httpPost.setEntity(se);
			// This uses execute, not the THREAD_POOL_EXECUTOR that the bank and city tasks use.
			execute(new HttpJson(httpPost));
		} catch (Exception e) {
		}

	}
}
