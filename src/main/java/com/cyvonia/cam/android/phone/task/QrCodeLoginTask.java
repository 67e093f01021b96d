/*
 * Confirms a scanned QR-code login with the server and reports the outcome to the Handler. exe
 * posts the code with tenant, staff and inst values to the ScanLogin path and runs the task on
 * ThreadUtilUnlimited's executor. That path is built with reqByHomeUrl rather than the req call
 * the other tasks use. onPostExecute sends 4 when cancelled, 0 on success and the
 * createLogicErrorMsg message on failure, each only when a Handler is set.
 */
package com.cyvonia.cam.android.phone.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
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

public class QrCodeLoginTask extends BaseAsyncTask{

	public QrCodeLoginTask(Context c, Handler handlerObj, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> mapRef) {
		super(c, handlerObj, mapRef);
	}

	public void exe(String qrcode, String tenantid, String staffid, String inst) {
		HttpPost httppost = new HttpPost(CAMApp.getInstance().getRequestUrl().reqByHomeUrl(RequestURL.Path.ScanLogin));
		JSONObject jo = new JSONObject();
		try {
			jo.put("qrcode", qrcode);
			jo.put("tenantid", tenantid);
			jo.put("staffid", staffid);
			jo.put("inst", inst);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CAMLog.d("ScanLogin", jo.toString());
		StringEntity entity = null;
		try {
			// The JSON object is sent as a UTF-8 string body.
			entity = new StringEntity(jo.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httppost.setEntity(entity);
		this.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), new HttpJson(httppost));
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		super.onPostExecute(json);
		if (isCancelled()) {
			if (mHandler != null) {
				// Unlike the other tasks here, a cancelled scan is still reported, as message 4,
				// so the caller hears back either way.
				mHandler.sendEmptyMessage(4);
			}
			return;
		}
		if (Helper.check(json)) {
			if (mHandler != null) {
				// The success message carries no object; only what = 0 marks the login as
				// accepted.
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		}
		else {
			if (mHandler != null) {
				mHandler.sendMessage(createLogicErrorMsg(json));
			}
		}
	}
}
