/*
 * Handles the server reply to deleting a picture from a work log. On an accepted reply it first
 * drops the picture's entry from the app's upload progress map for that log id and picture name.
 * It then sends a map with "logid" and "picname" as REQUEST_SUCCES (0). A rejected reply sends the
 * explanation or message text as REQUEST_ERROR (1), and a cancelled task sends an empty 9702
 * message.
 */
package com.cyvonia.cam.android.newlog.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 *
 * 删除图片的异步任务
 */
public class DeleteImageTask extends BaseAsyncTask {
	private Handler mhandler;
	private final int REQUEST_SUCCES = 0;
	private final int REQUEST_ERROR = 1;
	private String logId;
	private String picName;
	private CAMApp app;
	public DeleteImageTask(Context context, Handler mHandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map,
			String logId, String picName, CAMApp app) {
		super(context, mHandler, map);
		mhandler = mHandler;
		this.logId = logId;
		this.picName = picName;
		this.app = app;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			if (mhandler != null) {
				mhandler.sendEmptyMessage(9702);
			}
			return;
		}

		if (Helper.check(result)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			try {
				// The progress entry is removed before the handler is notified, so the handler
				// already sees the upload map without this picture. If the removal throws, no
				// success message is sent.
				app.removeMapFromLogUploadProgressMap(logId, picName);
				map.put("logid", logId);
				map.put("picname", picName);
				Message msg = new Message();
				msg.what = REQUEST_SUCCES;
				msg.obj = map;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			String error = result.optString("explanation", "");
			if (error.equals("")) {
				error = result.optString("message", "");
			}

			// 提交失败
			Message msg = new Message();
			msg.what = REQUEST_ERROR;
			msg.obj = error;
			mhandler.sendMessage(msg);
		}

	}

}
