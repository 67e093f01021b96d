/*
 * Posts a request to the chat-URL path on the shared ThreadUtilUnlimited pool and turns the JSON
 * reply into one message for the given handler. A successful reply sends what=0 with the "url"
 * field. Any other outcome sends what=101 with the "explanation" field, or an empty string when
 * there is no result.
 */
package com.cyvonia.cam.android.lianchuang.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/**
 * 获取聊天页面地址
 */
public class GetChatUrlTask extends BaseAsyncTask {
	private Context mContext;
	public int limit=100;
	private final String URL="url";
	public GetChatUrlTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson,Integer,JSONObject>> map) {
		super(context, handler, map);
		this.mContext=context;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// A cancelled task sends no message, so the handler's screen stays in its loading state.
		if (isCancelled()) {
			return;
		}
		// Empties the shared CAMApp.missionList on every completed request, whether it succeeded
		// or not.
		CAMApp.missionList.clear();
		CAMLog.i("missiontag", "missionlist result="
				+ result);

		// A null result or one Helper.isSuccess rejects takes the failure branch; with a null
		// mHandler neither branch sends anything.
		if (result != null&& Helper.isSuccess(result)) {
			if (mHandler != null) {
				Message message = new Message();
				message.what = 0;
				message.obj = result.optString(URL);
				mHandler.sendMessage(message);
			}
		} else {
			if (mHandler != null) {
				Message message = new Message();
				message.what = 101;
				// optString with a default keeps the message text non-null even when the field is
				// absent.
				message.obj = result != null ? result.optString("explanation","") : "";
				mHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Builds the POST from the app's configured request base plus the getChatUrl path and runs it
	 * on the unlimited pool rather than the default serial executor.
	 */
	public void exe() {
		HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.getChatUrl));
		executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(),
				new HttpJson(post));
	}
}
