/*
 * Labels for cache categories. DeLFile compares bean names with the same literal texts used in
 * CACHE_CHAT, CACHE_WORKLOG, CACHE_CLOUD, CACHE_CHECK, CACHE_APPLY and CACHE_VISIT.
 */
package com.cyvonia.cam.android.phone.cache.common;

public class Cache {
	public static final String CACHE_CHAT = "沟通";
	public static final String CACHE_WORKLOG = "工作日志";
	public static final String CACHE_CLOUD = "云盘";
	public static final String CACHE_CHECK = "考勤";
	public static final String CACHE_APPLY = "工作申请";
	
	public static final String CACHE_ALL = "所有";	
	public static final String CACHE_MEETTING = "会议";
	public static final String CACHE_MISSION = "任务";
	public static final String CACHE_VISIT = "客户拜访";
	
}
