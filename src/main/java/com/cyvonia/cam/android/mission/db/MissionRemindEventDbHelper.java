/*
 * Links each mission id to one event id in a per-user SQLite table. replaceEvent writes the pair
 * and relies on missionid being the primary key, so a second write for the same mission replaces
 * the first. getEventId reads the pair back, and delMission and delMeets remove it. Each data
 * method is synchronized and runs inside a transaction; errors are only logged.
 */
package com.cyvonia.cam.android.mission.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.ArrayList;

public class MissionRemindEventDbHelper extends SQLiteOpenHelper{

	public static final String TAG = "respone meetevent";
	public static final String MISSION_EVENT_TB = "meetevent";
	public static final String MISSIONID = "missionid";
	public static final String EVENTID = "eventid";
	public static final String MEMO = "memo";
	public final static String DB_SUFFIX = "missionevent.db";
	private static final int DBVERSION = 1;// 数据库版本号
	private final String[] allColumns = { "missionid", 
			"eventid", "memo" };
	
	public MissionRemindEventDbHelper(Context context, String uid) {
		this(context, null, uid);
	}

	public MissionRemindEventDbHelper(Context context, SQLiteDatabase.CursorFactory factory,
			String uid) {
		// The uid prefixes the file name, for example uid "42" opens "42missionevent.db".
		super(context, uid + DB_SUFFIX, factory, DBVERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// replaceEvent writes only missionid and eventid, so a replaced row leaves memo null.
		String memo = "CREATE table IF NOT EXISTS "
				+ MISSION_EVENT_TB
				+ " (missionid TEXT unique PRIMARY KEY, eventid TEXT, memo TEXT)";
		db.execSQL(memo);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 根据任务id获取对应的事件id
	 * 
	 * @param missionId
	 * @return
	 */
	public synchronized String getEventId(String missionId) {
		// An empty id returns "", the same value as a mission with no stored event.
		if(StringUtil.isEmpty(missionId)) {
			return "";
		}
		SQLiteDatabase db = getReadableDatabase();
		 String eventId = "";
		db.beginTransaction();
		Cursor cursor = null;
		try {
			cursor = db.query(MISSION_EVENT_TB, allColumns,
					"missionid =?", new String[] { missionId }, null, null, null);
			// The loop keeps the last row it reads, but the primary key allows at most one row per
			// mission.
			while (cursor.moveToNext()) {
				eventId = cursor.getString(cursor.getColumnIndex(EVENTID));
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		} finally {
			// If the query itself threw, cursor is still null here and there is nothing to close.
			if (cursor != null) {
				cursor.close();
			}
			db.endTransaction();
		}
		return eventId;
	}

	/**
	 * 替换内容事件id 以missionId为主键进行替换
	 * 
	 * @param missionId
	 * @param eventId
	 */
	public synchronized void replaceEvent(String missionId, String eventId) {
		if(StringUtil.isEmpty(missionId) || StringUtil.isEmpty(eventId)) {
			return;
		}
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(MISSIONID, missionId);
			values.put(EVENTID, eventId);
			// Replacing by primary key deletes the old row and inserts the new one, so a mission
			// keeps exactly one event id.
			db.replace(MISSION_EVENT_TB, null, values);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 根据任务id删除对应的事件id
	 * 
	 * @param missionId
	 */
	public synchronized void delMission(String missionId) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("delete from " + MISSION_EVENT_TB + " where missionid =?",
					new Object[] { missionId });
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * 根据任务id删除对应的事件id
	 * 
	 * @param missionIds
	 */
	public synchronized void delMeets(ArrayList<String> missionIds) {
		if (missionIds == null || missionIds.size() == 0) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (int i = 0; i < missionIds.size(); i++) {
				// All deletes share one transaction, so a failure on any id rolls back the ones
				// before it.
				db.execSQL("delete from " + MISSION_EVENT_TB + " where missionid =?",
						new Object[] { missionIds.get(i) });
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		} finally {
			db.endTransaction();
		}
	}
}
