/*
 * Parses a per-day audit summary reply into SumList entries (date, unaudexc, totalexc) and posts
 * them through the Handler. onPostExecute checks the reply and fills list from sumlist. It then
 * sends what 0 with the list in a Bundle, while a failed check sends what 1.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.bean.SumList;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoQueryAtdauditTask extends BaseAsyncTask {
	
	private ArrayList<SumList> list = new ArrayList<SumList>();
	private Handler mhandler;

	private long mStartTime;

	public DoQueryAtdauditTask(Context context, Handler handler,
			long starttime, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> mRunningTasks) {
		super(context, handler, mRunningTasks);
		mStartTime = starttime;
		mhandler = handler;

	}

	/* 任务执行后调用 */
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if(isCancelled()){
			return;
		}
		if (Helper.check(result)) {
			try {
				// A JSONException from a missing sumlist, date, unaudexc or totalexc is only
				// printed, and the handler receives no message.
				showSumOnCal(result);
				Message msg = new Message();

				Bundle bundle = new Bundle();

				bundle.putSerializable("sumlist", list);

				msg.what = 0;
				msg.setData(bundle);
				mhandler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			mhandler.sendEmptyMessage(1);
		}

	}

	private void showSumOnCal(JSONObject jsonobj)
			throws JSONException {

		JSONArray sumlist = jsonobj.getJSONArray("sumlist");
		if (sumlist != null) {
			for (int i = 0; i < sumlist.length(); i++) {

				JSONObject job = sumlist.getJSONObject(i);
				long time = job.getLong("date");
				Calendar scelndar = Calendar.getInstance();
				scelndar.setTimeInMillis(time);

				int unaudit = job.getInt("unaudexc");
				int total = job.getInt("totalexc");

				SumList sum = new SumList(time, unaudit, total);

				list.add(sum);
			}
		}
	}

	/**
	 * Clears only the millisecond field, e.g. 1500 becomes 1000; seconds and larger fields stay.
	 */
	public long setdays(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);

		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * Divides by a fixed 24 hours and truncates toward zero, so 36 hours gives 1 and -36 hours
	 * gives -1.
	 */
	public static int daysBetween(long startDate, long endDate) {
		 long HOUR = 60 * 60 * 1000;
		 long DAY = 24 * HOUR;
		 long between_days = (endDate - startDate) / DAY;
		 
		 return new Long(between_days).intValue();

	}

	/**
	 * Returns 0 when total is 0, 1 when unaudit is nonzero, and 2 otherwise; e.g. total 5 with
	 * unaudit 0 gives 2.
	 */
	private int showtype(int total, int unaudit) {
		if (total == 0) {
			return 0;
		} else if (unaudit != 0) {
			return 1;
		} else {
			return 2;
		}
	}

}
