/*
 * Copies job titles from a successful response into Staff objects that are already loaded. Each
 * "staffspost" entry's staffid is matched against the keys of the map given to the constructor. A
 * match gets its post and a memo of {"post": post}, and is collected into list. A separate thread
 * does this matching, writes the collected memos to the tenant's staff database, and saves a
 * "staff_position" property for the current user. No handler message is sent, and cancellation
 * simply returns.
 */
package com.cyvonia.cam.android.communication.task;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.PropertiesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryPosition extends BaseAsyncTask {
	private final static String STAFF_POST = "staffspost";
	private final static String STAFFID = "staffid";
	private final static String POST = "post";
	private Context mContext;

	/**
	 * Staff objects keyed by id; the matched ones are changed in place.
	 */
	private HashMap<String, Staff> staffMap;
	private CAMApp app;

	private ArrayList<Staff> list;
	private JSONArray staffspost;

	public QueryPosition(
			Context context,
			Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTaskMap,
			HashMap<String, Staff> staffMap) {
		super(context, handler, asyncTaskMap);
		this.mContext = context;
		list = new ArrayList<Staff>();
		this.staffMap = staffMap;
		app = CAMApp.getInstance();
	}

	@Override
	protected JSONObject doInBackground(HttpJson... params) {
		return super.doInBackground(params);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			return;
		}
		if (Helper.check(result)) {
			staffspost = result.optJSONArray(STAFF_POST);
			// staffspost and list are fields, so the thread reads the array stored just above and
			// fills the shared list.
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (staffspost != null && staffspost.length() > 0) {
						try {
							for (int i = 0; i < staffspost.length(); i++) {
								JSONObject obj = staffspost.optJSONObject(i);
								String staffid = obj.optString(STAFFID);
								String post = obj.optString(POST);
								Iterator<String> itrator = staffMap.keySet()
										.iterator();
								// Scans every key for one equal to staffid. An id not in the map
								// is skipped, and the break stops at the first match.
								while (itrator.hasNext()) {
									String key = itrator.next();
									if (!key.equals(staffid)) {
										continue;
									}
									Staff staff = staffMap.get(key);
									staff.setPost(post);
									JSONObject object = new JSONObject();
									object.put("post", post);
									staff.setMemo(object.toString());
									list.add(staff);
									break;
								}
							}

						} catch (Exception e) {
						}
					}

					// Runs even when nothing matched, passing an empty list.
					app.getStaffInfoDbHelper(app.getTenant())
							.updateStaffMemo(list);
					PropertiesUtil
							.savePropertiesConfig(mContext, CAMApp.getInstance().getTenant(), CAMApp.getInstance().getSelfId(), "staff_position", "value_position");
				}
			}).start();

		}

	}

}
