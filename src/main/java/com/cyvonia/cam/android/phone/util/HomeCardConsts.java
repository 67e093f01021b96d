/*
 * Holds the JSON key names, numeric card ids and display names for home page cards. HomeCardHelper
 * uses the key strings when it converts between card JSON and FunctionCardBean lists.
 */
package com.cyvonia.cam.android.phone.util;

/**
 * 首页卡片静态常量
 *
 */
public class HomeCardConsts {

	/**
	 * Array2CardList reads the name, cardnumber, cardserial, isstick, functionnumber and isusing
	 * fields from each entry, and it finds the entry array under functionlist.
	 */
	public static final String HOMECARD_NAME = "name";
	public static final String HOMECARD_CARDSERIAL = "cardserial";
	public static final String HOMECARD_FUNCTIONNUMBER = "functionnumber";
	public static final String HOMECARD_ISOPEN = "isopen";
	public static final String HOMECARD_ISSTICK = "isstick";
	public static final String HOMECARD_CARDNUMBER = "cardnumber";
	public static final String HOMECARD_SERIAL = "serial";
	public static final String HOMECARD_FUNCTIONLIST = "functionlist";
	public static final String HOMECARD_FROMHOMEMORE = "fromhomemore";
	public static final String HOMECARD_ISUSING = "isusing";
	
	/**
	 * Card type ids run from 1 to 11 with no gaps, and each value is distinct.
	 */
	public static final int HOMECARD_TODO = 1;
	public static final int HOMECARD_INCOMMONUSE = 2;
	public static final int HOMECARD_CHECK = 3;
	public static final int HOMECARD_ATTENDANCESTATISTICS = 4;
	public static final int HOMECARD_MEETING = 5;
	public static final int HOMECARD_MISSION = 6;
	public static final int HOMECARD_ATTENDANCERANK = 7;
	public static final int HOMECARD_NOTICE = 8;
	public static final int HOMECARD_MESSAGE = 9;
	public static final int HOMECARD_MAP = 10;
	public static final int HOMECARD_EIPNOTICE = 11;
	
	/**
	 * Display names follow the same order as the ids above. For example, HOMECARD_CHECK (3) pairs
	 * with the check-in name.
	 */
	public static final String HOMECARD_TODONAME = "待办事项";
	public static final String HOMECARD_INCOMMONUSENAME = "常用功能";
	public static final String HOMECARD_CHECKNAME = "打卡";
	public static final String HOMECARD_ATTENDANCESTATISTICSNAME = "考勤统计";
	public static final String HOMECARD_MEETINGNAME = "会议";
	public static final String HOMECARD_MISSIONNAME = "任务";
	public static final String HOMECARD_ATTENDANCERANKNAME = "考勤排名";
	public static final String HOMECARD_NOTICENAME = "公告";
	public static final String HOMECARD_MESSAGENAME = "消息通知";
	public static final String HOMECARD_MAPNAME = "地图";
	public static final String HOMECARD_EIPNOTICENAME = "新闻通知";
	
}
