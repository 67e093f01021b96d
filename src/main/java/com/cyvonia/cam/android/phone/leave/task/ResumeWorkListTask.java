/*
 * Fetches the resume-work records for one leave: exe posts its leaveid to the ResumeWorkList
 * endpoint on the shared thread pool, and onPostExecute turns each list entry into a
 * ResumeHisBean. A reply passing Helper.check yields a what-0 message whose obj is an
 * ArrayList<ResumeHisBean>, possibly empty. Other replies go through createLogicErrorMsg.
 */
package com.cyvonia.cam.android.phone.leave.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.leave.bean.ResumeHisBean;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>Description : 离岗销假记录 </p>
 */
public class ResumeWorkListTask extends BaseAsyncTask{
	public ResumeWorkListTask(Context c, Handler h,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> runMap) {
		super(c, h, runMap);
	}
	
	public void exe(String id) {
		JSONObject send = new JSONObject();
		StringEntity stringEntity = null;
		try {
			// A null id makes put drop the key, so the body becomes {}.
			send.put("leaveid", id);
			CAMLog.d("ResumeWorkList", send.toString());
			stringEntity = new StringEntity(send.toString(), HTTP.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.ResumeWorkList);
		HttpPost httppost = new HttpPost(url);
		httppost.setEntity(stringEntity);
		executeOnExecutor(THREAD_POOL_EXECUTOR, new HttpJson(httppost));
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			return;
		}
		if(Helper.check(result)){
			JSONArray array = result.optJSONArray("list");
			ArrayList<ResumeHisBean> list = new ArrayList<ResumeHisBean>();
			if(array != null && array.length() > 0){
				for(int i = 0;i < array.length();i++){
					JSONObject item = array.optJSONObject(i);
					// Entries that are not JSON objects are skipped, so the list can be shorter
					// than the array.
					if(item == null){
						continue;
					}
					ResumeHisBean bean = new ResumeHisBean();
					// Times and hours are kept as strings; optString turns a numeric value into
					// its text form and a missing key into an empty string.
					bean.oldStartTime = item.optString("oldstarttime");
					bean.oldEndTime = item.optString("oldendtime");
					bean.oldHours = item.optString("oldhours");
					bean.startTime = item.optString("starttime");
					bean.endTime = item.optString("endtime");
					bean.hours = item.optString("hours");
					// auditResult falls back to 0 when absent, so 0 cannot be told apart from a
					// missing value.
					bean.auditResult = item.optInt("auditresult");
					list.add(bean);
				}
			}
			if(mHandler != null){
				Message msg = new Message();
				msg.what = 0;
				// The list travels in msg.obj rather than a Bundle, so within the process it
				// reaches the handler without being serialized.
				msg.obj = list;
				mHandler.sendMessage(msg);
			}
		}else{
			mHandler.sendMessage(createLogicErrorMsg(result));
		}
	}

}
