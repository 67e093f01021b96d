/*
 * Loads the paid services that can be charged with a meeting room booking and hands them to the
 * handler as a list of beans. getCostService posts an empty JSON object and runs the task on the
 * pool executor. onPostExecute then sends what 4 when cancelled, what 0 with the list in msg.obj
 * on success, or the message built by createLogicErrorMsg. Each service keeps its code, name and
 * price, and a price of zero marks the entry as editable.
 */
package com.cyvonia.cam.android.meetingroom.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.meetingroom.bean.CompensatesBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetCostServiceTask extends BaseAsyncTask {

	public GetCostServiceTask(Context context, Handler hand,
			HashMap<UUID, com.cyvonia.cam.android.phone.asynctask.AsyncTask<HttpJson, Integer, JSONObject>> asyncTaskMap) {
		super(context, hand, asyncTaskMap);
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		super.onPostExecute(json);
		if (isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(4);
			}
			return;
		}
		if (Helper.check(json)) {
			ArrayList<CompensatesBean> arrayList=new ArrayList<CompensatesBean>();
			// An absent or empty compensates array still reports success, with an empty list.
			JSONArray array = json.optJSONArray("compensates");
			if (array != null && array.length() > 0) {
				int len = array.length();
				for (int i = 0; i < len; i++) {
					JSONObject d = array.optJSONObject(i);
					CompensatesBean compensatesBean=new CompensatesBean();
					compensatesBean.code=d.optString("code");
					compensatesBean.name=d.optString("name");
					// A missing price defaults to 0, which then makes the item editable.
					compensatesBean.price=d.optDouble("price",0);
					// Only a zero price leaves the item editable: a price of 25 gives iseditable
					// false, while 0 or an absent price gives true.
					if(Helper.isZero(compensatesBean.price)){
						compensatesBean.iseditable=true;
					}else {
						compensatesBean.iseditable=false;
					}
					arrayList.add(compensatesBean);
				}
			}
			
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				// The list is passed as msg.obj, unlike GetBaseChooseTask, which puts its lists in
				// a Bundle.
				msg.obj = arrayList;
				mHandler.sendMessage(msg);
			}
		}else {
			if (mHandler != null) {
				Message msg = createLogicErrorMsg(json);
				mHandler.sendMessage(msg);
			}
		}

	}
	private ArrayList<CompensatesBean> buildTest(){
		ArrayList<CompensatesBean> arrayList=new ArrayList<CompensatesBean>();
		for (int i = 0; i < 10; i++) {
			CompensatesBean bean=new CompensatesBean();
			bean.code=""+i;
			bean.name="茶杯"+i;
			if(i%2==0){
				bean.price=0;
			}else {
				bean.price=25;
			}
			
			if(Helper.isZero(bean.price)){
				bean.iseditable=true;
			}else {
				bean.iseditable=false;
			}
			arrayList.add(bean);
		}
		return arrayList;
	}
	
	public void getCostService() {
		HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.MeetingRoomMeetCompensates));
		JSONObject jsonobject = new JSONObject();
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonobject.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		post.setEntity(entity);
		HttpJson[] httpJson = { new HttpJson(post) };
		executeOnExecutor(THREAD_POOL_EXECUTOR, httpJson);
	}
}
