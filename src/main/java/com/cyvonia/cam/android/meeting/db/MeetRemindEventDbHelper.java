/*
 * Stores one event id per meeting id in a SQLite file named by a caller-given prefix plus
 * meetevent.db, in a single table whose meetingid column is the primary key. replaceEvent writes
 * the pair, getEventId reads it back, and delMeet or delMeets remove it. Each data method is
 * synchronized on the helper and runs inside a transaction. Each one catches every Throwable and
 * logs it, so callers get an empty string or an unchanged table instead of an exception.
 */
package com.cyvonia.cam.android.meeting.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.ArrayList;

/**
 * 会议提醒日程
 */
public class MeetRemindEventDbHelper extends SQLiteOpenHelper {
    public static final String TAG = "respone meetevent";
    
    public static final String MEETING_EVENT_TB = "meetevent";

    public static final String MEETINGID = "meetingid";
    public static final String EVENTID = "eventid";
    public static final String MEMO = "memo";
    /** 数据库文件名后缀 */
    public static final String DB_SUFFIX = "meetevent.db";
    /** 数据库版本号 */
    private static final int DBVERSION = 1;
    /** 数据表的所有字段数组 */
    private final String[] allColumns = { MEETINGID, EVENTID, MEMO };

    /**
     * Returns the event id stored for the meeting, or an empty string when the id is empty, no row
     * matches or the query fails; the read runs inside a transaction that is always ended in
     * finally.
     */
    public synchronized String getEventId(String meetingid) {
        String eventid = "";
        if (StringUtil.isEmpty(meetingid)) {
            return eventid;
        }
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        Cursor c = null;
        try {
            c = db.query(MEETING_EVENT_TB, allColumns,
                    MEETINGID + " =?", new String[] { meetingid,
                    }, null, null, null);
            // meetingid is the primary key, so at most one row comes back; the loop just keeps the
            // last value read.
            while (c.moveToNext()) {
                eventid = c.getString(c.getColumnIndex(EVENTID));
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
             CAMLog.v(TAG, e.toString());
        } finally {
            // If query throws, c is still null here, so it is only closed once assigned.
            if (c != null) {
                c.close();
            }
            db.endTransaction();
        }
        return eventid;
    }
    
    /**
     * 更新会议日程id
     * @param meetingid
     * @param eventid
     */
    public synchronized void replaceEvent(String meetingid,String eventid) {
        // Both ids must be non-empty; otherwise nothing is written.
        if (StringUtil.isEmpty(meetingid) || StringUtil.isEmpty(eventid)) {
            return;
        }
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(MEETINGID, meetingid);
            values.put(EVENTID, eventid);
            // SQLite replace deletes any row with the same meetingid and inserts this one, so an
            // earlier memo value is not carried over and becomes null.
            db.replace(MEETING_EVENT_TB, null, values);
            db.setTransactionSuccessful();
        } catch (Throwable e) {
             CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 删除该会议的日程
     */
    public synchronized void delMeet(String meetingId) {
        // There is no empty check here: whatever id is passed is bound as the delete parameter,
        // and zero matching rows is not an error.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            String sql = "delete from " +
                    MEETING_EVENT_TB + " where " + MEETINGID + " =?";
            db.execSQL(sql, new Object[] { meetingId });
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 批量删除会议的日程
     */
    public synchronized void delMeets(ArrayList<String> meetingIds) {
        if (meetingIds == null || meetingIds.size() <= 0) {
            return;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        // One transaction covers the whole list, so if any delete throws, setTransactionSuccessful
        // is skipped and none of the deletes are kept.
        db.beginTransaction();
        try {
            for (int i = 0; i < meetingIds.size(); i++) {
                String sql = "delete from " +
                        MEETING_EVENT_TB + " where " + MEETINGID + " =?";
                db.execSQL(sql, new Object[] { meetingIds.get(i) });
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 构造函数，创建meetevent表
     * @param context
     * @param factory
     * @param headDbName 数据库名称前缀
     */
    public MeetRemindEventDbHelper(Context context
            , SQLiteDatabase.CursorFactory factory, String headDbName) {
        // The file name is the prefix followed by the suffix; for example, prefix "u1" gives
        // "u1meetevent.db".
        super(context, headDbName + DB_SUFFIX, factory, DBVERSION);
    }

    /**
     * 使用默认CursorFactory的构造函数，方便调用
     * @param context
     * @param headDbName 数据库名称前缀
     */
    public MeetRemindEventDbHelper(Context context, String headDbName) {
        this(context, null, headDbName);
    }

    /**
     * 创建数据表的方法
     * @param db 数据库句柄
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // meetingid is unique and the primary key, which is what lets replace act as
        // insert-or-update.
        String sql = "CREATE table IF NOT EXISTS "
                + MEETING_EVENT_TB + " (" + MEETINGID
                + " TEXT unique PRIMARY KEY, " + EVENTID + " TEXT, " +MEMO
                + " TEXT)";
        db.execSQL(sql);
    }

    /**
     * 数据库升级时调用
     * @param db 数据库句柄
     * @param oldVersion 旧版本号
     * @param newVersion 新版本号
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion
            , int newVersion) {
        // No migration runs on a version change; the schema stays as onCreate made it.
        return;
    }
}
