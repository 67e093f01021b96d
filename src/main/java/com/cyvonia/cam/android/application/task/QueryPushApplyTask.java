/*
 * Extracts the first audit entry from an approval response and delivers it to a Handler.
 * onPostExecute passes the "auditlist" array to ApplyUtil.changeAuditorList, which fills the
 * task's list field, then sends element 0 with what 0. An absent or empty array, or a null first
 * entry, is reported as what 1 with a fixed failure text. A failed check sends the server's text,
 * which is also logged.
 */
package com.cyvonia.cam.android.application.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.application.bean.AuditListbean;
import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryPushApplyTask extends BaseAsyncTask {
	private Handler mHandler;
	private Context mContext;
	private ApplyUtil util;
	/**
	 * Filled by changeAuditorList during onPostExecute; only index 0 is read afterwards.
	 */
	private ArrayList<AuditListbean> list;
	private ArrayList<HashMap<String, Object>> extraList;
	public QueryPushApplyTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskList) {
		super(context, handler, taskList);
		this.mContext = context;
		this.mHandler = handler;
		util = new ApplyUtil();
		list = new ArrayList<AuditListbean>();
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		super.onPostExecute(json);
		if (isCancelled()) {
			return;
		}
		if (Helper.check(json)) {
			JSONArray arrayList = json.optJSONArray("auditlist");
			
			// Unlike QueryOvertimrPushTask, an empty or missing array here still sends what 1, so
			// the receiver always hears back unless the task is cancelled.
			if(arrayList!=null&& arrayList.length() >0){
				util.changeAuditorList(arrayList, list);
				AuditListbean auditListbean = list.get(0);
				if (auditListbean!=null) {
					Message msg = new Message();
					msg.obj = auditListbean;
					msg.what = 0;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.obj = "请求失败";
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			}else{
				Message msg = new Message();
				msg.obj = "请求失败";
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		} else {
			// The text comes from "explanation", or from "message" when that is empty. It is
			// logged under the tag "respone" before it is sent.
			String str = json.optString("explanation", "");
			if (str.equals("")) {
				str = json.optString("message", "");
			}

			Message msg = new Message();
			msg.what = 1;
			msg.obj = str;
			CAMLog.v("respone", str);
			mHandler.sendMessage(msg);
		}
	}
	

}
