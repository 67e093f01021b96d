/*
 * Fetches account info. exe posts an empty JSON body to the AccountInfo request path and runs the
 * request on THREAD_POOL_EXECUTOR. onPostExecute reports only through the handler: what 4 if
 * cancelled, what 0 with an AccountInfoBean in obj when Helper.check accepts the response, and
 * otherwise the message built by createLogicErrorMsg. If the handler is null, no message is sent.
 */
package com.cyvonia.cam.android.businessaccount.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.businessaccount.bean.AccountInfoBean;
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
import org.json.JSONObject;

public class GetAccountInfoTask extends BaseAsyncTask {

	public GetAccountInfoTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
		super(context, handler, map);
	}

	
	public void exe(){
		HttpPost httpPost = new HttpPost(CAMApp.getInstance()
				.getRequestUrl().req(RequestURL.Path.AccountInfo));
		// No parameters are added, so the body is always an empty JSON object.
		JSONObject jObj = new JSONObject();
		CAMLog.d("AccountInfo", jObj.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(jObj.toString(), "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		httpPost.setEntity(entity);
		executeOnExecutor(THREAD_POOL_EXECUTOR, new HttpJson(httpPost));
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Cancellation is checked before any parsing, so a cancelled request sends only what 4 and
		// no data.
		if (isCancelled()) {
			if (null != mHandler) {
				mHandler.sendEmptyMessage(4);
			}
			return;
		}
		if(Helper.check(result)){
			JSONObject accountJson = result.optJSONObject("account");
			AccountInfoBean bean = new AccountInfoBean();
			bean.logofileid = accountJson.optString("logofileid");
			// remain falls back to 0 when it is missing or not numeric; the other fields take the
			// defaults of their opt calls.
			bean.remain = accountJson.optDouble("remain",0);
			bean.expiredate = accountJson.optLong("expiredate");
			bean.customerphone = accountJson.optString("customerphone");
			if (null != mHandler) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = bean;
				mHandler.sendMessage(msg);
			}
		}else{
			if (null != mHandler) {
				mHandler.sendMessage(createLogicErrorMsg(result));
			}
		}
	}
}
