/*
 * Parses a reply listing subordinate staff, with their check-in and check-out counts, into a
 * ListData of DataSubordinate. The handler is kept in this class's own field, and null is passed
 * as the base class's handler. On success, what 0 carries the list; on failure, what 1 carries
 * Helper.getErrReason's text. When cancelled, no handler message is sent, and onBind is called on
 * the listener if one is set.
 */
package com.cyvonia.cam.android.application.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.checklist.DataSubordinate;
import com.cyvonia.cam.android.phone.checklist.DoQuerySubordinate;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryCheckLogTask extends BaseAsyncTask {
	/**
	 * JSON keys of the reply: the staff array, and in each entry the id, name and phone fields.
	 */
	public static String JK_STAFF_LIST = "stafflist";
	public static String JK_STAFF_ID = "staffid";
	public static String JK_STAFF_NAME = "staffname";
	public static String JK_STAFF_PHONE = "cellphone";


	/**
	 * It has package access and is read only on cancellation.
	 */
	DoQuerySubordinate.Listener4Subordinate listener;

	Handler mHandler;

	public QueryCheckLogTask(Context context,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> loadMap,
			Handler handler) {
		// The handler is deliberately kept out of the base class and stored below instead.
		super(context, null, loadMap);
		mHandler = handler;
	}

	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			if (listener != null)
				listener.onBind();
			return;
		}
		if (Helper.check(result)) {
			DataSubordinate data;
			ListData<DataSubordinate> list;
			JSONObject staffJson;
			int length;
			JSONArray array;

			list = new ListData<DataSubordinate>();
			array = result.optJSONArray(JK_STAFF_LIST);
			list.setAppend(false);
			// A reply without 'stafflist' still sends an empty list as success.
			if (array != null) {
				length = array.length();
				for (int i = 0; i < length; i++) {
					try {
						// An element that is not a JSONObject fails this cast and is skipped by
						// the catch below.
						staffJson = (JSONObject) array.get(i);
						data = new DataSubordinate();
						// getString throws when staffid, staffname or cellphone is missing, so
						// that entry is logged and dropped while the others are kept. The counts
						// use optInt and default to 0.
						data.setId(staffJson.getString(JK_STAFF_ID));
						data.setName(staffJson.getString(JK_STAFF_NAME));
						data.setPhone(staffJson.getString(JK_STAFF_PHONE));
						data.setCheckGather(
								staffJson.optInt("checkincount",0),
								staffJson.optInt("checkoutcount",0)
								);
						list.add(data);
						if(staffJson.has("checkincount")){
							staffJson.has("checkoutcount");
						}
					} catch (Exception e) {
						CAMLog.e("checklist subordinate", "error");
					}
				}
			}
			Message msg = new Message();
			msg.obj = list;
			msg.what = 0;
			mHandler.sendMessage(msg);
		} else {
			String showText = Helper.getErrReason(result);
			Message msg = new Message();
			msg.obj = showText;
			msg.what = 1;
			mHandler.sendMessage(msg);
		}
	}
}
