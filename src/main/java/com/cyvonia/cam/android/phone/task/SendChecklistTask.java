/*
 * Reports the result of a checklist upload to a Handler and, on success, marks the uploaded rows
 * as checked in the local database. The caller stores the row ids with setIds() before the task
 * finishes, since onPostExecute() reads them to call updateCheck.
 */
package com.cyvonia.cam.android.phone.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.db.LocationCheckDbHelper;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class SendChecklistTask extends BaseAsyncTask {

	private CAMApp app;
	private LocationCheckDbHelper dbHelper;
	private Handler mHandler;
	
	public ArrayList<String> getIds() {
		return ids;
	}

	public void setIds(ArrayList<String> ids) {
		this.ids = ids;
	}

	/**
	 * Ids of the rows sent in this request; null or empty means no database update.
	 */
	private ArrayList<String> ids;

	public SendChecklistTask(Context c, Handler h,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> http,
			LocationCheckDbHelper dbHelper) {
		super(c, h, http);
		this.dbHelper = dbHelper;
		this.mHandler = h;
	}
	
	@Override
	protected void onPostExecute(JSONObject json) {
		super.onPostExecute(json);
		if (this.isCancelled()) {
			return;
		}

		if (Helper.check(json)) {
			if (ids != null && ids.size() > 0) {
				dbHelper.updateCheck(ids);
			}
			
			// Success sends a Long as obj (0 when "autocheck" is absent), while failure sends the
			// Integer 0, so receivers must branch on what before casting.
			long autocheck = json.optLong("autocheck", 0);
			if (mHandler != null) {
				Message msg = new Message();
				msg.obj = autocheck;
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		} else {
			if (mHandler != null) {
				Message msg = new Message();
				msg.obj = 0;
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		}
	}

}
