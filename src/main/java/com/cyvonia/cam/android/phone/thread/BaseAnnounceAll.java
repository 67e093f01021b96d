/*
 * Fetches all announcements from the network when the per-tenant, per-user "update_announce_all"
 * property is unset. run() only reads that flag, so each run fetches again while the flag stays
 * empty. The query task gets no Handler and no task map.
 */
package com.cyvonia.cam.android.phone.thread;

import android.content.Context;

import com.cyvonia.cam.android.communication.task.QueryAnnounceAllTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.utils.other.PropertiesUtil;

import org.apache.http.client.methods.HttpPost;

/**
 * 尚未记录全部公告更新标记时，从网络获取全部公告
 */
public class BaseAnnounceAll implements Runnable {
	private Context mContext;
	private CAMApp app;
	/**
	 * Taken once at construction, so run() uses the request URL object held at that time.
	 */
	private RequestURL requestUrl;
	
	public BaseAnnounceAll (Context context) {
		mContext = context;
		app = CAMApp.getInstance();
		requestUrl = app.getRequestUrl();
	}
	
	@Override
	public void run() {
		String resultMsg = PropertiesUtil.getPropertiesConfig(mContext, app.getTenant(), app.getSelfId(), "update_announce_all");
		if (resultMsg == null || resultMsg.equals("")) {
			HttpPost httpPost = new HttpPost(requestUrl.req(RequestURL.Path.QueryAnnounceAll));
			QueryAnnounceAllTask queryAnnounceAllTask = new QueryAnnounceAllTask(mContext, null, null);
			queryAnnounceAllTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(httpPost));
		}
	}

}
