/*
 * Parses schedule JSON from the server into ScheduleBean objects. It also does day and month
 * boundary arithmetic in the default time zone, which getSchedule uses to clip a multi-day event
 * to the day being displayed. The date comparisons work on strings produced by
 * DateFormatUtil.LEAVE_DATE_FORMATE rather than on raw milliseconds. Repeat settings are converted
 * between RepeatConfig and a HashMap using the same keys in both directions, so feeding
 * swichRepeatMap output back to swichRepeat returns the same mode, space and non-empty day lists.
 */
package com.cyvonia.cam.android.schedule.utils;

import android.content.Context;

import com.cyvonia.cam.android.calendarview.Calendar;
import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.communication.bean.RecipientsInfo;
import com.cyvonia.cam.android.customform.bean.CustfBaseValue;
import com.cyvonia.cam.android.customform.bean.CustfForm;
import com.cyvonia.cam.android.customform.bean.CustfFormRowData;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.schedule.bean.FinishConfig;
import com.cyvonia.cam.android.schedule.bean.PublicConfig;
import com.cyvonia.cam.android.schedule.bean.RemindConfig;
import com.cyvonia.cam.android.schedule.bean.RepeatConfig;
import com.cyvonia.cam.android.schedule.bean.ScheduleBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleUtils {
	/**
	 * 获取状态栏的高度
	 * 
	 * @param context
	 * @return
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		// Looks up the framework's own status_bar_height dimension by name; getIdentifier returns
		// 0 when no such resource exists, and the result then stays 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen",
				"android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Every field is read with opt getters, so a missing key yields that getter's default (empty
	 * string, 0 or false) instead of an exception. startTime is the day being displayed, or 0 or
	 * less to show the event's own span.
	 */
	public static ScheduleBean getSchedule(JSONObject respondObject,long startTime) {
		ScheduleBean bean = new ScheduleBean(); 
		bean.id = respondObject.optString("id");
		bean.title = respondObject.optString("title");
		bean.content = respondObject.optString("content");
		bean.isFullday = respondObject.optBoolean("isfullday");
		bean.startTime = respondObject.optLong("starttime");
		bean.endTime = respondObject.optLong("endtime");
		if (isTody(bean.startTime, bean.endTime)) {
			bean.showStartTime = bean.startTime;
			bean.showEndTime = bean.endTime;
		} else {
			// Clips a multi-day event to the displayed day. For an event from 10:00 on day 1 to
			// 15:00 on day 3, a startTime on day 1 shows 10:00 to 23:59:59, on day 2 shows
			// 00:00:00 to 23:59:59, and on day 3 shows 00:00:00 to 15:00.
			if (startTime > 0) {
				if (isTody(bean.startTime, startTime)) {
					bean.showStartTime = bean.startTime;
					bean.showEndTime = getDayEnd(bean.startTime);
				} else if (isTody(bean.endTime, startTime)) {
					bean.showStartTime = getDayStart(bean.endTime);
					bean.showEndTime = bean.endTime;
				} else {
					bean.showStartTime = getDayStart(startTime);
					bean.showEndTime = getDayEnd(startTime);
				}
			} else {
				bean.showStartTime = bean.startTime;
				bean.showEndTime = bean.endTime;
			}
		}
		JSONObject locationObject = respondObject.optJSONObject("location");
		if (locationObject != null) {
			// optDouble gives NaN for a missing lat or lng.
			double lat = locationObject.optDouble("lat");
			double lng = locationObject.optDouble("lng");
			String address = locationObject.optString("address");
			bean.location = new ChatLocation(lat, lng, 0.0F, address);
		}
		JSONObject publicConfigObject = respondObject.optJSONObject("publicconfig");
		if (publicConfigObject != null) {
			PublicConfig publicConfig = new PublicConfig();
			// -1 marks an absent public flag.
			publicConfig.config = publicConfigObject.optInt("public", -1);
			JSONObject recipientObject = publicConfigObject.optJSONObject("recipient");
			if (recipientObject != null) {
				RecipientsInfo info = new RecipientsInfo();
				JSONArray deptArray = recipientObject.optJSONArray("deptlist");
				JSONArray staffArray = recipientObject.optJSONArray("stafflist");
				// Absent dept or staff arrays become empty lists, but recipientsInfo itself stays
				// unset when there is no recipient object.
				if (deptArray != null) {
					ArrayList<String> deptList = new ArrayList<String>();
					for (int i = 0; i < deptArray.length(); i++) {
						deptList.add(deptArray.optString(i));
					}
					info.setDeptList(deptList);
				} else {
					info.setDeptList(new ArrayList<String>());
				}
				if (staffArray != null) {
					ArrayList<String> staffList = new ArrayList<String>();
					for (int i = 0; i < staffArray.length(); i++) {
						staffList.add(staffArray.optString(i));
					}
					info.setStaffList(staffList);
				} else {
					info.setStaffList(new ArrayList<String>());
				}
				publicConfig.recipientsInfo = info;
			}
			bean.publicConfig = publicConfig;
		}
		JSONObject remindConfigObject = respondObject.optJSONObject("remindconfig");
		if (remindConfigObject != null) {
			RemindConfig remindConfig = new RemindConfig();
			// mode defaults to -1 when absent; methods is assigned only when types has at least
			// one entry.
			remindConfig.remindType = remindConfigObject.optInt("mode", -1);
			remindConfig.time = remindConfigObject.optLong("time");
			remindConfig.space = remindConfigObject.optInt("space");
			JSONArray array = remindConfigObject.optJSONArray("types");
			if (array != null && array.length() > 0) {
				ArrayList<Integer> method = new ArrayList<Integer>();
				for (int i = 0; i < array.length(); i++) {
					method.add(array.optInt(i));
				}
				remindConfig.methods = method;
			}
			bean.remindconfig = remindConfig;
		}
		JSONObject repeatconfigObject = respondObject.optJSONObject("repeatconfig");
		if (repeatconfigObject != null) {
			RepeatConfig repeatConfig = new RepeatConfig();
			repeatConfig.space = repeatconfigObject.optInt("cycle");
			repeatConfig.mode = repeatconfigObject.optInt("method", -1);
			JSONArray array = repeatconfigObject.optJSONArray("days");
			if (array != null && array.length() > 0) {
				ArrayList<Integer> time = new ArrayList<Integer>();
				for (int i = 0; i < array.length(); i++) {
					time.add(array.optInt(i));
				}
				// One days array serves both repeat kinds: method 2 fills everyWeek, and any other
				// value, including the -1 default, fills everyMonth.
				if(repeatConfig.mode == 2){
					repeatConfig.everyWeek = time;
				}else{
					repeatConfig.everyMonth = time;
				}
			}
			bean.repeatconfig = repeatConfig;
		}
		JSONObject overconfigObject = respondObject.optJSONObject("overconfig");
		if (overconfigObject != null) {
			FinishConfig finishConfig = new FinishConfig();
			finishConfig.method = overconfigObject.optInt("method");
			// The shared value key means a count for method 1 and a time for method 2. A missing
			// method reads as 0 and sets noOver; any other method sets only the method field.
			switch (finishConfig.method) {
			case 0:
				finishConfig.noOver = true;
				break;
			case 1:
				finishConfig.count = overconfigObject.optInt("value");
				break;
			case 2:
				finishConfig.time = overconfigObject.optLong("value");
				break;
			default:
				break;
			}
			bean.overconfig = finishConfig;
		}
		bean.linkId = respondObject.optString("linkid");
		bean.linkType = respondObject.optInt("linktype");
		bean.operate = respondObject.optInt("operate");
		// Each extension entry becomes one row keyed by its id; a repeated id replaces the earlier
		// row.
		JSONArray array = respondObject.optJSONArray("extension");
		if (array != null && array.length() > 0) {
			bean.extension = new CustfForm();
			bean.extension.rowData = new HashMap<String, CustfFormRowData>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				CustfFormRowData customerExts = new CustfFormRowData();
				String id = object.optString("id");
				int type = object.optInt("type");
				// Server type codes map onto row item types: integer and float share itemType 2
				// and are both stored as double, while date and date-time share itemType 4 and
				// differ only in dateformat.
				switch (type) {
				case 0: // 字符串
					customerExts.itemType = 1;
					customerExts.text = object.optString("value");
					break;
				case 1: // 整数
					customerExts.itemType = 2;
					customerExts.number = object.optDouble("value");
					break;
				case 2:// 浮点数
					customerExts.itemType = 2;
					customerExts.number = object.optDouble("value");
					break;
				case 3:// 布尔
					customerExts.itemType = 3;
					customerExts.on = object.optBoolean("value");
					break;
				case 4:// 日期
					customerExts.itemType = 4;
					customerExts.dateformat = "yyyy-MM-dd";
					customerExts.time = object.optLong("value");
					break;
				// Base-data rows get no itemType here and carry only baseValues; null array
				// entries are skipped, and an empty or missing array leaves baseValues unset.
				case 5:// 基础资料
					JSONArray baseArray = object.optJSONArray("value");
					if (baseArray != null && baseArray.length() > 0) {
						ArrayList<CustfBaseValue> baseValues = new ArrayList<CustfBaseValue>();
						for (int k = 0; k < baseArray.length(); k++) {
							JSONObject baseObject = baseArray.optJSONObject(k);
							if (baseObject != null) {
								CustfBaseValue baseValue = new CustfBaseValue();
								baseValue.baseId = baseObject.optString("baseid");
								baseValue.value = baseObject.optString("value");
								baseValue.type = baseObject.optInt("type");
								baseValues.add(baseValue); 
							}
						}
						customerExts.baseValues = baseValues;
					}
					break;
				case 6:// 日期时间
					customerExts.itemType = 4;
					customerExts.dateformat = "yyyy-MM-dd HH:mm";
					customerExts.time = object.optLong("value");
					break;
				default:
					break;
				}
				customerExts.itemId = id;
				bean.extension.rowData.put(id, customerExts);
			} 
		} 
		return bean;
	}

	public static long getFirstDate(int year, int month) {
		// Takes the millis that the calendar view's Calendar reports through getFristTimeInMillis
		// after year and month are set, then forces hours, minutes and seconds to zero in the
		// default time zone.
		Calendar calendar = new Calendar();
		calendar.setYear(year);
		calendar.setMonth(month);
		java.util.Calendar firstTime = java.util.Calendar.getInstance();
		firstTime.setTimeInMillis(calendar.getFristTimeInMillis());
		firstTime.set(java.util.Calendar.HOUR_OF_DAY, 0);
		firstTime.set(java.util.Calendar.MINUTE, 0);
		firstTime.set(java.util.Calendar.SECOND, 0);
		return firstTime.getTimeInMillis();
	}

	/**
	 * Keeps the calendar date of dayTime and zeroes hours, minutes and seconds; getSchedule uses
	 * it as the lower bound of a displayed day.
	 */
	public static long getDayStart(long dayTime) {
		java.util.Calendar firstTime = java.util.Calendar.getInstance();
		firstTime.setTimeInMillis(dayTime);
		firstTime.set(java.util.Calendar.HOUR_OF_DAY, 0);
		firstTime.set(java.util.Calendar.MINUTE, 0);
		firstTime.set(java.util.Calendar.SECOND, 0);
		return firstTime.getTimeInMillis();
	}

	/**
	 * Same date as dayTime at 23:59:59 local time, the upper bound paired with getDayStart.
	 */
	public static long getDayEnd(long dayTime) {
		java.util.Calendar endTime = java.util.Calendar.getInstance();
		endTime.setTimeInMillis(dayTime);
		endTime.set(java.util.Calendar.HOUR_OF_DAY, 23);
		endTime.set(java.util.Calendar.MINUTE, 59);
		endTime.set(java.util.Calendar.SECOND, 59);
		return endTime.getTimeInMillis();
	}

	public static long getEndDate(int year, int month) {
		java.util.Calendar actualTime = java.util.Calendar.getInstance();
		actualTime.set(java.util.Calendar.YEAR, year);
		// month is 1-based here and is shifted to java.util.Calendar's 0-based MONTH. For example,
		// month 2 in a leap year gets an actual maximum of 29, and the result is day 29 at
		// 23:59:59.
		actualTime.set(java.util.Calendar.MONTH, month-1);
		int date = actualTime.getActualMaximum(java.util.Calendar.DATE);
		actualTime.set(java.util.Calendar.DATE, date);
		actualTime.set(java.util.Calendar.HOUR_OF_DAY, 23);
		actualTime.set(java.util.Calendar.MINUTE, 59);
		actualTime.set(java.util.Calendar.SECOND, 59);
		return actualTime.getTime().getTime();

	};

	/**
	 * 是否是同一天
	 * 
	 * @param time0
	 * @param time1
	 * @return
	 */
	public static boolean isTody(long time0, long time1) {
		// Two times match when LEAVE_DATE_FORMATE renders them to equal strings, so the result
		// depends on which fields that format includes and on the default time zone.
		return (DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(time0))
				.equals(DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(time1))));
	}

	/**
	 * startTime <= compareTime <= endTime?
	 * 
	 * @param compareTime
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public static boolean isInclude(long compareTime, long startTime, long endTime) {
		String compare = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(compareTime));
		String start = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(startTime));
		String end = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(endTime));

		// Dashes are stripped so each formatted value parses as one integer. When the format is
		// year-month-day digits, numeric order matches date order, and the range check is
		// inclusive at both ends.
		compare = compare.replace("-", "");
		start = start.replace("-", "");
		end = end.replace("-", "");

		int compareInt = Integer.parseInt(compare);
		int startInt = Integer.parseInt(start);
		int endInt = Integer.parseInt(end);
		if (compareInt >= startInt && compareInt <= endInt) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * time0<time1返回true
	 * 
	 * @param time0
	 * @param time1
	 * @return
	 */
	public static boolean timePass(long time0, long time1) {
		String startTime = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(time0));
		String endTime = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(time1));
		// Uses the same string-to-integer comparison as isInclude, but strictly, so two times that
		// render to the same value give false.
		startTime = startTime.replace("-", "");
		endTime = endTime.replace("-", "");
		int start = Integer.parseInt(startTime);
		int end = Integer.parseInt(endTime);
		return start < end;
	}

	public static RepeatConfig swichRepeat(HashMap<String, Object> repeatMap) {
		if (repeatMap != null) {
			RepeatConfig config = new RepeatConfig();
			// mode must be stored as an Integer because it is cast directly. space is turned into
			// a string and reparsed, so either an Integer or a numeric String is accepted.
			config.mode = (Integer) repeatMap.get("mode");
			if(repeatMap.get("space") != null){
				config.space = Integer.valueOf(""+repeatMap.get("space"));
			}
			if (repeatMap.get("everyweek") != null) {
				ArrayList<Integer> time = (ArrayList<Integer>) repeatMap
						.get("everyweek");
				// Lists are copied into fresh ArrayLists; an empty or absent list leaves the
				// config field untouched.
				if (time != null && time.size() > 0) {
					ArrayList<Integer> everyweek = new ArrayList<Integer>();
					for (int i = 0; i < time.size(); i++) {
						everyweek.add(time.get(i));
					}
					config.everyWeek = everyweek;
				}
			}
			if (repeatMap.get("everymonth") != null) {
				ArrayList<Integer> time = (ArrayList<Integer>) repeatMap
						.get("everymonth");
				if (time != null && time.size() > 0) {
					ArrayList<Integer> everyMonth = new ArrayList<Integer>();
					for (int i = 0; i < time.size(); i++) {
						everyMonth.add(time.get(i));
					} 
					config.everyMonth = everyMonth; 
				} 
			} 
			return config;
		}   
		// A null map gives a null config rather than an empty one.
		return null;
	} 

	public static HashMap<String, Object> swichRepeatMap(RepeatConfig config) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The righttext entry is added even when config is null, so the returned map always has at
		// least one entry.
		map.put("righttext", "确定");
		if (config != null) {
			map.put("mode", config.mode);
			map.put("space", config.space);
			// Empty day lists are left out, which swichRepeat also ignores, so a round trip keeps
			// them unset.
			if (config.everyWeek != null && config.everyWeek.size() > 0) {
				map.put("everyweek", config.everyWeek);
			}
			if (config.everyMonth != null && config.everyMonth.size() > 0) {
				map.put("everymonth", config.everyMonth);
			} 
		} 
		return map;
	} 

	public static int getAdvanceMinutes(long time){
		// Zero and negative lead times both return -1. Otherwise milliseconds are truncated to
		// whole minutes, so 90000 becomes 1.
		if(time < 0 || time == 0){ 
			return -1;
		}
		return (int)(time / (60 * 1000));
	}
}
