/*
 * Reads an integer 'type' out of a reply and sends it to the handler passed to the constructor as
 * what 0. A rejected reply is sent as what 1 with the 'explanation' text, or the 'message' text
 * when 'explanation' is empty.
 */
package com.cyvonia.cam.android.application.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class CalculateType extends BaseAsyncTask{
	/**
	 * Hides the base class field of the same name, so every message here goes to the handler given
	 * to this constructor.
	 */
	private Handler mHandler;

	public CalculateType(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> loadMap) {
		super(context, handler, loadMap);
		this.mHandler = handler;
	}
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// A cancelled run sends nothing, so the receiver gets no reply at all.
		if (isCancelled())
			return;
		if (Helper.check(result)) {
			// The value -1 is used when the reply has no usable 'type'. It travels in msg.obj as a
			// boxed Integer.
			int type = result.optInt("type", -1);
			Message msg = new Message();
			msg.what = 0;
			msg.obj = type;
			mHandler.sendMessage(msg);
		} else {
			String showText = result.optString("explanation", "");
			if (showText.equals(""))
				showText = result.optString("message", "");
			
			Message msg = new Message();
			msg.what = 1;
			msg.obj = showText;
			mHandler.sendMessage(msg);
		}
	}

}
