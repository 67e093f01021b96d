/*
 * Shared constants for file records: two int type codes, lowercase string keys, and a one-week
 * duration in milliseconds.
 */
package com.cyvonia.cam.android.phone.transfer.common;

public class FileConstant {
	/**
	 * The two type codes are 1 and 2; keep any new code distinct from them.
	 */
	final static public int CHAT_TYPE=1;
	final static public int YUN_TYPE=2;
	/**
	 * Each key below holds a distinct value, so a new key should not reuse one already listed.
	 */
	final static public String FILE_ID = "fileid";
	final static public String FILE_NAME = "filename";
	final static public String ORI_NAME = "orifilename";
	final static public String FILE_PATH = "filepath";
	final static public String FILE_SIZE = "filesize";
	final static public String FILE_TYPE = "filetype";
	final static public String SHARE = "share";
	final static public String MY_SHARE = "myshare";
	final static public String FILE_PARENT = "fileparent";
	final static public String CREATE_TIME = "createtime";
	final static public String RECENT_TIME = "recenttime";
	final static public String TYPE = "type";
	final static public String URL = "url";
	final static public String CHATMESSAGE = "chatmessage";
	final static public String IS_RECENT = "isrecent";
	/**
	 * FROM and SENDTO hold Chinese words meaning "from" and "send to", not lowercase ASCII keys
	 * like those around them.
	 */
	final static public String FROM = "来自";
	final static public String SENDTO = "发给";
	final static public String MARK_ID = "markid";
	final static public String IS_DOWM = "isdown";
	final static public String RECORD_ID = "recordid";
	final static public String TARGET_FOLDER_ID = "tarfolderid";//目标文件夹id
	final static public String IS_FOLDER = "isfolder";//是否是文件夹
	final static public String DESCRIPTION = "description";
	final static public String SPELL = "spell";//拼音
	final static public String DOWN_POINT = "downpoint";//下载点
	final static public String UPDATE_POINT = "updatepoint";
	final static public String PROGRESS = "progress";
	final static public String THREADID = "threadid";
	final static public String BEGIN = "begin";
	final static public String END = "end";
	final static public String IS_YUN = "isyun";
	final static public String STAFF_ID = "staffid";
	final static public String STATE = "state";
	final static public String EXTEND = "extend";
	final static public String DEADLINE = "deadline";
	public final static String OSSID = "ossid";
	/**
	 * 7*24*60*60*1000 = 604,800,000 milliseconds, one week. It fits in an int, whose maximum is
	 * about 2.147 billion, but the product is computed in int, so four weeks would overflow.
	 */
	final static public int FILE_OUTTIME_DURATION=7*24*60*60*1000;
}
