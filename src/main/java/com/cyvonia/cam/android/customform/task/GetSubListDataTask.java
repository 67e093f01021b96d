/*
 * Requests one page of sub-form data and reports it to the handler. query posts the non-empty
 * identifiers with limit and offset on the thread pool. onPostExecute parses "datalist" through
 * GetQuotedFormsTask.getSubFormDetails and sends what 0 with the list and a "hasmore" flag, or
 * what 101 on cancellation or failure.
 */
package com.cyvonia.cam.android.customform.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.customform.bean.CustfSubForm;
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

public class GetSubListDataTask extends BaseAsyncTask {

	public GetSubListDataTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> hashMap) {
		super(context, handler, hashMap);
	}
	
	/**
	 * id, itemid and typeid are sent only when StringUtil.isEmpty reports them non-empty, while
	 * limit and offset are always sent. A build error is printed and no request goes out.
	 */
	public void query(String id, String typeId, String itemId, int limit, int offset){
		try {
			JSONObject jsonObject = new JSONObject();
			if(!StringUtil.isEmpty(id))
				jsonObject.put("id", id);
			if(!StringUtil.isEmpty(itemId))
				jsonObject.put("itemid", itemId);
			if(!StringUtil.isEmpty(typeId))
				jsonObject.put("typeid", typeId);
			jsonObject.put("limit", limit);
			jsonObject.put("offset", offset);
			

			StringEntity entity = new StringEntity(jsonObject.toString(),
					"utf-8");
			HttpPost httpPost = new HttpPost(CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.SubFormList));
			httpPost.setEntity(entity);
			executeOnExecutor(THREAD_POOL_EXECUTOR, new HttpJson(httpPost));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			if (mHandler != null) {

				mHandler.sendEmptyMessage(101);

			}

			return;
		}
		if (Helper.check(result)) {

			// obj stays null, not an empty list, when datalist is missing or empty, so receivers
			// have to handle null.
			ArrayList<CustfSubForm> arrayList = null; 
			JSONArray dataArray = result.optJSONArray("datalist");

			if (dataArray != null && dataArray.length() > 0) {

				arrayList = GetQuotedFormsTask.getSubFormDetails(dataArray);
			}
			if (mHandler != null) {
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putBoolean("hasmore", result.optBoolean("hasmore"));
				message.setData(bundle);
				message.what = 0;
				message.obj = arrayList;
				mHandler.sendMessage(message);
			}

		} else {
			// The error text is the first non-empty value among explanation, message, msg and
			// retmsg, or an empty string if none is set.
			String str = result.optString("explanation", "");
			if (str.equals(""))
				str = result.optString("message", "");
			if (str.equals(""))
				str = result.optString("msg", "");
			if (str.equals(""))
				str = result.optString("retmsg", "");

			if (mHandler != null) {
				Message message = new Message();
				message.what = 101;
				message.obj = str;
				mHandler.sendMessage(message);
			}
		}
	}

}
