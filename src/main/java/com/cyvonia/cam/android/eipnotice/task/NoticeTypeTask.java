/*
 * Fetches the list of notice types and hands them to a handler. query posts to the type path on
 * the thread pool, and onPostExecute turns each entry into a NoticeType with a code and a name. On
 * success the handler gets message what 0 with the list as obj and an issearchread flag in the
 * message's Bundle. On failure it gets what 1 with the error text.
 */
package com.cyvonia.cam.android.eipnotice.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.eipnotice.bean.NoticeType;
import com.cyvonia.cam.android.eipnotice.commom.NoticeConstant;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeTypeTask extends BaseAsyncTask {
	public NoticeTypeTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(context, handler, taskMap);
	}

	@Override
	protected void onPostExecute(JSONObject response) {
		super.onPostExecute(response);
		if (isCancelled())
			return;
		if (Helper.check(response)) {
			JSONArray noticeTypeArr = response
					.optJSONArray(NoticeConstant.NOTICE_TYPES);
			ArrayList<NoticeType> data = new ArrayList<NoticeType>();
			if(noticeTypeArr!=null&&noticeTypeArr.length()>0){
				for (int i=0;i<noticeTypeArr.length();i++) {
					JSONObject jo = noticeTypeArr.optJSONObject(i);
					NoticeType noticeType = new NoticeType();
					noticeType.setCode(jo.optString(NoticeConstant.CODE));
					noticeType.setName(jo.optString(NoticeConstant.NAME));
					data.add(noticeType);
				}
			}
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj=data;
				Bundle bundle = new Bundle();
				// The flag travels in the Bundle because obj already holds the list; when the
				// field is absent it reads false.
				boolean isSearchRead = response.optBoolean("issearchread");
				bundle.putBoolean("issearchread", isSearchRead);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		} else {
			// Same fallback as the list task: explanation first, then message, otherwise an empty
			// string.
			String error = response.optString("explanation", "");
			if (error.equals("")) {
				error = response.optString("message", "");
			}
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = error;
				mHandler.sendMessage(msg);
			}
		}
	}

	public void query() {
		HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.NoticeType));
		// No entity is set, so the request goes out with no body.
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(request));
	}

}
