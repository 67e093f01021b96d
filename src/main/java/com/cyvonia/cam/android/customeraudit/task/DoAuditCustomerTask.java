/*
 * Sends customer-audit requests as JSON POSTs and reports the server's answer to the Handler. Both
 * exe and getHasreject build a small body, log it, encode it as UTF-8 and run it on the
 * thread-pool executor. They share one onPostExecute, which turns the response into a Message:
 * what 4 when cancelled, what 0 with the response's "auditid" as obj when Helper.check passes,
 * otherwise the server's "retcode" with an error text.
 */
package com.cyvonia.cam.android.customeraudit.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class DoAuditCustomerTask extends BaseAsyncTask {

	public DoAuditCustomerTask(Context c, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(c, handler, tasks);
	}

	public void exe(String aduditid, int operator, String reason) {
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.CustomerOperate));
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("auditid", aduditid);
			jsonObject.put("operate", operator);
			// The "reason" key is left out for null or "" input, so a plain operation sends only
			// auditid and operate.
			if (!TextUtils.isEmpty(reason)) {
				jsonObject.put("reason", reason);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CAMLog.d("CustomerOperate", jsonObject.toString());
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
	 * Shares the result handling of exe, so a success here also delivers the response's "auditid"
	 * string, "" when that key is absent.
	 */
	public void getHasreject(String id){
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.CustomerHasReject));
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CAMLog.d("CustomerHasReject", jsonObject.toString());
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
		// Cancellation is reported as an empty message with what 4, and the result is not read.
		if (isCancelled()) {
			if (null != mHandler) {
				mHandler.sendEmptyMessage(4);
			}
			return;

		}
		
		if (Helper.check(result)) {
			String auditId = result.optString("auditid");
			if (null != mHandler) {
				Message msg = new Message();
				msg.obj = auditId;
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		} else {
			if (null != mHandler) {
				Message msg = new Message();
				// optInt gives 0 when "retcode" is missing; obj carries the text from
				// Helper.getErrReason.
				msg.what = result.optInt("retcode");
				msg.obj = Helper.getErrReason(result);
				mHandler.sendMessage(msg);
			}

		}

	}
}
