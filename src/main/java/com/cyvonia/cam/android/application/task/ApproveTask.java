/*
 * Turns the JSON reply of a run of this task into a message for the handler given to the
 * constructor. When Helper.check accepts the reply, the message has what 0 and no object.
 * Otherwise it has what 1 and carries a text to show. A cancelled task instead sends an empty
 * message 1 through the base class's mHandler.
 */
package com.cyvonia.cam.android.application.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class ApproveTask extends BaseAsyncTask
{
	private Context mContext;
	private ArrayList<HashMap<String, Object>> extraList;
	private Handler handler;

	public ApproveTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> loadMap)
	{
		super(context, handler, loadMap);
		mContext = context;
		this.handler = handler;
	}

	@Override
	protected void onPostExecute(JSONObject result)
	{
		super.onPostExecute(result);
		// This check comes before the reply is read, so a cancelled run never reaches the handler
		// kept in this class's own field.
		if (isCancelled())
		{
			if (mHandler != null)
				mHandler.sendEmptyMessage(1);
			return;
		}
		if (Helper.check(result))
		{
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}
		else
		{
			// The field 'explanation' is preferred and 'message' is the fallback. If neither holds
			// text, the handler gets an empty string rather than null.
			String showText = result.optString("explanation", "");
			if (showText.equals(""))
				showText = result.optString("message", "");
			
			Message msg = new Message();
			msg.what = 1;
			msg.obj = showText;
			handler.sendMessage(msg);
		}
	}

}
