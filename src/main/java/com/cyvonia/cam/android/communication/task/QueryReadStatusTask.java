/*
 * Fetches who has read a notice. queryReadStatus posts the notice id, a reader type, a limit and
 * an offset to the NoticeReadStatus path. onPostExecute turns "stafflist" into ReadPersonInfo
 * entries and sends them with what 0 in a Bundle, along with "hasmore", "sum" and "peopleofnub". A
 * rejected response goes through createLogicErrorMsg, and cancellation sends 4 before the result
 * checks run.
 */
package com.cyvonia.cam.android.communication.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.ReadPersonInfo;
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

public class QueryReadStatusTask extends BaseAsyncTask{

	public QueryReadStatusTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTaskMap) {
		super(context, handler, asyncTaskMap);
		this.mContext = context;
		this.mHandler = handler;
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if(isCancelled()&&mHandler!=null){
			mHandler.sendEmptyMessage(4);
		}
		if (Helper.check(result)) {
			JSONArray staffListArray = result.optJSONArray("stafflist");
			// Missing values default to false and 0.
			boolean hasMore = result.optBoolean("hasmore");
			int sum = result.optInt("sum");
			int peopleofnub = result.optInt("peopleofnub");
			ArrayList<ReadPersonInfo> staffList = new ArrayList<ReadPersonInfo>();
			if(staffListArray.length()>0){
				JSONObject staffObj;
				int staffNub = staffListArray.length();
				for(int i=0;i<staffNub;i++){
					staffObj = staffListArray.optJSONObject(i);
					ReadPersonInfo readPersonInfo = new ReadPersonInfo();
					readPersonInfo.setStaffId(staffObj.optString("id"));
					// Reading time is set only when present, so entries without it keep
					// ReadPersonInfo's default.
					if(staffObj.has("readingtime")){
						readPersonInfo.setReadingTime(staffObj.optLong("readingtime"));
					}
					staffList.add(readPersonInfo);
				}
			}
			Message msg = new Message();
			msg.what = 0;
			// Results travel in the message's data Bundle rather than msg.obj, under the same key
			// names as the response.
			Bundle data = new Bundle();
			data.putBoolean("hasmore",hasMore);
			data.putInt("sum",sum);
			data.putInt("peopleofnub",peopleofnub);
			data.putSerializable("stafflist", staffList);
			msg.setData(data);
			mHandler.sendMessage(msg);
		} else {
			mHandler.sendMessage(createLogicErrorMsg(result));
		}
	}
	
	/**
	 * 查询已读人工具方法
	 * @param id 消息ID
	 * @param type 已读人的类型
	 * @param limit 查询条数
	 * @param offset 分页游标
	 */
	public void queryReadStatus(String id,int type,int limit,int offset) {
		JSONObject object = new JSONObject();
		try {
			object.put("id", id);
			object.put("type", type);
			object.put("limit", limit);
			object.put("offset", offset);

			StringEntity stringEntity = new StringEntity(object.toString(),
					"utf-8");
			HttpPost httpRequest = new HttpPost(CAMApp.getInstance()
					.getRequestUrl()
					.req(RequestURL.Path.NoticeReadStatus));
			httpRequest.setEntity(stringEntity);
			HttpJson httpJson = new HttpJson(httpRequest);
			this.execute(httpJson);
		} catch (Exception e) {
			// Failures while building the request are only printed; the handler gets no message.
			e.printStackTrace();
		}
	}
}
