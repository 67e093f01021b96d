/*
 * Queries one page of overtime check records from the OvertimeCheckRecord path and hands it to the
 * handler passed to the constructor. query builds the POST body from the filter and paging values,
 * adding staffid and the time bounds only when set, and runs the task on
 * AsyncTask.THREAD_POOL_EXECUTOR. onPostExecute turns the 'list' array into OvertimeCheckBean
 * items through OverTimeUtil.changeList. On success it sends them, with the hasmore flag, inside
 * one map as what 0; otherwise it sends the error text as what 1.
 */
package com.cyvonia.cam.android.application.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.application.bean.OvertimeCheckBean;
import com.cyvonia.cam.android.application.utils.OverTimeUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class OvertimeRecordListTask extends BaseAsyncTask{


	private Context mContext;
	/**
	 * Hides the base class field of the same name, so replies go to the handler given to this
	 * constructor.
	 */
	private Handler mHandler;
	/**
	 * One map per task instance, overwritten by each successful reply. It is passed itself as
	 * msg.obj, so the receiver holds this object rather than a copy.
	 */
	private HashMap<String, Object> datamap;

	public OvertimeRecordListTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> loadMap) {
		super(context, handler, loadMap);
		this.mContext = context;
		this.mHandler = handler;
		datamap = new HashMap<String, Object>();
	}
	
	
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// A cancelled run sends nothing.
		if (isCancelled())
			return;
		if (Helper.check(result)) {
			JSONArray jsonArray = result.optJSONArray("list");
			// Without a default, optBoolean gives false when 'hasmore' is missing or not a
			// boolean.
			boolean hasmore = result.optBoolean("hasmore");
			ArrayList<OvertimeCheckBean> list = OverTimeUtil.changeList(jsonArray);
			datamap.put("list", list);
			datamap.put("hasmore", hasmore);
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = datamap;
				mHandler.sendMessage(msg);
			}
		} else {
			String showText = result.optString("explanation", "");
			if (showText.equals(""))
				showText = result.optString("message", "");
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = showText;
				mHandler.sendMessage(msg);
			}
		}
	}


	/**
	 * The offset and limit are sent exactly as given. For example, offset 20 and limit 10 ask for
	 * the third page of ten.
	 */
	public void query(int filter, int offset, int limit, String staffid,
			long startTime, long finishTime) {
		HttpPost request = new HttpPost(
				CAMApp.getInstance().getRequestUrl()
						.req(RequestURL.Path.OvertimeCheckRecord));
		// If building the body or starting the task throws, the empty catch below swallows it and
		// the handler receives nothing.
		JSONObject body = new JSONObject();
		try {
			body.put("filter", filter);
			body.put("limit", limit);
			body.put("offset", offset);
			// The staffid is sent only when StringUtil.isEmpty says it is not empty.
			if(!StringUtil.isEmpty(staffid))
				body.put("staffid", staffid);
			// Zero or negative times mean no bound. For example, startTime 0 with a positive
			// finishTime sends only finishtime.
			if(startTime > 0)
				body.put("starttime", startTime);
			if(finishTime > 0)
				body.put("finishtime", finishTime);
			StringEntity se;
			se = new StringEntity(body.toString(), "utf-8");
			request.setEntity(se);
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new HttpJson(request));
		} catch (Exception e) {
		}
	}



}
