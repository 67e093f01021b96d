/*
 * Converts between a meeting start time and the start of its check-in window, both in epoch
 * milliseconds, with the lead time in whole minutes. It also serialises a MeetingCheck into JSON
 * using that conversion.
 */
package com.cyvonia.cam.android.meeting.util;

import com.cyvonia.cam.android.business.util.BusinessUtil;
import com.cyvonia.cam.android.meeting.bean.MeetingCheck;
import com.cyvonia.cam.android.phone.util.CAMLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetCheckUtil {
	/**
	 * Returns how many whole minutes check-in opens before the start, truncated. For example, 15
	 * minutes early is 900000 ms, divided by 60 and then by 1000, which gives 15. A non-positive
	 * time on either side gives 0.
	 */
	public static int getAdvance(long starttime,long startchecktime){
		if (startchecktime <=0 || starttime <= 0) {
			return 0;
		}else {
			return (int) (starttime-startchecktime)/60/1000 ;
		}
	}
	
	/**
	 * Inverse of getAdvance: advance 15 moves the start back by 900000 ms. A negative advance or a
	 * non-positive start yields 0 instead of a time.
	 */
	public static long getStartCheckTime(long starttime, int advance) {
		CAMLog.e("meeting", "getStartCheckTime startTime="+starttime +"advance="+advance);
		if (advance < 0||starttime <= 0) {
			return 0;
		}
		long startCheckTime=starttime - advance * 1000* 60;
		CAMLog.e("meeting", "getStartCheckTime startCheckTime="+startCheckTime);
		return startCheckTime;
	}
	
	public static JSONObject toCheckJSON(MeetingCheck check, long starttime) {
		CAMLog.e("meeting", "----toCheckJSON------check=" + check);
		if (check == null) {
			return null;
		}

		JSONObject json = new JSONObject();
		try {
			CAMLog.e("meeting",
					"toCheckJSON name=" + check.getLocName() + "\nradius="
							+ check.getRadius() + "latlng=" + check.getLat()
							+ "," + check.getLng() + "\nstartCheckTime="
							+ BusinessUtil.transferLongToDate(check.getStartCheckTime()));
			json.put("locname", check.getLocName());
			json.put("radius", check.getRadius());
			json.put("lat", check.getLat());
			json.put("lng", check.getLng());
			// The emitted starttime is recomputed from the meeting start and the check's advance.
			// The check's own startCheckTime is only logged. On a JSONException, the keys already
			// put stay in the object and it is still returned.
			json.put("starttime", getStartCheckTime(starttime, check.getAdvance()));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}
}
