/*
 * Notifies the server that file uploads have finished and passes back the file ids it returns.
 * doInBackground runs the given HttpJson request only when a connection is detected; otherwise it
 * returns the no-connection error object. onPostExecute sends REQUEST_SUCCESS with a Bundle that
 * holds the id list under fileids. On failure it sends REQUEST_ERROR with the explanation text
 * instead.
 */
package com.cyvonia.cam.android.phone.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.connect.ConnectionDetector;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文件上传完成后通知服务器
 */
public class FileUploadNotifyServerTask extends
		AsyncTask<HttpJson, Void, JSONObject> {

	public static final String FILE_IDS = "fileids"; 
	
	public static final int REQUEST_SUCCESS = 0;
	public static final int REQUEST_ERROR = 1;
	
	private Context mContext;
	private Handler mHandler;

	/**
	 * handler must be non-null, because onPostExecute sends to it without a check.
	 */
	public FileUploadNotifyServerTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected JSONObject doInBackground(HttpJson... params) {
		JSONObject result;
		ConnectionDetector cd = new ConnectionDetector(mContext);
		if (cd.isConnected()) {
			// Only the first HttpJson passed to execute is used.
			result = params[0].con();
		} else {
			result = HttpJson.err_noConnect;
		}
		return result;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if(Helper.check(result)){
			// The ids are copied into an ArrayList so the list can go into the Bundle as a
			// Serializable.
			JSONArray ids = result.optJSONArray(FILE_IDS);
			ArrayList<String> fileIds = new ArrayList<String>();
			for(int i=0;i<ids.length();i++){
				String fileId = ids.optString(i);
				fileIds.add(fileId);
			}
			Message msg = Message.obtain();//返回通信结果
			Bundle b = new Bundle();
			b.putSerializable(FILE_IDS, fileIds);
			msg.obj = b;
			msg.what = REQUEST_SUCCESS;
			mHandler.sendMessage(msg);
		} else {
			Message msg = Message.obtain();//返回通信结果
			// optString yields an empty string when the reply has no explanation, so obj is never
			// null here.
			msg.obj = result.optString("explanation");
			msg.what = REQUEST_ERROR;
			mHandler.sendMessage(msg);
		}
	}
}
