/*
 * Sends an audit decision on a shift-change request to the server and reports the outcome to a
 * Handler. changeShiftAudit builds a JSON body, posts it and starts the task. onPostExecute then
 * turns the reply into message 0 on success, or message 1 on failure or cancellation. Set
 * fromAuditView before the reply arrives, because it decides what a success message carries.
 */
package com.cyvonia.cam.android.schedulemanager.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ChangeShiftAuditTask extends BaseAsyncTask{

	public boolean fromAuditView = false;
	public void setFromAuditView(boolean fromAuditView) {
		this.fromAuditView = fromAuditView;
	}
	public ChangeShiftAuditTask(Context mContext, Handler mHandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(mContext, mHandler, tasks);
		this.mContext = mContext;
		this.mHandler = mHandler;
	}
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// A cancelled task still sends what 1 with a fixed failure text, but only if a handler is
		// set.
		if (isCancelled()) {
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = "请求发送失败";
				mHandler.sendMessage(msg);
			}
			return;
		}
		if (Helper.check(result)) {
			String explanation = result.optString("explanation", "");
			// Falls back to the message key when explanation is absent or empty, e.g. a reply
			// holding only message "ok" gives "ok".
			if (explanation.equals("")) {
				explanation = result.optString("message", "");
			}
			
			Message msg = new Message();
			msg.what = 0;
			// With fromAuditView set, the whole reply JSON goes in obj; otherwise only the text
			// found above.
			if (fromAuditView) {
				msg.obj = result;
			} else {
				msg.obj = explanation;
			}
			mHandler.sendMessage(msg);			
		} else {
			String explanation = result.optString("explanation", "");
			Message msg = new Message();
			msg.what = 1;
			msg.obj = explanation;
			mHandler.sendMessage(msg);
		}
	}
	public void changeShiftAudit(String changeShiftId, int type, String opinion) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("id", changeShiftId);
			// The type argument goes out under the key action; opinion is sent as reason only when
			// it is not empty.
			jsonObj.put("action", type);
			if (!StringUtil.isEmpty(opinion)) {
				jsonObj.put("reason", opinion);
			}
			StringEntity entity = new StringEntity(jsonObj.toString(),
					"utf-8");
			String url = CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.CHANGESHIFTAUDIT);
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(entity);
			execute(new HttpJson(httpPost));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
