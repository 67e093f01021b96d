/*
 * Runs a server query for subordinate staff and turns the JSON reply into a ListData of
 * DataSubordinate entries for a Listener4Subordinate. onPostExecute is the only place results
 * leave the task: a cancelled task calls onBind, a reply that passes Helper.check is parsed and
 * sent to onReceiveRightData, and any other reply goes to onReceiveWrongData with the reason from
 * Helper.getErrReason. setListener has to be called before the task finishes for the success or
 * error result to reach anyone.
 */
package com.cyvonia.cam.android.phone.checklist;

import android.content.Context;

import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 查询下属员工信息的异步任务
 * 
 * 
 */
public class DoQuerySubordinate extends BaseAsyncTask {

	/**
	 * The staff array sits under "stafflist", and each element must carry the staffid, staffname
	 * and cellphone keys below.
	 */
	public static String JK_STAFF_LIST = "stafflist";

	public static String JK_STAFF_ID = "staffid";
	public static String JK_STAFF_NAME = "staffname";
	public static String JK_STAFF_PHONE = "cellphone";
	Listener4Subordinate listener;

	public DoQuerySubordinate(Context context,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(context, null, tasks);
	}

	@Override
	protected void onPostExecute(JSONObject result) {

		super.onPostExecute(result);
		if (isCancelled()) {
			if (null != listener)
				listener.onBind();
			return;
		}

		if (Helper.check(result)) {
			JSONArray jsonArray = result.optJSONArray(JK_STAFF_LIST);
			ListData<DataSubordinate> dataList = new ListData<DataSubordinate>();
			// "hasmore" is copied so the caller can tell whether more pages follow; a reply
			// without it yields false.
			dataList.setAppend(result.optBoolean("hasmore"));
			int size = 0;
			boolean hasCheckTime = false;
			if (null != jsonArray) {
				size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					try {
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						DataSubordinate data = new DataSubordinate();
						data.setId(jsonObject.getString(JK_STAFF_ID));
						data.setName(jsonObject.getString(JK_STAFF_NAME));
						data.setPhone(jsonObject.getString(JK_STAFF_PHONE));
						// Counts default to 0 when CHECK_IN or CHECK_OUT is absent, so such an
						// element is still added to the list.
						data.setCheckGather(
								jsonObject.optInt("CHECK_IN", 0),
								jsonObject.optInt("CHECK_OUT", 0));
						dataList.add(data);

						// The flag is set once any single element has both keys, e.g. a list where
						// only the third entry has them still reports true.
						if(jsonObject.has("CHECK_IN")
							&&jsonObject.has("CHECK_OUT")){
							hasCheckTime = true;
						}
					} catch (Exception e) {
						CAMLog.e("checklist subordinate", "error");
					}
				}
			}
			listener.onReceiveRightData(dataList, hasCheckTime);
		} else {
			String err = Helper.getErrReason(result);
			listener.onReceiveWrongData(err);
		}
	}

	public void setListener(Listener4Subordinate listener) {
		this.listener = listener;
	}

	public interface Listener4Subordinate {

		public void onReceiveRightData(ListData<DataSubordinate> dataList,
				boolean hasCheckTime);

		public void onReceiveWrongData(String err);

		public void onBind();
	}
}
