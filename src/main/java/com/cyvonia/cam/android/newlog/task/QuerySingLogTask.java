/*
 * Fetches one work log by id and delivers it to a Handler. query wraps the id in a "logids" array,
 * posts it as UTF-8 JSON to the QueryWorkLog URL and starts the task. onPostExecute converts the
 * "worklogs" reply through Utils.convertLogData and sends the first log as what=0. A rejected
 * reply sends the explanation or message text as what=1. Cancellation sends nothing.
 */
package com.cyvonia.cam.android.newlog.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.newlog.bean.WorkLog;
import com.cyvonia.cam.android.newlog.utils.Utils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * 拉取指定ID的日志的异步任务
 */
public class QuerySingLogTask extends BaseAsyncTask {
	private Handler mHandler;
	private Context mContext;
	/**
	 * Holds the first returned log. When the reply has no logs, it keeps its previous value, which
	 * is initially null, and that value is what gets sent.
	 */
	private WorkLog log;

	public QuerySingLogTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
		super(context, handler, map);
		mContext=context;
		this.mHandler=handler;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if(isCancelled()){
			return;
		}
		if(Helper.check(result)){
			ArrayList<WorkLog> worklogList=new ArrayList<WorkLog>();
			JSONArray tb = result.optJSONArray("worklogs");
			if(tb != null && tb.length() > 0){
				Utils.convertLogData(worklogList, tb);
			}
			// With a null handler nothing is delivered, although the reply has already been
			// parsed.
			if(mHandler != null){
				if(worklogList.size() > 0){
					log = worklogList.get(0);
				}
				Message msg = new Message();
				msg.obj = log;
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		}else{//提交失败
			String error=result.optString("explanation", "");
			if(error.equals("")){
				error=result.optString("message", "");
			}
			if(mHandler != null){
				Message msg = new Message();
				msg.obj = error;
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		}
	}
	/**
	 * Builds and executes the request. If building the body throws, the exception is printed and
	 * execute is never called, so no onPostExecute follows.
	 */
	public void query(String logId){
		HttpPost httpPost = new HttpPost(CAMApp.getInstance()
				.getRequestUrl().req(RequestURL.Path.QueryWorkLog));
			JSONObject object = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(logId);
			try {
				object.put("logids", jsonArray);
				StringEntity entity = new StringEntity(object.toString(),
						"utf-8");
				httpPost.setEntity(entity);
				execute(new HttpJson(httpPost));
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
}
