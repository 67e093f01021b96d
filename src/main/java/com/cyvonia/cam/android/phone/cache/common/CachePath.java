/*
 * Builds the absolute locations of the app's cached file trees and tenant databases. Each
 * directory constant is concatenated once, when the class is first loaded, starting from the
 * external storage root. The worklog constants also embed the tenant and own id read from the
 * CAMApp instance, so both must already be set at that moment, and later changes are not
 * reflected. The database getters instead read CAMApp.tenant on every call and point into the
 * app's databases folder under the system data directory, with the tenant prefixed to a fixed file
 * name.
 */
package com.cyvonia.cam.android.phone.cache.common;

import android.content.Context;
import android.os.Environment;

import com.cyvonia.cam.android.phone.CAMApp;

public class CachePath {

	/**
	 * These cam_cache paths end in a slash, while WORKLOG_IMG_PATH, APPLY_IMG_PATH and
	 * VISIT_IMG_PATH do not. java.io.File drops a trailing separator, so both forms name the same
	 * directory.
	 */
	public static final String CHECK_PATH = Environment
			.getExternalStorageDirectory()
			.toString()
			+ "/cam_cache/cache_images/";
	public static final String FACE_IMG_PATH = Environment
			.getExternalStorageDirectory()
			.toString()
			+ "/cam_cache/face_images/";
	public static final String LEAVE_PATH = Environment
			.getExternalStorageDirectory()
			.toString()
			+ "/cam_cache/leave_prove/";

	public static final String CHAT_IMG_PATH = Environment
			.getExternalStorageDirectory()
			.toString()
			+ "/cam_cache/chat_images/";
	public static final String CHAT_MESSAGE_PATH = Environment
			.getExternalStorageDirectory()
			.toString()
			+ "/cam_cache/chat_images/";
	public static final String CHAT_FILE_PATH = Environment
			.getExternalStorageDirectory()
			.toString()
			+ "/cam_cache/chat_files/";
	public static final String CHAT_VOICES = Environment
			.getExternalStorageDirectory()
			.toString()
			+ "/cam_cache/chat_voices/";

	public static final String CLOUD_FILES_PATH = Environment
			.getExternalStorageDirectory()
			.toString()
			+ "/cam_cache/cloud_files/";
	public static final String ATTACHMENT_PATH = Environment
			.getExternalStorageDirectory()
			.toString()
			+ "/cam_cache/attachment_files/";

	/**
	 * Example: with tenant t1 and own id 42, this is the storage root plus
	 * /worklog/manegerWorklog/t1/42, with no trailing slash. Because the value is static final,
	 * switching tenant or user later in the same process leaves it pointing at the first account.
	 */
	public static final String WORKLOG_PATH = Environment
			.getExternalStorageDirectory().toString()
			+ "/worklog/manegerWorklog/"
			+ CAMApp.getInstance().getTenant()
			+ "/" + CAMApp.getInstance().getSelfId();
	public static final String SUMMARY_PATH = Environment
			.getExternalStorageDirectory().toString()
			+ "/worklog/manegerSummarys/"
			+ CAMApp.getInstance().getTenant()
			+ "/" + CAMApp.getInstance().getSelfId();
	public static final String BLANKSTAFF_PATH = Environment
			.getExternalStorageDirectory().toString()
			+ "/worklog/manegerBlankStaff/"
			+ CAMApp.getInstance().getTenant()
			+ "/" + CAMApp.getInstance().getSelfId();
	/**
	 * The staff paths follow the same tenant/id layout as the manager paths above, each under its
	 * own folder below worklog.
	 */
	public static final String STAFF_SUMMARY_PATH = Environment
			.getExternalStorageDirectory().toString()
			+ "/worklog/summarys/"
			+ CAMApp.getInstance().getTenant()
			+ "/" + CAMApp.getInstance().getSelfId();
	public static final String STAFF_BLANKSTAFF_PATH = Environment
			.getExternalStorageDirectory().toString()
			+ "/worklog/blankStaff/"
			+ CAMApp.getInstance().getTenant()
			+ "/" + CAMApp.getInstance().getSelfId();
	public static final String STAFF_WORKLOG_PATH = Environment
			.getExternalStorageDirectory().toString()
			+ "/worklog/staffWorklog/"
			+ CAMApp.getInstance().getTenant()
			+ "/" + CAMApp.getInstance().getSelfId();
	/**
	 * Unlike the cam_cache entries, this directory lives in a separate worlog_cache tree at the
	 * storage root.
	 */
	public static final String WORKLOG_IMG_PATH = Environment
			.getExternalStorageDirectory().toString()
			+ "/worlog_cache/imge";

