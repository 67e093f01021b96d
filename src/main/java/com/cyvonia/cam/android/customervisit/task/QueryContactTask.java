/*
 * Brings the locally stored customer contacts up to date with the server for the current tenant,
 * using a stored version number. doInBackground only builds a post carrying that version, starts
 * the inner QueryTask and returns null at once. QueryTask's onPostExecute then writes changed
 * contacts with replaceContacts, removes deleted ids with delCustomers, and saves the returned
 * version. No Handler is passed anywhere, so the caller learns nothing of the outcome.
 */
package com.cyvonia.cam.android.customervisit.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.cyvonia.cam.android.customerinfo.db.CustContactDbHelper;
import com.cyvonia.cam.android.customerinfo.util.CustomerToolKit;
import com.cyvonia.cam.android.phone.CAMApp;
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

public class QueryContactTask extends AsyncTask<String, Integer, String> {
	private CAMApp app;
	private CustContactDbHelper dbHelper;
	private Context mContext;
	private CustomerToolKit toolKit;

	public QueryContactTask(Context context) {
		mContext = context;
		app = CAMApp.getInstance();
		// The database helper is chosen for the tenant that is current at construction. The
		// version is read and written for the tenant that is current when the request and its
		// result are handled.
		dbHelper = app.getCusContactDbHelper(app.getTenant());
		toolKit = new CustomerToolKit();
	}

	@Override
	protected String doInBackground(String... paras) {
		// Any exception while building the request is swallowed, and then no query is started.
		try {
			HttpPost httpPost = new HttpPost(app.getRequestUrl().req(
					RequestURL.Path.AllContact));
			JSONObject obj = new JSONObject();

			obj.put("version", app.getSpContactVersionUtil(CAMApp.getInstance().getTenant())
					.getVersion());

			StringEntity jsonEntity = new StringEntity(obj.toString(), "utf-8");
			httpPost.setEntity(jsonEntity);

			// A null Handler and a null task map are passed, and QueryTask's own code sends no
			// messages.
			new QueryTask(mContext, null, null)
					.execute(new HttpJson(httpPost));
		} catch (Exception e) {

		}

		// The returned value carries no result; the update completes later, in
		// QueryTask.onPostExecute.
		return null;
	}

	class QueryTask extends BaseAsyncTask {

		public QueryTask(Context context, Handler mHandler,
				HashMap<UUID, com.cyvonia.cam.android.phone.asynctask.AsyncTask<HttpJson, Integer, JSONObject>> currTaskClazz) {
			super(context, mHandler, currTaskClazz);
		}

		@Override
		protected void onPostExecute(JSONObject obj) {
			super.onPostExecute(obj);
			if (isCancelled()) {
				return;
			}
			if (Helper.check(obj)) {
				try {
					JSONArray custVipList = obj.optJSONArray("changelist");
					JSONArray custVipDeleteList = obj.optJSONArray("deletelist");
					// A missing "version" gives 0 from optLong, and that 0 is what gets stored
					// below.
					long version = obj.optLong("version");
					if (custVipList != null && custVipList.length() > 0) {
						ArrayList listData = new ArrayList();
						for (int i = 0; i < custVipList.length(); i++) {
							// getJSONObject throws on an element that is not an object. That jumps
							// to the catch before replaceContacts runs, so none of this batch is
							// written.
							JSONObject vipJson = custVipList.getJSONObject(i);
							listData.add(toolKit.changContactJson(vipJson));
						}
						dbHelper.replaceContacts(listData);
					}
					if (custVipDeleteList != null
							&& custVipDeleteList.length() > 0) {
						ArrayList<String> delIds = new ArrayList<String>();
						for (int i = 0; i < custVipDeleteList.length(); i++) {
							// Delete ids must be strings; any other element type fails the cast
							// and skips the deletes and the version save.
							delIds.add((String) custVipDeleteList.get(i));
						}
						dbHelper.delCustomers(delIds);
					}
					// The new version is saved after the changes are applied, so if applying
					// fails those changes are requested again.
					app.getSpContactVersionUtil(CAMApp.getInstance().getTenant())
							.setVersion(version);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				String message = obj.optString("explanation", "");
				if (message.equals("")) {
					message = obj.optString("message", "");
				}
			}
		}
	}
}
