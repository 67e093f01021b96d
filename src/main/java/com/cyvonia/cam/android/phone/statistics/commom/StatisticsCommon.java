/*
 * Shared constants for the statistics screens: the two Handler message codes a query reports with,
 * and the JSON keys used to build request bodies and read replies.
 */
package com.cyvonia.cam.android.phone.statistics.commom;

public class StatisticsCommon {
	/**
	 * Compared against Message.what in the view's handlers.
	 */
	public static final int SUCCESS=0,FAIL=1;
	public static final String RESULTS = "results";
	public static final String VALUES = "values";
	public static final String TITLE = "title";
	public static final String SUB_TITLE = "subtitle";
	public static final String CHILD = "child";
	public static final String BACK_TEXT = "backText";
	public static final String KEY = "key";
	public static final String GROUPS = "groups";
	public static final String MONTH = "month";
	public static final String YEAR = "year";
	public static final String DEPTID = "deptid";
	public static final String STAFFID = "staffid";
}
