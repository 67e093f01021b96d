/*
 * Asks the server to change a customer's pictures, either removing one picture by id or
 * registering new ones by MD5 and file size, and reports the outcome to a handler. Both delete and
 * add build a ModifyCustomer JSON post and start the task on the thread pool with it. The isDelete
 * and picid fields they set are read back in onPostExecute, which turns the response into a
 * handler message.
 */
package com.cyvonia.cam.android.customerinfo.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyCusPicTask extends BaseAsyncTask {

	private boolean isDelete = false;
	private String picid = null;

	public ModifyCusPicTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(context, handler, tasks);
	}

	/**
	 * Sends {"id": cusId, "delpicid": [imgId], "action": 0} and remembers the picture id so the
	 * success message can name it.
	 */
	public void delete(String cusId, String imgId) {
		isDelete = true;
		picid = imgId;
		HttpPost request = new HttpPost(
				CAMApp.getInstance().getRequestUrl()
						.req(RequestURL.Path.ModifyCustomer));
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("id", cusId);
			JSONArray array = new JSONArray();
			array.put(imgId);
			jobj.put("delpicid", array);
			jobj.put("action", 0);
		} catch (JSONException e) {
			// A JSONException is only printed, so the request still goes out with whatever fields
			// were put before it.
			e.printStackTrace();
		}

		CAMLog.d("ModifyCustomer", jobj.toString());
		StringEntity reqEntity = null;
		try {
			reqEntity = new StringEntity(jobj.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		request.setEntity(reqEntity);
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(request));

	}

	/**
	 * Sends {"id": cusId, "addpic": [{"md5", "size"} per file], "action": 0}, reading each file at
	 * its path to hash and measure it. infos must not be null, and an empty list sends an empty
	 * addpic array. picid is left as it was, so a fresh task reports null.
	 */
	public void add(String cusId, ArrayList<PicInfo> infos) {
		isDelete = false;
		HttpPost request = new HttpPost(
				CAMApp.getInstance().getRequestUrl()
						.req(RequestURL.Path.ModifyCustomer));
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("id", cusId);
			JSONArray array = new JSONArray();
			for (int i = 0; i < infos.size(); ++i) {
				JSONObject object = new JSONObject();
				object.put("md5", MD5.fileToMD5(infos.get(i).getPath()));
				object.put("size", FileUtil.getFileSizes(infos.get(i).getPath()));
				array.put(object);
			}
			jobj.put("addpic", array);
			jobj.put("action", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CAMLog.d("ModifyCustomer", jobj.toString());
		StringEntity reqEntity = null;
		try {
			reqEntity = new StringEntity(jobj.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		request.setEntity(reqEntity);
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(request));
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Cancellation is reported as message what 4 with no payload.
		if (isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(4);
			}
			return;
		}
		// Success sends what 0, with the picture id as obj and an isdelete flag in the data
		// bundle. Any other response becomes an error message built by the base class.
		if (Helper.check(result)) {
			if (mHandler != null) {
				Message msg = new Message();
				msg.obj = picid;
				msg.what = 0;
				Bundle data = new Bundle();
				data.putBoolean("isdelete", isDelete);
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		} else {
			if (mHandler != null) {
				mHandler.sendMessage(createLogicErrorMsg(result));
			}
		}
	}
}
