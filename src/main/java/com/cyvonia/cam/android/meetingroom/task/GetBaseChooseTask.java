/*
 * Fetches one of two meeting room pick lists, price modes or discounts, and turns the reply into
 * code/name beans. The caller picks the list by calling getPriceMode or getDiscount, but the JSON
 * keys read in onPostExecute are chosen by the constructor's function value, so the two must
 * agree. Both request methods post an empty JSON object and run the task on the pool executor. The
 * reply comes back through onPostExecute, which sends the handler what 4 when cancelled, what 0
 * with the lists on success, or the message from createLogicErrorMsg otherwise.
 */
package com.cyvonia.cam.android.meetingroom.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.meetingroom.bean.BaseChooseBean;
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

public class GetBaseChooseTask extends BaseAsyncTask {
	/**
	 * Selects the parsing keys: 1 reads the pricemode fields, 2 reads the discount fields; any
	 * other value leaves both lists empty yet still reports success.
	 */
	private int function;

	public GetBaseChooseTask(Context context, Handler hand,
			HashMap<UUID, com.cyvonia.cam.android.phone.asynctask.AsyncTask<HttpJson, Integer, JSONObject>> asyncTaskMap,int f) {
		super(context, hand, asyncTaskMap);
		function=f;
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
			// A missing list array gives two empty lists and a success message, not an error.
			JSONArray jsonarr = json.optJSONArray("list");
			// The two lists run in parallel: nameList holds the same names in the same order as
			// arrayList, so index i in one matches index i in the other.
			ArrayList<BaseChooseBean> arrayList=new ArrayList<BaseChooseBean>();
			ArrayList<String> nameList=new ArrayList<String>();
			if (jsonarr != null) {
				int len = jsonarr.length();
				for (int i = 0; i < len; i++) {
					JSONObject d = jsonarr.optJSONObject(i);
					String name;
					switch (function) {
					// discount mode
					case 2:
						name=d.optString("discountname");
						arrayList.add(new BaseChooseBean(d.optString("discountcode"), name));
						nameList.add(name);
						break;
					// price mode
					case 1:
						name=d.optString("pricemodename");
						arrayList.add(new BaseChooseBean(d.optString("pricemodecode"), name));
						nameList.add(name);
						break;
					default:
						break;
					}
				}
			}
			
			if (mHandler != null) {
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putSerializable("list", arrayList);
				b.putSerializable("name_list", nameList);
				msg.setData(b);
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		}else {
			if (mHandler != null) {
				Message msg = createLogicErrorMsg(json);
				mHandler.sendMessage(msg);
			}
		}

	}
	
	public void getPriceMode() {
		HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.MeetingRoomPriceMode));
		JSONObject jsonobject = new JSONObject();
		StringEntity entity = null;
		try {
			// The request body is the empty object {}; UTF-8 is always supported, so this catch is
			// not reached in practice.
			entity = new StringEntity(jsonobject.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		post.setEntity(entity);
		HttpJson[] httpJson = { new HttpJson(post) };
		executeOnExecutor(THREAD_POOL_EXECUTOR, httpJson);
	}

	public void getDiscount() {
		HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.MeetingRoomDiscount));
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