	public static final String APPLY_IMG_PATH = Environment
			.getExternalStorageDirectory()
			.toString()
			+ "/cam_cache/apply_images";

	public static final String VISIT_IMG_PATH = Environment
			.getExternalStorageDirectory()
			.toString()
			+ "/cam_cache/visit_images";

	/**
	 * Example: tenant t1 and package p give the data directory plus
	 * /data/p/databases/t1msgrecent.db. The last path segment equals the name DelCacheUtil passes
	 * to Context.deleteDatabase, so the size it reads and the database it deletes are the same
	 * file.
	 */
	public static String getChatMsgRecentPath(Context context) {
		return Environment.getDataDirectory() + "/data/"
				+ context.getPackageName() + "/databases/" + CAMApp.tenant
				+ "msgrecent.db";
	}

	public static String getChatMsgRecordPath(Context context) {
		return Environment.getDataDirectory() + "/data/"
				+ context.getPackageName() + "/databases/" + CAMApp.tenant
				+ "msgrecord.db";
	}

	public static String getVisitcommentPath(Context context) {
		return Environment.getDataDirectory() + "/data/"
				+ context.getPackageName() + "/databases/" + CAMApp.tenant
				+ "visitcomment.db";
	}

	public static String getVisitPath(Context context) {
		return Environment.getDataDirectory() + "/data/"
				+ context.getPackageName() + "/databases/" + CAMApp.tenant
				+ "customervisit.db";
	}

	/**
	 * Each getter from here on follows the same pattern and differs only in the fixed suffix after
	 * the tenant.
	 */
	public static String getMissionInfpPath(Context context) {
		return Environment.getDataDirectory() + "/data/"
				+ context.getPackageName() + "/databases/" + CAMApp.tenant
				+ "missioninfo.db";
	}

	public static String getMissionLogPath(Context context) {
		return Environment.getDataDirectory() + "/data/"
				+ context.getPackageName() + "/databases/" + CAMApp.tenant
				+ "missionlog.db";
	}

	public static String getMissionMemberPath(Context context) {
		return Environment.getDataDirectory() + "/data/"
				+ context.getPackageName() + "/databases/" + CAMApp.tenant
				+ "mission.db";
	}

	public static String getMissionRemindEventPath(Context context) {
		return Environment.getDataDirectory() + "/data/"
				+ context.getPackageName() + "/databases/" + CAMApp.tenant
				+ "missionevent.db";
	}

	public static String getMeetingPath(Context context) {
		return Environment.getDataDirectory() + "/data/"
				+ context.getPackageName() + "/databases/" + CAMApp.tenant
				+ "meeting.db";
	}

	public static String getMeetMemberPath(Context context) {
		return Environment.getDataDirectory() + "/data/"
				+ context.getPackageName() + "/databases/" + CAMApp.tenant
				+ "meetmember.db";
	}

	public static String getMeetingEventPath(Context context) {
		return Environment.getDataDirectory() + "/data/"
				+ context.getPackageName() + "/databases/" + CAMApp.tenant
				+ "meetevent.db";
	}

	public static String getMeetReplyPath(Context context) {
		return Environment.getDataDirectory() + "/data/"
				+ context.getPackageName() + "/databases/" + CAMApp.tenant
				+ "meetreply.db";
	}

	/**
	 * Paired with getShareDocPath in the cloud deletion, which removes both databases by the same
	 * tenant-prefixed names.
	 */
	public static String getYunFilePath(Context context) {
		return Environment.getDataDirectory() + "/data/"
				+ context.getPackageName() + "/databases/" + CAMApp.tenant
				+ "fileinfo.db";
	}

	public static String getShareDocPath(Context context) {
		return Environment.getDataDirectory() + "/data/"
				+ context.getPackageName() + "/databases/" + CAMApp.tenant
				+ "sharedfile.db";
	}
}
