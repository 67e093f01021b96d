/*
 * Parses a reply's "stafflist" array into Staff beans and hands them to the Handler given at
 * construction. The onPostExecute override runs after BaseAsyncTask's own onPostExecute. It reads
 * each entry's id, name, mobile and check details. It then sends a message with what 0 and the
 * list in the bundle under "stafflist", or what 1 when Helper.isSuccess rejects the reply.
 */
package com.cyvonia.cam.android.phone.checkmap.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetNoCheckListAsyncTask extends BaseAsyncTask {
	private Handler getNoCheckHandler;
	private Context mContext;
	private ArrayList<Staff> staffList;

	public GetNoCheckListAsyncTask(Context context, Handler coWorkHandler) {
		super(context, coWorkHandler, null);
		this.getNoCheckHandler = coWorkHandler;
		this.mContext = context;
	};

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			getNoCheckHandler.sendEmptyMessage(1);
		}
		if (Helper.isSuccess(result)) {
			staffList = new ArrayList<Staff>();
			JSONArray jsonArray = result.optJSONArray("stafflist");
			Staff staff = null;
			JSONObject js = null;
			// A success response without a "stafflist" array leaves jsonArray null and yields an
			// empty list.
			int length = jsonArray == null ? 0 : jsonArray.length();
			for (int i = 0; i < length; i++) {
				staff = new Staff();
				js = jsonArray.optJSONObject(i);
				staff.setId(js.optString("staffid"));
				staff.setName(js.optString("staffname"));
				staff.setMobile(js.optString("cellphone"));
				// An entry with a "checktype" key takes both its check type and its check time
				// from the entry; an entry without that key gets check type 2 and no check time is
				// set.
				if(js.has("checktype")){
					staff.setCheckType(js.optInt("checktype"));
					staff.setCheckTime(js.optLong("checktime"));
				}else{
					staff.setCheckType(2);
				}
					
				staffList.add(staff);
			}

			Message msg = new Message();
			msg.what = 0;
			Bundle bundle = new Bundle();
			bundle.putSerializable("stafflist", staffList);
			msg.setData(bundle);
			getNoCheckHandler.sendMessage(msg);
		} else {
			getNoCheckHandler.sendEmptyMessage(1);
		}
	}

}
