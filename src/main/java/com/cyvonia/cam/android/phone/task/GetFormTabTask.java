/*
 * Requests the list of tabs for one kind of form and hands them to the Handler as FormTabBean
 * objects. exe posts isapply and a form type code, one of the TYPE_ constants, to the form-tab
 * path on the thread pool. onPostExecute turns each list entry into a bean with filter and name,
 * skipping entries that are not objects. It sends what 0 with the possibly empty ArrayList as obj.
 * A cancelled task sends nothing; a failed reply sends the base class's error message.
 */
package com.cyvonia.cam.android.phone.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.bean.FormTabBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetFormTabTask extends
		BaseAsyncTask {

	/**
	 * Form type codes sent as type by exe. They are not contiguous: 1 to 3, 7 to 12, 100 and 101.
	 */
	public static final int TYPE_LEAVEL = 1;// 请假
	public static final int TYPE_EXTRAWORK = 2;// 外出
	public static final int TYPE_BUSINESS = 3;// 出差
	public static final int TYPE_FLOW = 101;// 任务流转申请
	/**
	 * 调班申请
	 */
	public static final int TYPE_SHIFT = 100;
	/**
	 * 通用表单
	 */
	public static final int TYPE_GENERA = 7;
	/**
	 * 销售申请表
	 */
	public static final int TYPE_SALES = 8;
	/**
	 * 采购申请表
	 */
	public static final int TYPE_BUY = 9;
	/**
	 * 报销申请表
	 */
	public static final int TYPE_REIMBURSE = 10;
	/**
	 * 审批单
	 */
	public static final int TYPE_AUDIT = 11;
	/**
	 * 费用申请表
	 */
	public static final int TYPE_EXPENSE = 12;

	public GetFormTabTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTaskList) {
		super(context, handler, asyncTaskList);
	}

	// 请求表单标签列表
	public void exe(boolean isapply, int type) {
		StringEntity entity = null;
		JSONObject params = new JSONObject();
		try {
			params.put("isapply", isapply);
			params.put("type", type);
			CAMLog.d("FormTab", params.toString());
			entity = new StringEntity(params.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.FormTab));
		post.setEntity(entity);
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new HttpJson(post));

	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Unlike most tasks here, cancellation sends nothing to the Handler.
		if (isCancelled()) {
			return;
		}
		if (Helper.check(result)) {
			JSONArray array = result.optJSONArray("list");
			int len = 0;
			ArrayList<FormTabBean> formTabList = new ArrayList<FormTabBean>();
			if (null != array) {
				len = array.length();
			}
			// A missing list counts as length 0, so success still delivers an empty list rather
			// than null.
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					JSONObject object = array.optJSONObject(i);
					if (object != null) {
						FormTabBean bean = new FormTabBean();
						// optInt and optString give 0 and an empty string when a field is missing.
						bean.filter = object.optInt("filter");
						bean.name = object.optString("name");
						formTabList.add(bean);
					}
				}
			}
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = formTabList;
				mHandler.sendMessage(msg);
			}
		} else {
			// The handler must be non-null here, since it is used without a check.
			mHandler.sendMessage(this.createLogicErrorMsg(result));
		}
	}

}
