/*
 * Loads the next page of door-open records. On success it parses the "opendoordata" array into
 * DoorOfRecord objects with name and timestamp. It advances CAMApp's paging offset by the number
 * received. It sends what 0 with the list under "opendoordata" and the "hasmore" flag.
 * Cancellation sends 1, and a failure sends 1 and toasts the server's "explanation".
 */
package com.cyvonia.cam.android.opendoor.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cyvonia.cam.android.opendoor.bean.DoorOfRecord;
import com.cyvonia.cam.android.opendoor.bean.TheRecordList;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 获取开门记录
 */
public class DoorOfRecordTask extends BaseAsyncTask {
	private  CAMApp mCAMApp;
	private List<DoorOfRecord> doorRecordData;
	private Context mcontext;
	private Handler mhandler;
	private boolean hasmore;

	public DoorOfRecordTask(Context context, Handler handler) {
		super(context, handler, null);
		this.mcontext = context;
		this.mhandler = handler;
		this.mCAMApp = (CAMApp)context.getApplicationContext();
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {		
		super.onPostExecute(result);
		if (isCancelled()) {
			mhandler.sendEmptyMessage(1);
			
		} else if (Helper.isSuccess(result)) {
			Message msg = new Message();
			msg.what = 0;
			Bundle bundle = new Bundle();
			JSONArray jsonArray = result.optJSONArray("opendoordata");
			// The offset grows by this page's size, so the next request continues after it. An
			// offset of 20 plus 10 records gives 30.
			CAMApp.getInstance().setOffset(CAMApp.getInstance().getOffset() + jsonArray.length());
			// optBoolean gives false when "hasmore" is absent, so a missing flag reads as no
			// further pages.
			hasmore = result.optBoolean("hasmore");
			bundle.putBoolean("hasmore", hasmore);
			TheRecordList doorList = new TheRecordList();
			doorRecordData = new ArrayList<DoorOfRecord>();
			for(int i = 0; i < jsonArray.length(); i++) {
				DoorOfRecord mDoorRecord = new DoorOfRecord();
				JSONObject mjsonObject = jsonArray.optJSONObject(i);
				mDoorRecord.setOpenDoorName(mjsonObject.optString("door_name"));
				// A missing "opentime" gives 0 rather than an error.
				mDoorRecord.setOpenDoorDate(mjsonObject.optLong("opentime"));
				doorRecordData.add(mDoorRecord);
			}
			doorList.setDoorOfRecordData(doorRecordData);
			bundle.putSerializable("opendoordata", doorList);
			msg.setData(bundle);
			mhandler.sendMessage(msg);
		} else {
			mhandler.sendEmptyMessage(1);
			Toast.makeText(mcontext.getApplicationContext(), result.optString("explanation"), Toast.LENGTH_SHORT).show();
		}
	}

}
