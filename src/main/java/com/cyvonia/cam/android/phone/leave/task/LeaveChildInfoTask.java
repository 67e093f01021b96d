/*
 * Requests child details for leave: exe posts an optional birth date as JSON to the LChildInfo
 * path on the shared thread pool, and onPostExecute turns the reply into a Bundle for mHandler. A
 * reply that passes Helper.check becomes a what-0 message holding the birth date and a list of
 * PicInfo entries. Any other reply is handed to createLogicErrorMsg instead.
 */
package com.cyvonia.cam.android.phone.leave.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class LeaveChildInfoTask extends BaseAsyncTask{

	public LeaveChildInfoTask(Context c, Handler h,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> runMap) {
		super(c, h, runMap);
	}
	public void exe(long date) {
		JSONObject send = new JSONObject();
		StringEntity stringEntity = null;
		try {
			// Only a positive date is sent, so 0 or a negative value posts the empty object {}.
			if (date>0) {
				send.put("birthdate", date);
			}
			CAMLog.d("MyDebug", "LeaveChildInfoTask 请求:"+send.toString());
			// If building the body throws, the exception is only printed and stringEntity stays
			// null when the request is sent.
			stringEntity = new StringEntity(send.toString(), HTTP.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.LChildInfo);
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
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				Bundle b = new Bundle();
				// optLong yields 0 when the reply has no birthdate.
				b.putLong("birthdate", result.optLong("birthdate"));
				ArrayList<PicInfo> list = new ArrayList<PicInfo>();
				JSONArray picinfos = result.optJSONArray("picinfos");
				if(picinfos != null && picinfos.length() > 0){
					for(int i = 0; i < picinfos.length();i++){
						JSONObject item = picinfos.optJSONObject(i);
						// Entries that are not JSON objects are skipped, so
						// [{"picname":"a.jpg","fileid":"f1"}, 5] gives one PicInfo.
						if(item == null){
							continue;
						}
						PicInfo info = new PicInfo();
						info.setPicName(item.optString("picname"));
						info.setFileId(item.optString("fileid"));
						list.add(info);
					}
				}
				// The list is stored even when picinfos is missing or empty, so the receiver gets
				// an empty list rather than no key.
				b.putSerializable("picinfos",list);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}else{
			mHandler.sendMessage(createLogicErrorMsg(result));
		}
	}
}
