/*
 * Keeps one check-in location record per meeting, keyed by meetingid, in a SQLite file named by a
 * caller prefix plus meeting_check.db. Each record holds a place name, longitude, latitude,
 * check-in start time, radius and memo. replaceMeetingCheck and replaceMeetingChecks upsert
 * records, while delMeetingCheck, delMeetingsChecks and delete remove one, several or all of them.
 * getMeetingCheck reads a record back and fills its advance value from MeetCheckUtil, using a time
 * the caller passes in and the stored start time. Public data methods are synchronized and run in
 * transactions that log failures instead of throwing; a private helper can rebuild the table by
 * copying it through a temporary one.
 */
package com.cyvonia.cam.android.meeting.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.cam.android.meeting.bean.MeetingCheck;
import com.cyvonia.cam.android.meeting.util.MeetCheckUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.ArrayList;

/**
 * 会议签到定位点信息
 * 
 */
public class MeetingCheckDbHelper extends SQLiteOpenHelper
{
    /**
     * Log tag used by every log call in this class.
     */
    public static final String TAG = "respone meetingcheckinfo";

    //会议签到定位点
    public static final String MEETING_CHECK_INFO_TB = "meeting_check";
    //会议id
    public static final String MEETINGID = "meetingid";
    //地点名称
    public static final String LOC_NAME = "loc_name";
    //经度
    public static final String LOC_LNG = "loc_lng";
    //纬度
    public static final String LOC_LAT = "loc_lat";
    //签到开始时间
    public static final String START_CHECK_TIME = "start_check_time";
    //有效范围
    public static final String LOC_RADIUS = "loc_radius";
    public static final String MEMO = "memo";

    /** 分页加载的单页记录数 */
    public static final int PAGER_LIMIT = 20;
    /** 数据库文件名后缀 */
    public static final String DB_SUFFIX = "meeting_check.db";
    /** 数据库版本号 */
    private static final int DBVERSION = 1;
    /** 数据表的所有字段 */
    private final String[] allColumns = { MEETINGID, LOC_NAME, LOC_LNG,
            LOC_LAT,START_CHECK_TIME, LOC_RADIUS, MEMO };

    /**
     * Returns null when meetid is empty or no row matches, and a filled MeetingCheck when a row
     * exists. If an exception occurs, it returns the MeetingCheck created below, which may be only
     * partly filled. tt is used only as an argument to MeetCheckUtil.getAdvance.
     */
    public synchronized MeetingCheck getMeetingCheck(String meetid, long tt)
    {
        CAMLog.e(TAG, "db getMeetingCheck meetid=" + meetid);
        MeetingCheck u = null;
        if (StringUtil.isEmpty(meetid))
        {
            return u;
        }
        // Created before the query so that the catch branch has an object to return.
        u = new MeetingCheck();
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        try
        {
            cursor = db.query(MEETING_CHECK_INFO_TB, allColumns,
                    MEETINGID + " =?", new String[]
                    { meetid }, null, null, null);
            // meetingid is the primary key, so only the first row is read.
            if (cursor.moveToFirst())
            {
                u.setLocName(cursor.getString(cursor
                        .getColumnIndex(LOC_NAME)));
                u.setLng(cursor
                        .getDouble(cursor.getColumnIndex(LOC_LNG)));
                u.setLat(cursor
                        .getDouble(cursor.getColumnIndex(LOC_LAT)));
                u.setRadius(cursor.getInt(cursor
                        .getColumnIndex(LOC_RADIUS)));
                u.setStartCheckTime(cursor.getLong(cursor
                        .getColumnIndex(START_CHECK_TIME)));
                u.setMemo(cursor.getString(cursor.getColumnIndex(MEMO)));
                // Must come after setStartCheckTime, because it reads the start time back from u.
                u.setAdvance(MeetCheckUtil.getAdvance(tt, u.getStartCheckTime()));
                CAMLog.e(TAG, "getMeetingCheck name="
                        + u.getLocName());
                // The cursor is closed here when a row is found; the finally block closes it otherwise.
                cursor.close();
                db.setTransactionSuccessful();
                // Returning here still runs finally, which ends the transaction after it was
                // marked successful.
                return u;
            }
        }
        catch (Throwable e)
        {
            CAMLog.v(TAG, e.toString());
            return u;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            db.endTransaction();
        }
        // Reached only when the query found no row; the transaction ends without being marked
        // successful.
        return null;
    }

