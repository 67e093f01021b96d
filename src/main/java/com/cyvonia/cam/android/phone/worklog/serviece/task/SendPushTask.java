/*
 * Shows the result of a push request to the user as a short Toast, not as a Handler message. When
 * Helper.check accepts the reply, a fixed success text is shown. Otherwise the server's
 * explanation or message is shown.
 */
package com.cyvonia.cam.android.phone.worklog.serviece.task;

import android.content.Context;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 发送提醒
 * 
 */
public class SendPushTask extends BaseAsyncTask {
	/**
	 * Kept because Toast.makeText needs a Context.
	 */
	private Context mContext;

	public SendPushTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
		super(context, handler, map);
		this.mContext = context;

	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			super.onPostExecute(result);
		} else {
			if (Helper.check(result)) {

				Toast.makeText(mContext, "发送成功！", Toast.LENGTH_SHORT).show();
			} else {
				// If neither explanation nor message is present, the toast shows empty text.
				String message = result.optString("explanation", "");
				if (message.equals("")) {
					message = result.optString("message", "");
				}
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
}
