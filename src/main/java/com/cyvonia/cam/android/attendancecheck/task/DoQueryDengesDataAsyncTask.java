/*
 * Parses a response's "list" into AttendCheck records and hands them to its own handler in a
 * Bundle under "list". Each record holds date, staffid, checkin, checkout, principal, additional
 * and an abnormal flag. The constructor passes a null task map to BaseAsyncTask and stores the
 * handler in its own mHandler field, which hides the inherited one. Success sends what 0 and any
 * other result sends an empty what 1.
 */
package com.cyvonia.cam.android.attendancecheck.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.attendancecheck.model.AttendCheck;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoQueryDengesDataAsyncTask extends BaseAsyncTask {
	private  Handler mHandler;
	/**
	 * Created once per task instance and filled only in onPostExecute.
	 */
	private ArrayList<AttendCheck> dengesData;
	
	public DoQueryDengesDataAsyncTask(Context mContext,Handler mHandler) {
		super(mContext, mHandler, null);
		dengesData = new ArrayList<AttendCheck>();
		this.mContext = mContext;
		this.mHandler = mHandler;
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			return;
		}
		if (Helper.check(result)) {
			// 汇总数据
			JSONArray data = result.optJSONArray("list");
			int size = 0;
			if (data != null) {
				size = data.length();
				for (int i = 0; i < size; i++) {
					AttendCheck atdCheck = new AttendCheck();
					// Missing numeric fields become 0 and missing string fields become empty
					// strings.
					long date = data.optJSONObject(i).optLong("date");
					String staffid = data.optJSONObject(i).optString("staffid");
					long checkin = data.optJSONObject(i).optLong("checkin");
					long checkout = data.optJSONObject(i).optLong("checkout");
					String principal = data.optJSONObject(i).optString("principal");
					String additional = data.optJSONObject(i).optString("additional");
					boolean isabnormal = data.optJSONObject(i).optBoolean("isabnormal");
					atdCheck.setDate(date);
					atdCheck.setStaffid(staffid);
					atdCheck.setCheckin(checkin);
					atdCheck.setCheckout(checkout);
					atdCheck.setPrincipal(principal);
					atdCheck.setAdditional(additional);
					// The "isabnormal" value goes into setIsnormal unchanged, with no inversion.
					atdCheck.setIsnormal(isabnormal);
					dengesData.add(atdCheck);
				}
			}
			Message msg = new Message();
			msg.what = 0;
			Bundle bundle = new Bundle();
			// Receivers read it back with getSerializable("list"); an empty list is still sent
			// when "list" is absent.
			bundle.putSerializable("list", dengesData);
			msg.setData(bundle);	            	
			mHandler.sendMessage(msg);		            	
		}else {
			// Failure carries no payload, only what 1.
			mHandler.sendEmptyMessage(1);
		}
	}


}