    /**
     * 插入或更新MeetingCheck
     * @param u
     */
    public synchronized void replaceMeetingCheck(MeetingCheck u)
    {
        if (u == null)
        {
            CAMLog.v(TAG, "---replaceMeetingCheck u==null---");
        }
        // The first check only logs; this one stops on a null record.
        if (u == null)
        {
            return;
        }
        CAMLog.v(TAG,
                "replaceMeetingCheck" + u.getLocName() + u.getMeetid()
                        + "lat=" + u.getLat() + "lng=" + u.getLng());
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try
        {
            ContentValues cv = new ContentValues();
            cv.put(MEETINGID, u.getMeetid());
            cv.put(LOC_NAME, u.getLocName());
            cv.put(LOC_LNG, u.getLng());
            cv.put(LOC_LAT, u.getLat());
            cv.put(START_CHECK_TIME, u.getStartCheckTime());
            cv.put(LOC_RADIUS, u.getRadius());
            cv.put(MEMO, u.getMemo());
            // Replace is keyed on meetingid: an existing record for the meeting is deleted and
            // this one inserted, so any column left null in u ends up null.
            db.replace(MEETING_CHECK_INFO_TB, null, cv);
            db.setTransactionSuccessful();
        }
        catch (Throwable e)
        {
            CAMLog.v(TAG, e.toString());
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * 插入或更新MeetingCheck
     * @param us
     */
    public synchronized void replaceMeetingChecks(ArrayList<MeetingCheck> us)
    {
        // There is no null check: a null list or element throws inside the try, is logged, and the
        // transaction ends unsuccessful, so no record of the batch is kept.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try
        {
            for (MeetingCheck u : us)
            {
                ContentValues cv = new ContentValues();
                cv.put(MEETINGID, u.getMeetid());
                cv.put(LOC_NAME, u.getLocName());
                cv.put(LOC_LNG, u.getLng());
                cv.put(LOC_LAT, u.getLat());
                cv.put(START_CHECK_TIME, u.getStartCheckTime());
                cv.put(LOC_RADIUS, u.getRadius());
                cv.put(MEMO, u.getMemo());
                db.replace(MEETING_CHECK_INFO_TB, null, cv);
            }
            // Marked successful only after every record is written, so the batch is
            // all-or-nothing.
            db.setTransactionSuccessful();
        }
        catch (Throwable e)
        {
            CAMLog.v(TAG, e.toString());
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * 通过ID删除MeetingCheck
     * @param loationid
     */
    public synchronized void delMeetingCheck(String loationid)
    {
        // An empty id deletes nothing.
        if (StringUtil.isEmpty(loationid))
        {
            return;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try
        {
            // The argument is matched against the meetingid column.
            db.delete(MEETING_CHECK_INFO_TB, MEETINGID + " =?",
                    new String[]
                    { loationid });
            db.setTransactionSuccessful();
        }
        catch (Throwable e)
        {
            CAMLog.v(TAG, e.toString());
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * 批量删除MeetingCheck
     * @param locids
     */
    public synchronized void delMeetingsChecks(ArrayList<String> locids)
    {
        // The same all-or-nothing rule as the batch replace applies: a null list or a failing
        // delete leaves every record in place.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try
        {
            for (int i = 0; i < locids.size(); i++)
            {
                db.delete(MEETING_CHECK_INFO_TB, MEETINGID + " =?",
                        new String[]
                        { locids.get(i) });
                // Logs each id after its delete, writing an empty string for an empty id.
                CAMLog.v(TAG,
                        StringUtil.isEmpty(locids.get(i)) ? "" : locids
                                .get(i));
            }
            db.setTransactionSuccessful();
        }
        catch (Throwable e)
        {
            CAMLog.v(TAG, e.toString());
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * 删除MeetingCheck
     */
    public synchronized void delete()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try
        {
            // Removes every record but keeps the table.
            db.execSQL("delete from " + MEETING_CHECK_INFO_TB);
            db.setTransactionSuccessful();
        }
        catch (Throwable e)
        {
            CAMLog.v(TAG, e.toString());
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * 构造函数，创建表
     * @param context
     * @param factory
     * @param headDbName 数据库名称前缀
     */
    public MeetingCheckDbHelper(Context context, SQLiteDatabase.CursorFactory factory,
            String headDbName)
    {
        // For prefix "u1" the file is "u1meeting_check.db".
        super(context, headDbName + DB_SUFFIX, factory, DBVERSION);
    }

    /**
     * 使用默认CursorFactory的构造函数，方便调用
     * @param context
     * @param headDbName 数据库名称前缀
     */
    public MeetingCheckDbHelper(Context context, String headDbName)
    {
        this(context, null, headDbName);
    }

    /**
     * 创建数据表的方法
     * @param db 数据库句柄
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // meetingid is unique and the primary key; replace and both id-based deletes use it as
        // their key.
        String createTableSql = "CREATE table IF NOT EXISTS"
                + " "
                + MEETING_CHECK_INFO_TB
                + " ("
                + MEETINGID
                + " TEXT unique PRIMARY KEY, "
                + LOC_NAME
                + " TEXT, "
                + LOC_LNG
                + " TEXT, "
                + LOC_LAT
                + " TEXT, "
                + START_CHECK_TIME
                + " TEXT, "
                + LOC_RADIUS
                + " TEXT, "
                + MEMO
                + " TEXT)";
        db.execSQL(createTableSql);
    }

    /**
     * 数据库升级时调用
     * @param db 数据库句柄
     * @param oldVersion 旧版本号
     * @param newVersion 新版本号
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion)
    {
        // No migration runs on a version change; the schema stays as onCreate made it.
        return;
    }

    /**
     * Rebuilds the table in four steps inside one transaction: rename it to temp_meeting_check,
     * create a fresh table with the same schema, copy the rows across, then drop the temporary
     * table. If any step throws, the transaction is not marked successful, so all steps are undone
     * and the original table remains.
     */
    private synchronized void updateTableFrom1To2(SQLiteDatabase db)
    {
        db.beginTransaction();
        try
        {
            // The rename must come first so that CREATE TABLE IF NOT EXISTS makes a new table
            // instead of finding the old one.
            String sql = "alter table " + MEETING_CHECK_INFO_TB
                    + " rename to temp_" + MEETING_CHECK_INFO_TB;
            db.execSQL(sql);
            String createTableSql = "CREATE table IF NOT EXISTS"
                    + " "
                    + MEETING_CHECK_INFO_TB
                    + " ("
                    + MEETINGID
                    + " TEXT unique PRIMARY KEY, "
                    + LOC_NAME
                    + " TEXT, "
                    + LOC_LNG
                    + " TEXT, "
                    + LOC_LAT
                    + " TEXT, "
                    + START_CHECK_TIME
                    + " TEXT, "
                    + LOC_RADIUS
                    + " TEXT, "
                    + MEMO
                    + " TEXT)";
            db.execSQL(createTableSql);

            // Each copied row is the old row's columns followed by one empty-string value.
            sql = "insert into " + MEETING_CHECK_INFO_TB
                    + " select *,'' from temp_"
                    + MEETING_CHECK_INFO_TB;
            db.execSQL(sql);

            // The temporary table is dropped only after the copy, so the old rows still exist
            // until they are in the new table.
            sql = "drop table temp_" + MEETING_CHECK_INFO_TB;
            db.execSQL(sql);
            db.setTransactionSuccessful();
        }
        catch (Throwable e)
        {
            CAMLog.v(TAG, e.toString());
        }
        finally
        {
            db.endTransaction();
        }
    }
}
