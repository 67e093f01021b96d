/*
 * Turns the "list" array of a successful response into CollectList date and sitution pairs and
 * sends them to the handler as what 0. Any other response sends what FAIL (2). BaseAsyncTask
 * receives a null handler, so only this class's own mHandler is notified.
 */
package com.cyvonia.cam.android.attendancecheck.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.attendancecheck.model.CollectList;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class getAtdCheckDataAsyncTask extends BaseAsyncTask {
	private static final int FAIL = 2;
	private  Handler mHandler;
	private  Context mContext;
	private  ArrayList<CollectList> sumlist = new ArrayList<CollectList>();
	public getAtdCheckDataAsyncTask(Context mContext,Handler mHandler,long time) {
		super(mContext, null, null);
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			return;
		}
		// Success is judged by Helper.isSuccess here, not Helper.check as in the other tasks.
		if (Helper.isSuccess(result)) {
			JSONArray data = result.optJSONArray("list");
			int dataSize = data.length();
			for (int j = 0; j < dataSize; j++) {
				CollectList dataDetail= new CollectList();
				long date = data.optJSONObject(j).optLong("date");
				// Entries without a "situation" key are left out, so sumlist can be shorter than
				// list. The JSON key is spelled "situation" while the model uses sitution.
				if(data.optJSONObject(j).has("situation")){
					int sitution = data.optJSONObject(j).optInt("situation");
					dataDetail.setDate(date);
					dataDetail.setSitution(sitution);
					sumlist.add(dataDetail);
				}
			}
			Message msg = new Message();
			msg.what = 0;
			// The receiver gets this same sumlist instance, not a copy.
			msg.obj = sumlist;
			mHandler.sendMessage(msg);
		} else {
			mHandler.sendEmptyMessage(FAIL);
		}
	}
}
