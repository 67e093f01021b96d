package com.cyvonia.cam.android.allograph.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.allograph.model.Allograph;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.util.Helper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 代签记录列表：成功时what 0，data中allographlist和hasmore；失败时what 1；没有回复时what 2
 */
public class GetAllographListTask extends BaseAsyncTask {

	public GetAllographListTask(Context context, Handler handler) {
		super(context, handler, null);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled() || mHandler == null) {
			return;
		}
		Message msg = new Message();
		if (result == null) {
			msg.what = 2;
		} else if (Helper.check(result)) {
			ArrayList<Allograph> list = new ArrayList<Allograph>();
			JSONArray array = result.optJSONArray("list");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					if (obj == null) {
						continue;
					}
					Allograph allograph = new Allograph();
					ArrayList<String> ids = new ArrayList<String>();
					JSONArray staffs = obj.optJSONArray("staffidlist");
					if (staffs != null) {
						for (int j = 0; j < staffs.length(); j++) {
							ids.add(staffs.optString(j));
						}
					}
					allograph.setStaffidList(ids);
					// 没有签到或签退时间时为-1
					allograph.setCheckInTime(obj.optLong("checkintime", -1));
					allograph.setCheckOutTime(obj.optLong("checkouttime", -1));
					allograph.setMemo(obj.optString("memo"));
					list.add(allograph);
				}
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("allographlist", list);
			bundle.putBoolean("hasmore", result.optBoolean("hasmore", false));
			msg.setData(bundle);
			msg.what = 0;
		} else {
			msg.what = 1;
			msg.obj = result.optString("explanation");
		}
		mHandler.sendMessage(msg);
	}
}
