/*
 * Tells the server that the app is exiting by posting a request with no body to the exit path.
 * exit logs the call, builds the request from the app's request URL, and starts the task with
 * execute, not executeOnExecutor. Beyond the base class, nothing handles the response.
 */
package com.cyvonia.cam.android.phone.task;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class ExitProgramTask extends BaseAsyncTask {
	private CAMApp app;

	public ExitProgramTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTaskList) {
		super(context, handler, asyncTaskList);
		// The application context is cast to CAMApp, so any context from this app works, but the
		// application object must be a CAMApp.
		this.app = (CAMApp) context.getApplicationContext();
	}

	/**
	 *  退出程序通知服务器
	 */
	public void exit() {
		CAMLog.d("ExitProgramTask","ExitProgramTask 退出程序告知服务器");
		HttpPost post = new HttpPost(app.getRequestUrl()
				.req(RequestURL.Path.Exitprogram));
		this.execute(new HttpJson(post));
	}

}
