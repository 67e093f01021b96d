/*
 * Fetches the department list for the attendance statistics view and hands it to the UI together
 * with a note string. exe posts an optional dept and a time to the AttendStsdep path.
 * onPostExecute then reads "excexplain" and the "list" array of dept id and name pairs into
 * AttendStsDepDetail objects. On success the Handler gets what 0 with a Bundle holding both;
 * otherwise it gets what 2 with the reply's "explanation".
 */
package com.cyvonia.cam.android.attendsts.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.attendsts.bean.AttendStsDepDetail;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendStsDepTask extends BaseAsyncTask {

	public AttendStsDepTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> cloudTaskList) {
		super(context, handler, cloudTaskList);
	}

	@Override
	protected void onPostExecute(JSONObject result){
		super.onPostExecute(result);
		if(isCancelled()){
			return;
		}
		
		Message msg = new Message();
		CAMLog.i("attendsts", "AttendStsDepTask result="+result.toString());
		if (Helper.check(result)) {
			ArrayList<AttendStsDepDetail> attendStsDepDetailList = null;
			// optString yields an empty string, not null, when "excexplain" is absent.
			String doubtTip = result.optString("excexplain");
			CAMLog.i("attendsts", "AttendStsDepTask result tip="+doubtTip);
			JSONArray detailArray = result.optJSONArray("list");
			if(detailArray != null){
				attendStsDepDetailList = new ArrayList<AttendStsDepDetail>();
				JSONObject statrObj = null;
				for(int i=0;i<detailArray.length();i++){
					statrObj = detailArray.optJSONObject(i);
					if(statrObj == null){
						continue;
					}
					AttendStsDepDetail attendStsDepDetail = new AttendStsDepDetail();
					attendStsDepDetail.setId(statrObj.optString("dept"));
					attendStsDepDetail.setName(statrObj.optString("deptname"));
					// Only the entry at array index 0 starts expanded, so three departments get
					// the flags false, true, true. The test uses the array index, so if index 0 is
					// skipped as a non-object, every kept entry starts folded.
					if(i == 0){
						attendStsDepDetail.setFolded(false);
					}else{
						attendStsDepDetail.setFolded(true);
					}
					attendStsDepDetailList.add(attendStsDepDetail);
				}
			}
			msg.what = 0;
			
			Bundle data = new Bundle();
			data.putString("extra_doubt_tip", doubtTip);
			// This is null when the reply has no "list" array, so readers of "extra_depts" must
			// allow for that.
			data.putSerializable("extra_depts", attendStsDepDetailList);
			
			msg.obj = data;
		} else {
			msg.what = 2;
			msg.obj = result.opt("explanation");
		}

		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	public void exe(String dep, long time) {
		JSONObject jsonObject = new JSONObject();
		try {
			// An empty or null dep is left out of the body entirely, and the request then carries
			// only time.
			if(!StringUtil.isEmpty(dep)){
				jsonObject.put("dept", dep);
			}
			jsonObject.put("time", time);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonObject.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		CAMLog.d("attendsts",
				"AttendStsDepTask submit=" + jsonObject.toString());
		HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.AttendStsdep));
		request.setEntity(entity);
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(
				request));
	}
}
