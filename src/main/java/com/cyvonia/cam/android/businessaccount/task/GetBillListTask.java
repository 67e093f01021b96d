/*
 * Fetches one page of bills. getList builds a JSON body with optional start and end dates plus
 * limit and offset, posts it to the AccountBillList path and runs it on THREAD_POOL_EXECUTOR.
 * onPostExecute then sends the handler what 4 if cancelled. On success it sends what 0 with an
 * ArrayList of BillBean in obj and a hasmore flag in the data Bundle. Otherwise it sends the
 * message built by createLogicErrorMsg.
 */
package com.cyvonia.cam.android.businessaccount.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.businessaccount.bean.BillBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBillListTask extends BaseAsyncTask {

	public GetBillListTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
		super(context, handler, map);
	}

	public void getList(long startdate,long enddate,int limit,int offset){
		HttpPost httpPost = new HttpPost(CAMApp.getInstance()
				.getRequestUrl().req(RequestURL.Path.AccountBillList));
		JSONObject jObj = new JSONObject();
		try {
			// Dates of 0 or below are left out of the body, so passing 0 for both bounds sends
			// only limit and offset.
			if(startdate>0){
				jObj.put("startdate", startdate);
			}
			if(enddate>0){
				jObj.put("enddate", enddate);
			}
			jObj.put("limit", limit);
			jObj.put("offset", offset);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CAMLog.d("AccountBillList", jObj.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(jObj.toString(), "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		httpPost.setEntity(entity);
		executeOnExecutor(THREAD_POOL_EXECUTOR, new HttpJson(httpPost));
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			if (null != mHandler) {
				mHandler.sendEmptyMessage(4);
			}
			return;
		}
		if(Helper.check(result)){
			ArrayList<BillBean> list = new ArrayList<BillBean>();
			// A getJSONObject failure on a list element ends the loop early; the beans already
			// added are still sent with what 0.
			try{
				JSONArray listjson = result.optJSONArray("list");
				// A missing or empty list leaves the ArrayList empty, so a successful response
				// with no bills still sends what 0 with zero rows rather than an error.
				if(null != listjson && listjson.length()>0){
					for(int i=0;i<listjson.length();i++){
						JSONObject obj = listjson.getJSONObject(i);
						BillBean bean = new BillBean();
						bean.id = obj.optString("id");
						bean.period = obj.optString("period");
						bean.way = obj.optString("way");
						// Each optInt and optLong returns 0 for a missing key, so absent numbers
						// show up as zero in the adapter.
						bean.service = obj.optInt("service");
						bean.servicestr = obj.optString("servicestr");
						bean.staffcnt = obj.optInt("staffcnt");
						bean.coin = obj.optInt("coin");
						bean.remain = obj.optInt("remain");
						bean.paytime = obj.optLong("paytime");
						list.add(bean);
					}
				}
			}catch(JSONException e){
				
			}
			if (null != mHandler) {
				Message msg = new Message();
				msg.obj = list;
				Bundle bundle = new Bundle();
				// optBoolean gives false when hasmore is absent.
				bundle.putBoolean("hasmore", result.optBoolean("hasmore"));
				msg.setData(bundle);
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		}else{
			if (null != mHandler) {
				mHandler.sendMessage(createLogicErrorMsg(result));
			}
		}
		
	}
}
