/*
 * Reports the outcome of an overtime audit request to the base class's handler. Each of the two
 * constructors records which item was audited, either as an OverTimeBean or as a bare id, together
 * with the new state. On success, that id and state are echoed back in the message's Bundle, so
 * the receiver can update the matching item. A rejected reply is forwarded as the base class's
 * logic-error message, and cancellation sends empty message 4.
 */
package com.cyvonia.cam.android.application.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.application.bean.OverTimeBean;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class AuditOvertimeTask extends BaseAsyncTask
{

	private OverTimeBean bean;
	private int state;
	private String id;

	/**
	 * Leaves id null; the id is later read from the bean.
	 */
	public AuditOvertimeTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> loadMap,
			OverTimeBean bean, int state)
	{
		super(context, handler, loadMap);
		this.bean = bean;
		this.state = state;
	}
	
	/**
	 * Leaves bean null, so the id given here is the one echoed back.
	 */
	public AuditOvertimeTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> loadMap,
			String id, int state)
	{
		super(context, handler, loadMap);
		this.id = id;
		this.state = state;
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
			if (mHandler != null)
			{
				Message msg = new Message();
				msg.what = 0;
				Bundle data = new Bundle();
				// The bean's id takes priority over the plain id. With the bean constructor, the
				// plain id is never set.
				if(null != bean)
					data.putString("id", bean.getId());
				else
					data.putString("id", id);
				data.putInt("state", state);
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
