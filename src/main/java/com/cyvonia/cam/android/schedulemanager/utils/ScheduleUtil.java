package com.cyvonia.cam.android.schedulemanager.utils;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.utils.calendar.LocalDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 排班工具：日期区间、日期文字、调班状态文字
 */
public class ScheduleUtil {

	/**
	 * 调班单状态：0 待审批，1 审批中，2 已通过，3 已驳回，4 已取回；其他状态为空串
	 */
	public static String getState(int state) {
		switch (state) {
		case 0:
			return "待审批";
		case 1:
			return "审批中";
		case 2:
			return "已通过";
		case 3:
			return "已驳回";
		case 4:
			return "已取回";
		default:
			return "";
		}
	}

	/** 例：2017年03月01日 */
	public static String date2String(long date) {
		return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(new Date(date));
	}

	/** 例：03月01日 周三 */
	public static String getDateString(long date) {
		return new SimpleDateFormat("MM月dd日 EEE", Locale.CHINA).format(new Date(date));
	}

	/** 所在月的第一天 */
	public static LocalDate getStartTime(LocalDate date) {
		return date.withDayOfMonth(1);
	}

	/** 所在月的最后一天 */
	public static LocalDate getEndTime(LocalDate date) {
		return date.withDayOfMonth(date.dayOfMonth().getMaximumValue());
	}

	/** 所在周的周一 */
	public static LocalDate getWeekStartTime(LocalDate date) {
		return date.withDayOfWeek(1);
	}

	/** 所在周的周日 */
	public static LocalDate getWeekEndTime(LocalDate date) {
		return date.withDayOfWeek(7);
	}

	public static ArrayList<String> staffList2StaffIds(ArrayList<Staff> staffs) {
		ArrayList<String> ids = new ArrayList<String>();
		if (staffs != null) {
			for (Staff staff : staffs) {
				ids.add(staff.getId());
			}
		}
		return ids;
	}
}
