/*
 * Holds the JSON keys used in notice request bodies and read from notice responses.
 */
package com.cyvonia.cam.android.eipnotice.commom;

public class NoticeConstant {
	public static final String NOTICE_TYPES = "noticetypes";
	public static final String NAME = "name";
	public static final String CODE = "code";
	public static final String ID = "id";
	public static final String NOTICES = "notices";
	public static final String TITLE = "title";
	public static final String TIME = "time";
	public static final String IS_READ = "isread";
	public static final String HASMORE = "hasmore";
	public static final String LIMIT = "limit";
	public static final String OFFSET = "offset";
	/**
	 * Also the intent extra key under which the adapter passes a tapped notice to
	 * EipNoticeActivity.
	 */
	public static final String NOTICE = "notice";
	public static final String URL = "url";
	public static final String SEARCH = "search";
}
