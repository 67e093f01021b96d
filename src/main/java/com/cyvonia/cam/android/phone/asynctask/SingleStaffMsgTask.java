/*
 * Turns a chat query reply into a handler message. Cancellation sends empty message 101. A reply
 * accepted by Helper.check sends what=0 with the reply's "result" object. A rejected reply sends
 * what=101 with error text from "explanation", or from "message" when that is empty. The handler
 * given to the constructor is required, since every path uses it without a null check.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class SingleStaffMsgTask extends BaseAsyncTask {
    private Handler mhandler;
    private CAMApp app;
	public SingleStaffMsgTask(Context mContext, Handler h,HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> currentTasks) {
		super(mContext, h, currentTasks);
		mhandler = h;
		app = app;
	}
    @Override
    protected void onPostExecute(JSONObject apiBMResp) {
    	super.onPostExecute(apiBMResp);
		if (isCancelled()) {
			mhandler.sendEmptyMessage(101);
			return;
		}

		if (Helper.check(apiBMResp)) {

			Message msg = new Message();
			msg.what = 0;
			// optJSONObject gives null when "result" is missing or is not an object, so obj can be
			// null even on success.
			msg.obj = apiBMResp.optJSONObject("result");
			mhandler.sendMessage(msg);

		} else {
			// The fallback yields "" when neither key has text, and that empty string is still
			// sent as obj.
			String errorInfo = apiBMResp.optString("explanation", "");
			if (errorInfo.equals("")) {
				errorInfo = apiBMResp.optString("message", "");
			}

			Message msg = new Message();
			msg.what = 101;
			msg.obj = errorInfo;
			mhandler.sendMessage(msg);

		}
    }
}
