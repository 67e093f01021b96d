/*
 * Requests one page of customer-audit entries and hands them to the Handler as a CustomerBean
 * list. exe posts type, state, limit and offset; onPostExecute maps each entry of "list" to a
 * bean, resolving the staff name from the tenant's staff map, and sends the list as obj of what 0
 * with "hasmore" in the Message data. Cancellation sends what 4, and a failed check sends the
 * server retcode with the error text.
 */
package com.cyvonia.cam.android.customeraudit.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetListTask extends BaseAsyncTask {

	public GetListTask(Context c, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(c, handler, tasks);
	}

	/**
	 * 获取客户审核列表
	 * 
	 * @param limit
	 *            每页获取数额
	 * @param offset
	 *            偏移量
	 * @param type
	 *            类型
	 * @param state
	 *            状态
	 */
	public void exe(int limit, int offset, int type, int state) {
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.CustomerList));
		JSONObject jsonObject = new JSONObject();
		try {
			// Example: limit 20 with offset 40 asks for entries after the first 40, for the given
			// type and state.
			jsonObject.put("type", type);
			jsonObject.put("state", state);
			jsonObject.put("limit", limit);
			jsonObject.put("offset", offset);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CAMLog.d("CustomerList", jsonObject.toString());
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(jsonObject.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpPost.setEntity(stringEntity);
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(
				httpPost));
	}

	/**
	 *http操作之后
	 */
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			if (null != mHandler) {
				mHandler.sendEmptyMessage(4);
			}
			return;

		}
		if (Helper.check(result)) {
			ArrayList<CustomerBean> list = new ArrayList<CustomerBean>();
			try {
				// getJSONArray throws when "list" is missing or not an array, and a bad entry
				// throws in the loop; the empty catch means the handler still gets what 0 with the
				// beans built so far, an empty list if none.
				JSONArray jsonArray =result.getJSONArray("list");
				if (jsonArray != null) {
					if(jsonArray.length()>0){
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							CustomerBean bean = new CustomerBean();
							bean.setAuditId(object
									.optString("auditid"));
							bean.setName(object.optString("name"));
							bean.setCustomerid(object
									.optString("id"));
							bean.setState(object.optInt("state"));
							// Type defaults to -1 when absent, matching the not-set value used
							// elsewhere for coded fields.
							bean.setType(object.optInt("type",-1));
							bean.setAddress(object.optString("address"));
							bean.setStaffid(object
									.optString("staffid"));
							bean.setReason(object.optString("reason"));
							bean.setApplyType(object.optInt("audittype"));
							bean.setAuditState(object.optInt("auditstate"));

							// The staff map is fetched again for every entry; an unknown staffid
							// leaves the staff name unset.
							Staff staffInfo = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(),false)
									.get(bean.getStaffid());	// 负责人
							if(staffInfo != null){
								bean.setStaffName(staffInfo.getName());
							}
							list.add(bean);
						}
					}
					

				}
				
			} catch (JSONException e) {
			}
			if (null != mHandler) {
				Message msg = new Message();
				msg.obj = list;
				Bundle data = new Bundle();
				// A missing "hasmore" key reads as false.
				data.putBoolean("hasmore", result.optBoolean("hasmore"));
				msg.setData(data);
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		} else {
			if (null != mHandler) {
				Message msg = new Message();
				// optInt gives 0 when "retcode" is missing.
				msg.what = result.optInt("retcode");
				msg.obj = Helper.getErrReason(result);
				mHandler.sendMessage(msg);
			}

		}

	}
}
