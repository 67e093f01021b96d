package com.cyvonia.cam.android.phone.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 共用的日期格式
 */
public class DateFormatUtil {

	/** 日期，如 2024-05-06 */
	public static final SimpleDateFormat LEAVE_DATE_FORMATE = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	/** 时间，如 09:05 */
	public static final SimpleDateFormat LEAVE_TIME_FORMATE = new SimpleDateFormat("HH:mm", Locale.CHINA);
	/** 日期与时间直接拼接，如 2024-05-0609:05 */
	public static final SimpleDateFormat LEAVE_FULL_FORMATE = new SimpleDateFormat("yyyy-MM-ddHH:mm", Locale.CHINA);
	/** 日期与时间以空格分隔，如 2024-05-06 09:05 */
	public static final SimpleDateFormat LEAVE_FULL_FORMATE_WITH_SPACE = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
	/** 会议时间选择框的格式：日期与时间以全角空格分隔 */
	public static final SimpleDateFormat MEET_FULL_FORMATE_WITH_SPACE = new SimpleDateFormat("yyyy-MM-dd\u3000HH:mm", Locale.CHINA);
	public static final SimpleDateFormat FULL_FORMATE_WITH_SPACE = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
	/** 带年份的短日期 */
	public static final SimpleDateFormat SHORT_DATE_WITH_YEAR = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	/** 不带年份的短日期 */
	public static final SimpleDateFormat SHORT_DATE = new SimpleDateFormat("MM-dd", Locale.CHINA);
	public static final SimpleDateFormat SHORT_TIME = new SimpleDateFormat("HH:mm", Locale.CHINA);
	public static final SimpleDateFormat LEAVE_DATE_SIMPLE = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
	public static final SimpleDateFormat LEAVE_NEW_DATE = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	public static final SimpleDateFormat LEAVE_NEW_MONTH = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
	public static final SimpleDateFormat FORMATTER_5 = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
	public static final SimpleDateFormat MONT_DATE = new SimpleDateFormat("yyyy年MM月", Locale.CHINA);
	public static final SimpleDateFormat SHORT_FORMATE_YEAER_MONTH = new SimpleDateFormat("yyyy年MM月", Locale.CHINA);
	/** 日志列表：今年非今天的时间 */
	public static final SimpleDateFormat WORKLOG_TIME = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
	/** 定位时间 */
	public static final SimpleDateFormat BDLOCATION_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	/** 用于文件名的时间 */
	public static final SimpleDateFormat FILENAME_FULL_FORMATE = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
	public static final SimpleDateFormat NEWS_TIME_DATE = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
}
