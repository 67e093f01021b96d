/*
 * Uploads one crash log file in the background and, when the server accepts it, sends a feedback
 * receipt before stopping. The request URL comes from the app or, failing that, from its config.
 * The upload is registered in the app's async-task map under "FileUpload_" plus the feedback id,
 * so a second start for a feedback id that is still uploading sends nothing. The upload's reply
 * removes that entry and then either posts the receipt through DoUserFeedback, whose completion
 * stops the service, or stops the service at once.
 */
package com.cyvonia.cam.android.phone.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.exception.ConfigException;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.fileupload.HttpMultipartPost;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class UploadCrashLogService extends Service {
	private static final String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/examplecorp/crash/";
	public static final String FILE = "file";
	public static final String STAFFNAME = "staffname";
	public static final String CURRENTDATE = "currentdate";
	
	private static final String TAG = "respone uploadcrash";
	private CAMApp camApp = null;
	private RequestURL urlObj = null;
	private String selfId = "";
	private String tenant = "";
	private String serverPath = "";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		camApp = (CAMApp) getApplication();
		tenant = intent.getStringExtra("tenantid");
		selfId = intent.getStringExtra("staffid");
		// The feedbackid extra serves both as the upload's server path and as the key suffix for
		// duplicate detection.
		serverPath = intent.getStringExtra("feedbackid");
		final String file = intent.getStringExtra(FILE);
				final String staffname = intent.getStringExtra(STAFFNAME);
				final String currentdate = intent.getStringExtra(CURRENTDATE);

		urlObj = camApp.getRequestUrl();

		// When the app holds no request URL it falls back to the config; if that throws, the
		// service stops without uploading.
		if (urlObj == null) {
			try {
				urlObj = camApp.getRequestUrlInConfig();
			} catch (ConfigException e) {
				e.printStackTrace();
				stopSelf();
				return Service.START_NOT_STICKY;
			}
		}

		if (!camApp.getAsyncTaskMap().containsKey(RequestURL.Path.FileUpload.name() + "_" + serverPath)) {
			uploadCrashZip(file,serverPath,staffname,currentdate);
		}

		// START_REDELIVER_INTENT has the system deliver this intent again if the process is killed
		// before the service stops itself, so the upload is retried with the same extras.
		return Service.START_REDELIVER_INTENT;
	}

	/**
	 * 上传文件
	 */
	private void uploadCrashZip(String fileName,final String serverpath,final String staffname,final String currentdate) {
		// The multipart post sends the file named in the FILE extra to an upload URL built from
		// the tenant, staff id, feedback id, staff name and date.
		final HttpMultipartPost uploadcrashpost = new HttpMultipartPost(
				camApp, urlObj.reqUploadFile(tenant, selfId, serverpath,staffname,currentdate), fileName);
		uploadcrashpost.setCallBack(new HttpMultipartPost.CallBack() {	
			@Override
			public void update(Integer count) {
			
			}
		});
		uploadcrashpost.setCallBackMsg(new HttpMultipartPost.CallBackMsg() {

			@Override
			public void msg(JSONObject json) {
				// The map entry is removed first, whatever the outcome, so a later start for the
				// same feedback id can upload again.
				camApp.getAsyncTaskMap().remove(RequestURL.Path.FileUpload.name() + "_" + serverpath);
				CAMLog.v(TAG, json.toString());
				if (Helper.check(json)) {
				// 如果上传文件成功 回执
        	  try {
    				String uri = urlObj.reqFeedback(CAMApp.getInstance().getISMI(),camApp.getVersionCode());
    				HttpPost request = new HttpPost(uri);
    				JSONObject args = new JSONObject();
    			
    				args.put("feedbackid", serverpath);
    				String ss = args.toString();
				     request.setEntity(new StringEntity(
							ss, "utf-8"));
			      HttpJson mjson = new HttpJson(request);
    			
			      new DoUserFeedback(camApp, null, null).execute(mjson);
    				} catch (Exception e) {
    					
    				}  
				} else {
					stopSelf();
				}
			}
		});
		uploadcrashpost.execute();
		// The entry is added right after execute, and onStartCommand checks it to skip a duplicate
		// upload.
		camApp.getAsyncTaskMap().put(RequestURL.Path.FileUpload.name() + "_" + serverpath, uploadcrashpost);
		CAMLog.v("respone up crash service", "uploadcrashpost.execute()");
	}

	/**
	 * Sends the receipt request; the service stops when the result arrives whether or not
	 * Helper.check accepts it, because the check only decides the log line.
	 */
	private class DoUserFeedback extends BaseAsyncTask {
		public DoUserFeedback(Context context,Handler mhandler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> hashMap) {
			super(context,mhandler,hashMap);
			}

		@Override
		protected void onPostExecute(JSONObject json) {
			stopSelf();	
			if (Helper.check(json)) {
				CAMLog.v("respone up crash service", "uploadcrash回执成功");
			}
		}
	}

}
