/*
 * Posts a paged notice-list request and turns the JSON reply into NoticeBean objects. query fills
 * the body and starts the request on the thread pool. onPostExecute then sends either message what
 * 0, whose obj is a map holding the bean list under NOTICES and the hasmore flag under HASMORE, or
 * what 1, whose obj is the server's error text. A failure while building the request returns
 * quietly, so no message is sent.
 */
package com.cyvonia.cam.android.eipnotice.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.cam.android.eipnotice.bean.NoticeBean;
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
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeListTask extends BaseAsyncTask {

	private Context mContext;
	private Handler mHandler;
	/**
	 * Filled in onPostExecute and handed over as the message object, so the receiver reads this
	 * same map instance.
	 */
	private HashMap<String, Object> datamap;

	public NoticeListTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(context, handler, taskMap);
		mContext = context;
		mHandler = handler;
		datamap = new HashMap<String, Object>();
	}

	@Override
	protected void onPostExecute(JSONObject response) {
		super.onPostExecute(response);
		if (isCancelled())
			return;
		if (Helper.check(response)) {
			JSONArray noticeArr = response.optJSONArray(NoticeConstant.NOTICES);
			boolean hasmore = response.optBoolean(NoticeConstant.HASMORE);
			ArrayList<NoticeBean> data = new ArrayList<NoticeBean>();
			// A missing or empty notices array still yields an empty list, so the success message
			// always carries a list.
			if(noticeArr!=null&&noticeArr.length()>0){
				for (int i=0;i<noticeArr.length();i++) {
					JSONObject jo = noticeArr.optJSONObject(i);
					NoticeBean noticeBean = new NoticeBean();
					noticeBean.setId(jo.optString(NoticeConstant.ID));
					noticeBean.setTitle(jo.optString(NoticeConstant.TITLE));
					// optLong and optBoolean fall back to 0 and false when a field is absent, so a
					// notice without isread shows as unread.
					noticeBean.setTime(jo.optLong(NoticeConstant.TIME));
					noticeBean.setUrl(jo.optString(NoticeConstant.URL));
					noticeBean.setRead(jo.optBoolean(NoticeConstant.IS_READ));
					data.add(noticeBean);
				}
			}
			datamap.put(NoticeConstant.NOTICES, data);
			datamap.put(NoticeConstant.HASMORE, hasmore);

			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj= datamap;
				mHandler.sendMessage(msg);
			}
		} else {
			// The explanation field is preferred; when it is missing or empty the message field is
			// used, and if both are missing the text is empty.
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

	public void query(String code, int limit, int offset, String search) {
		HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.NoticeList));
		JSONObject data = new JSONObject();
		try {
			data.put(NoticeConstant.CODE, code);
			data.put(NoticeConstant.LIMIT, limit);
			data.put(NoticeConstant.OFFSET, offset);
			// Search is sent only when non-empty; with null or "" the body holds just code, limit
			// and offset, for example {"code":"a","limit":20,"offset":0}.
			if (!TextUtils.isEmpty(search)) {
				data.put(NoticeConstant.SEARCH, search);
			}
			request.setEntity(new StringEntity(data.toString(), "utf-8"));
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(
					request));

		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Sends only the id to the same list path and starts through execute instead of the
	 * thread-pool executor.
	 */
	public void query(String id) {
		HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.NoticeList));
		JSONObject data = new JSONObject();
		try {
			data.put(NoticeConstant.ID, id);
			request.setEntity(new StringEntity(data.toString(), "utf-8"));
			execute(new HttpJson(request));

		} catch (Exception e) {
			return;
		}
	}
}
