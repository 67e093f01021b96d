package com.cyvonia.cam.android.phone.splash.task;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 动态获取主服务器域名（已不用）：取到 host 后设为 RequestURL 的主服务器地址，再查询主服务器
 *
 */
@Deprecated
public class DoQueryServerHost extends BaseAsyncTask {
	private CAMApp app;
	private int noticeType;
	private DoCheckUser.BindListener bindListener;

	public DoQueryServerHost(Context context, Handler handler, CAMApp app,
			int noticeType, DoCheckUser.BindListener listener,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
		super(context, handler, map);
		this.app = app;
		this.noticeType = noticeType;
		this.bindListener = listener;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled() || !Helper.check(result)) {
			return;
		}
		String host = result.optString("host");
		if (host.length() > 0) {
			RequestURL.homeUrl = (app.isRequestBySSLClient() ? "https://" : "http://") + host;
		}
		new LoginTask(mContext, app, noticeType, mHandler, bindListener, map)
				.queryHomeServer();
	}
}
