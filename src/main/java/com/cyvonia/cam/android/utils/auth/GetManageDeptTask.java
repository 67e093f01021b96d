package com.cyvonia.cam.android.utils.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * 查询当前人员在某功能下可管理的部门。成功 what 0，obj 为部门 id 列表（ArrayList&lt;String&gt;）；
 * 失败或没有返回部门时 what 2，调用方改用全部可管理部门。
 */
public class GetManageDeptTask extends BaseAsyncTask {
	private Handler mHandler;

	public GetManageDeptTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(context, handler, tasks);
		mHandler = handler;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled() || mHandler == null) {
			return;
		}
		JSONArray array = Helper.check(result) ? result.optJSONArray("depts") : null;
		if (array != null && array.length() > 0) {
			ArrayList<String> ids = new ArrayList<String>();
			for (int i = 0; i < array.length(); i++) {
				ids.add(array.optString(i));
			}
			Message msg = new Message();
			msg.what = 0;
			msg.obj = ids;
			mHandler.sendMessage(msg);
		} else {
			mHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * @param function 功能号（FunctionUtil），如考勤日历 2、考勤核对 84
	 */
	public void getManageDept(int function) {
		try {
			JSONObject json = new JSONObject();
			json.put("function", function);
			HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.ManageDept));
			post.setEntity(new StringEntity(json.toString(), "utf-8"));
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(post));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
