/*
 * Converts one page of the 'auditlist' reply into AuditListbean items via
 * ApplyUtil.changeAuditorList and sends them to the base class's handler. The message has what 0,
 * with the hasmore flag in its Bundle. A rejected reply becomes the base class's logic-error
 * message, and cancellation sends empty message 4.
 */
package com.cyvonia.cam.android.application.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.application.bean.AuditListbean;
import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetApplyListTask extends BaseAsyncTask
{

	/**
	 * Holds the list from the latest successful reply. It is replaced, not cleared, each time.
	 */
	private ArrayList<AuditListbean> list;

	public GetApplyListTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> loadMap)
	{
		super(context, handler, loadMap);
	}

	@Override
	protected void onPostExecute(JSONObject result)
	{
		super.onPostExecute(result);
		if (isCancelled())
		{
			if (mHandler != null)
				mHandler.sendEmptyMessage(4);
			return;
		}

		if (Helper.check(result))
		{
			// A reply without 'hasmore' reports false to the receiver.
			boolean hasmore = result.optBoolean("hasmore", false);
			JSONArray jsonArray = result.optJSONArray("auditlist");
			
			// A new list per reply means a list already handed to the handler is not changed by a
			// later reply.
			list = new ArrayList<AuditListbean>();
			ApplyUtil.changeAuditorList(jsonArray,list);
			
			if (mHandler != null)
			{
				Message msg = new Message();
				msg.what = 0;
				msg.obj = list;
				Bundle data = new Bundle();
				data.putBoolean("hasmore", hasmore);
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}
		else
		{
			if (mHandler != null)
				mHandler.sendMessage(createLogicErrorMsg(result));
		}
	}

}
