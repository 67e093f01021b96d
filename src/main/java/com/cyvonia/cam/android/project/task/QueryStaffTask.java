/*
 * Resolves the staff ids in a query response to Staff objects and sends them to the handler. Each
 * id is looked up first in CAMApp's in-memory staff map for the current tenant, then in the staff
 * info table; ids found in neither are dropped. Success sends what=0 with the list; failure sends
 * what=101 with the explanation text.
 */
package com.cyvonia.cam.android.project.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.db.StaffInfoDbHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryStaffTask extends BaseAsyncTask {

	public Handler mHandler;
	public Context mContext;
	public StaffInfoDbHelper dbHelper;

	public QueryStaffTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(context, handler, taskMap);
		mContext = context;
		mHandler = handler;
		// The staff table helper is bound to the tenant current at construction.
		dbHelper = CAMApp.getInstance().getStaffInfoDbHelper(CAMApp.getInstance().getTenant());
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			return;
		}
		if (Helper.check(result)) {
			ArrayList<Staff> staffList = new ArrayList<Staff>();
			try {
				JSONArray staffArray = result.optJSONArray("staffs");
				if (staffArray != null && staffArray.length() > 0) {
					Staff staff = null;
					for (int i = 0; i < staffArray.length(); i++) {
						// 使用字符编号
						String staffId = (String) staffArray.get(i);
						staff = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false).get(staffId);
						// 如果map中查找不到人员信息，则从staffinfo表中查找
						if(staff==null){
							staff = dbHelper.selectStaff(staffId);
						}
						if(staff != null)
						staffList.add(staff);
					}
				}
			} catch (Exception e) {
				// An exception stops the loop, but the partial list is still delivered below.
				e.printStackTrace();
			}

			// With a null handler the result is silently dropped.
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = staffList;
				mHandler.sendMessage(msg);
			}
		} else {
			// Falls back to "message" when "explanation" is missing or empty, giving "" if both
			// are missing.
			String explanation = result.optString("explanation", "");
			if (explanation.equals("")) {
				explanation = result.optString("message", "");
			}
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 101;
				msg.obj = explanation;
				mHandler.sendMessage(msg);
			}
		}

	}
}
