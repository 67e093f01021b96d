/*
 * Reports the result of a request that returns a comment id, a comment time and a version. An
 * accepted reply posts what=0 with a map that joins those three server values with the caller's
 * type, position and text. A rejected reply posts what=1 with the error text.
 */
package com.cyvonia.cam.android.phone.worklog.serviece.task;

import android.content.Context;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 标记已读
 * 
 * 
 */
public class ReadChangTask extends BaseAsyncTask {

	/**
	 * A separate copy of the constructor's Handler, used for both result messages.
	 */
	private Handler handler;
	private int type;
	private int position;
	/**
	 * Set from the constructor's context2 argument and returned unchanged under the content key.
	 */
	private String content;

	public ReadChangTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map,
			int position, int type, String context2) {
		super(context, handler, map);
		this.handler = handler;
		this.type = type;
		this.position = position;
		this.content = context2;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			super.onPostExecute(result);
		} else {
			if (Helper.check(result)) {
				// Absent fields come back from the opt calls as "" or 0 instead of throwing, so
				// the success map is always fully populated.
				String commentId = result.optString("commentid");
				long commentTime = result.optLong("commenttime");
				long version = result.optLong("version");
				Message msg = new Message();
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("type", type);
				map.put("position", position);
				map.put("commentid", commentId);
				map.put("commenttime", commentTime);
				map.put("version", version);
				map.put("content", content);
				msg.what = 0;
				msg.obj = map;
				handler.sendMessage(msg);

			} else {
				// The error text comes from explanation, or from message when explanation is
				// empty.
				String message = result.optString("explanation", "");
				if (message.equals("")) {
					message = result.optString("message", "");
				}
				Message msg = new Message();
				msg.what = 1;
				msg.obj = message;
				handler.sendMessage(msg);
			}
		}

	}

}
