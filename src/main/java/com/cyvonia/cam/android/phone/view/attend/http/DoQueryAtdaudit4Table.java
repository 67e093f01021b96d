/*
 * After the attendance summary reply arrives, this task turns the "sumlist" entries into a 42-slot
 * array of display codes and passes it to the shared ActivityMethodCallBridge. onPostExecute first
 * hides the waiting overlay of whichever of the two activity types is the context. It then stops
 * if the task was cancelled or Helper.check rejects the reply. Otherwise showSumOnCal places each
 * entry at the slot given by daysBetween from mStartTime, using the code from showtype.
 */
package com.cyvonia.cam.android.phone.view.attend.http;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.phone.activity.AttendActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.ActivityMethodCallBridge;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.project.activity.ProjectCalendarActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤核对渲染日历异步类
 * 
 */
public class DoQueryAtdaudit4Table extends BaseAsyncTask{
	private int[] updateIndexs;
	/**
	 * Start time, in milliseconds, that slot 0 is counted from.
	 */
	private long mStartTime;
	private ActivityMethodCallBridge mBridge;
	public DoQueryAtdaudit4Table(Context context, Handler handler,long startTime,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskSet) {
		super(context, handler, taskSet);
		this.updateIndexs = new int[42];
		mStartTime = startTime;
	}


	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// The overlay is hidden before the cancel check, so it comes off even when the task was
		// cancelled.
		if (mContext instanceof AttendActivity) {
			Helper.waitingOff(((AttendActivity) mContext).bafflePlate);
			
		}else if(mContext instanceof ProjectCalendarActivity){
			Helper.waitingOff(((ProjectCalendarActivity) mContext).baffleLayer);
		}
		if (isCancelled() ) {
			return;
		}
		if (Helper.check(result)) {
			try {
				showSumOnCal(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}


	private void showSumOnCal(JSONObject result) throws JSONException {

		JSONArray sumList = result.getJSONArray("sumlist");
		if (sumList==null) {
			throw new JSONException("showSumOnCal");
		}
		// A fresh array is built on each reply, so any slot with no entry stays 0.
		updateIndexs = new int[42];
		for (int i = 0; i < sumList.length(); i++) {
			JSONObject item = sumList.getJSONObject(i);
			long date = item.getLong("date");
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(date);
			int unAuditNum = item.getInt("unaudexc");
			int totoaNum = item.getInt("totalexc");
			try {
				// A date before mStartTime, or 42 or more days after it, gives an index outside
				// the array. The ArrayIndexOutOfBoundsException is swallowed, so that entry is
				// skipped. For example, a date two days after the start goes to slot 2.
				updateIndexs[daysBetween(mStartTime,setdays(date))] = showtype(totoaNum, unAuditNum);
			} catch (Exception e) {
			}
		}
		//显示考勤数的小圆点
		mBridge = ActivityMethodCallBridge.getInstance();
		mBridge.invokeMethod(updateIndexs);
		
		
	}

	/**
	 * Clears only the milliseconds. Seconds and all larger fields are kept.
	 */
	public long setdays(long time){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
	
	/**
	 * 两个时间之间相差的天数
	 */
	public static int daysBetween(long one, long two) {
		TimeZone tz = TimeZone.getDefault();
		// Each time has its default-zone offset added before subtracting, so a daylight-saving
		// shift does not change the count. Integer division truncates toward zero: 36 hours apart
		// gives 1, and 12 hours earlier gives 0.
		long difference = ((two + tz.getOffset(two)) - (one + tz.getOffset(one))) / (1000 * 60 * 60 * 24);
		return  new Long(difference).intValue();
	}

	/**
	 * @param totoaNum
	 *            总考勤数
	 * @param unAuditNum
	 *            待核对数
	 */
	private int showtype(int totoaNum, int unAuditNum) {
		// A total of 0 gives 0, whatever the pending count. A non-zero pending count gives 1, and
		// a total with none pending gives 2. For example, total 5 with pending 0 gives 2.
		if (totoaNum == 0) {
			return 0;
		} else if (unAuditNum!=0) {
			return 1;
		} else {
			return 2;
		}
	}
	

}
