/*
 * Stores each mission's log entries in a per-tenant SQLite file, with one table per mission whose
 * name is "missionlog_" plus the mission id. Every public method except delete creates that table
 * with CREATE TABLE IF NOT EXISTS before running its own statement, so the table exists as soon as
 * any of them touches a mission. Writers insert, replace, update or delete rows by log id. The row
 * readers rebuild Missionlog beans, fill in the sender name from the staff lookup, and attach
 * picture info parsed from the memo column; the single-log and paged reads also merge in
 * failed-upload records. Each public method that reaches the database is synchronized and works
 * inside one transaction, so an error raised inside it is logged and rolled back, and the caller
 * gets the method's default result.
 */
package com.cyvonia.cam.android.mission.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.customerinfo.util.ParseUtil;
import com.cyvonia.cam.android.mission.bean.Missionlog;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.fileupload.FailUploadConfig;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

/**
 * SQLiteOpenHelper subclass whose schema lives in its query methods rather than in onCreate,
 * because the set of tables depends on which mission ids callers pass. One instance is bound to
 * one tenant: the tenant names the database file and is used for every sender-name lookup. All
 * public methods are synchronized on the instance, so two threads sharing a helper never
 * interleave transactions on it. Threads using separate helpers for the same tenant get no such
 * guarantee from this class.
 */
public class MissionLogDbHelper extends SQLiteOpenHelper
{
    /**
     * Passed to SQLiteOpenHelper as the schema version. Since onUpgrade does nothing, raising it
     * would not alter any existing per-mission table.
     */
    private static final int DBVERSION = 1;
    /**
     * Appended to the tenant to form the file name; for tenant "t1" the file is "t1missionlog.db",
     * and a null tenant gives "nullmissionlog.db" through Java string concatenation.
     */
    public static final String DB_SUFFIX = "missionlog.db";
    /**
     * Log tag passed to CAMLog by the catch blocks of this class.
     */
    public static final String TAG = "respone missionlog";
    /**
     * Prefix of every per-mission table; the full name is this prefix, an underscore and the
     * mission id, e.g. "missionlog_42" for mission id "42".
     */
    public static final String MISSIONLOG_TB = "missionlog";
    public static final String LOGID = "logid";
    /**
     * Column name kept exactly as spelled here; it must match existing tables, so changing the
     * literal would make every query look for a column those tables do not have.
     */
    public static final String SENDERID = "senederid";
    public static final String SENDTIME = "sendtime";
    public static final String CONTENT = "content";
    public static final String PROGRESS = "progress";
    public static final String ISCOME = "iscome";
    public static final String LOGTYPE = "logtype";
    public static final String MEMO = "memo";
    public static final String ISREAD = "isread";
    public static final String ISSEND = "issend";
    /**
     * Tenant given to the constructor. It builds the database name and is the first argument of
     * every GetUserUtil.getStaffName call when sender names are resolved.
     */
    private String tenant;
    /**
     * Projection used only by getLog's query; it lists the same ten columns the table definition
     * creates, though in a different order, which does not matter because columns are looked up by
     * name.
     */
    private final String[] allColumns = { LOGID, SENDERID, SENDTIME, CONTENT,
            PROGRESS, ISCOME, LOGTYPE, ISREAD, ISSEND, MEMO };

    public MissionLogDbHelper(Context context, String tenant)
    {
        // Delegates with a null CursorFactory, which makes SQLiteOpenHelper use the default cursor
        // type.
        this(context, null, tenant);
    }

    public MissionLogDbHelper(Context context, SQLiteDatabase.CursorFactory factory,
            String tenant)
    {
        // The file name depends on the tenant, so helpers for different tenants open separate
        // databases even when they share a mission id.
        super(context, tenant + DB_SUFFIX, factory, DBVERSION);
        this.tenant = tenant;
    }

    /**
     * Left empty on purpose: tables are per mission and are created lazily by each method's CREATE
     * TABLE IF NOT EXISTS, so nothing can be created when the file first opens.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
    }

    /**
     * Left empty; with DBVERSION at 1 no upgrade path is exercised.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    /**
     * Inserts one log into the mission's table, or overwrites the row with the same log id. A null
     * or empty missionId, or a null entity, makes it return without opening the database.
     */
    public synchronized void saveLog(String missionId, Missionlog entity)
    {
        if (StringUtil.isEmpty(missionId) || entity == null)
        {
            return;
        }

        // Opened outside both try blocks, so a failure to open the database reaches the caller
        // instead of being logged.
        SQLiteDatabase db = this.getWritableDatabase();
        try
        {
            // The outer try exists so that a failure of beginTransaction itself is logged under
            // TAG instead of thrown; the inner try handles failures of the table creation and the
            // write.
            db.beginTransaction();
            try
            {
                String missionTable = MISSIONLOG_TB + "_" + missionId;
                // Must list the same columns as every other CREATE in this class, because
                // whichever method touches a mission first decides the table's shape; LOGID is the
                // primary key that replace and update match on.
                String sqlString = "CREATE table IF NOT EXISTS " + missionTable
                        + " (" + LOGID + " TEXT unique PRIMARY KEY," + SENDERID
                        + " TEXT," + SENDTIME + " TEXT," + CONTENT + " TEXT,"
                        + PROGRESS + " TEXT," + ISCOME + " TEXT," + LOGTYPE
                        + " TEXT," + ISREAD + " TEXT," + ISSEND + " TEXT," + MEMO
                        + " TEXT)";
                db.execSQL(sqlString);
                ContentValues values = new ContentValues();
                values.put(LOGID, entity.getLogid());
                values.put(SENDERID, entity.getSenderId());
                values.put(SENDTIME, entity.getSendTime());
                values.put(CONTENT, entity.getContent());
                values.put(PROGRESS, entity.getProgress());
                values.put(ISCOME, entity.getIsCome());
                values.put(LOGTYPE, entity.getType());
                values.put(ISREAD, entity.getIsRead());
                values.put(ISSEND, entity.getIsSend());
                values.put(MEMO, entity.getMemo());
                // replace deletes any row whose LOGID equals the entity's and inserts the new
                // values, so saving the same log twice leaves one row holding the latest field
                // values.
                db.replace(missionTable, null, values);
                // Only reached when execSQL and replace both succeed; if either throws,
                // endTransaction in the finally block rolls the table creation and the write back
                // together.
                db.setTransactionSuccessful();
            }
            catch (Throwable sqlException)
            {
                // Errors inside the transaction are logged at verbose level and swallowed, so the
                // caller cannot tell a failed save from a successful one.
                CAMLog.v(TAG, sqlException.toString());
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Throwable e)
        {
            // Reached only by errors thrown outside the inner try, in practice from
            // beginTransaction; the message prefix is in Chinese and says the mission log database
            // hit an exception.
            CAMLog.e(TAG, "任务日志数据库异常"+e.toString());
        }
    }

    /**
     * Rewrites every column of the row whose LOGID equals the entity's log id. Unlike saveLog it
     * never inserts: if no such row exists, update changes zero rows and the transaction still
     * commits.
     */
    public synchronized void updateLog(String missionId, Missionlog entity)
    {
        if (StringUtil.isEmpty(missionId) || entity == null)
        {
            return;
        }

        SQLiteDatabase db = this.getWritableDatabase();
        try
        {
            db.beginTransaction();
            try
            {
                String missionTable = MISSIONLOG_TB + "_" + missionId;
                String sqlString = "CREATE table IF NOT EXISTS " + missionTable
                        + " (" + LOGID + " TEXT unique PRIMARY KEY," + SENDERID
                        + " TEXT," + SENDTIME + " TEXT," + CONTENT + " TEXT,"
                        + PROGRESS + " TEXT," + ISCOME + " TEXT," + LOGTYPE
                        + " TEXT," + ISREAD + " TEXT," + ISSEND + " TEXT," + MEMO
                        + " TEXT)";
                db.execSQL(sqlString);
                ContentValues values = new ContentValues();
                values.put(LOGID, entity.getLogid());
                values.put(SENDERID, entity.getSenderId());
                values.put(SENDTIME, entity.getSendTime());
                values.put(CONTENT, entity.getContent());
                values.put(PROGRESS, entity.getProgress());
                values.put(ISCOME, entity.getIsCome());
                values.put(LOGTYPE, entity.getType());
                values.put(ISREAD, entity.getIsRead());
                values.put(ISSEND, entity.getIsSend());
                values.put(MEMO, entity.getMemo());
                // The same log id is both written into LOGID and used in the WHERE clause, so the
                // key of the row never changes here; the other nine columns are replaced with the
                // entity's values, including nulls the bean may hold.
                db.update(missionTable, values, LOGID + " =?",
                        new String[]
                        { entity.getLogid() });
                db.setTransactionSuccessful();
            }
            catch (Throwable sqlException)
            {
                CAMLog.v(TAG, sqlException.toString());
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Throwable e)
        {
            CAMLog.e(TAG, "任务日志数据库异常"+e.toString());
        }
    }

    /**
     * Saves a batch of logs into one mission's table in a single transaction. A null or empty
     * missionId, a null list or an empty list returns without touching the database.
     */
    public synchronized void saveLogList(String missionId,
            ArrayList<Missionlog> logs)
    {
        // The size check means an empty list never creates the mission's table, unlike the
        // single-row methods that create it whenever missionId is non-empty.
        if (StringUtil.isEmpty(missionId) || logs == null || logs.size() <= 0)
        {
            return;
        }
        
        SQLiteDatabase db = this.getWritableDatabase();
        try
        {
            db.beginTransaction();
            try
            {
                String missionTable = MISSIONLOG_TB + "_" + missionId;
                String sqlString = "CREATE table IF NOT EXISTS " + missionTable
                        + " (" + LOGID + " TEXT unique PRIMARY KEY," + SENDERID
                        + " TEXT," + SENDTIME + " TEXT," + CONTENT + " TEXT,"
                        + PROGRESS + " TEXT," + ISCOME + " TEXT," + LOGTYPE
                        + " TEXT," + ISREAD + " TEXT," + ISSEND + " TEXT," + MEMO
                        + " TEXT)";
                db.execSQL(sqlString);
                // All rows go into one transaction, so an exception on any element rolls back
                // every row written earlier in the same call; with two entries sharing a log id,
                // the later one replaces the earlier.
                for (int i = 0; i < logs.size(); i++)
                {
                    ContentValues values = new ContentValues();
                    values.put(LOGID, logs.get(i).getLogid());
                    values.put(SENDERID, logs.get(i).getSenderId());
                    values.put(SENDTIME, logs.get(i).getSendTime());
                    values.put(CONTENT, logs.get(i).getContent());
                    values.put(PROGRESS, logs.get(i).getProgress());
                    values.put(ISCOME, logs.get(i).getIsCome());
                    values.put(LOGTYPE, logs.get(i).getType());
                    values.put(ISREAD, logs.get(i).getIsRead());
                    values.put(ISSEND, logs.get(i).getIsSend());
                    values.put(MEMO, logs.get(i).getMemo());
                    // Logs each entry's memo at error level under the "missiontag" tag, once per
                    // row written.
                    CAMLog.e("missiontag", "saveLogList meomo= " + logs.get(i).getMemo());
                    // Same insert-or-replace by LOGID as saveLog, so re-saving logs already stored
                    // updates them instead of failing on the primary key.
                    db.replace(missionTable, null, values);
                }
                // Committed only after the loop finishes, making the batch all-or-nothing.
                db.setTransactionSuccessful();
            }
            catch (Throwable sqlException)
            {
                CAMLog.v(TAG, sqlException.toString());
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Throwable e)
        {
            CAMLog.e(TAG, "任务日志数据库异常"+e.toString());
        }
    }

    /**
     * Deletes the row whose LOGID equals logId. Only missionId is checked: an empty missionId
     * returns at once, while logId is passed to the WHERE clause unchecked.
     */
    public synchronized void delLog(String missionId, String logId)
    {
        if (StringUtil.isEmpty(missionId))
        {
            return;
        }
        
        SQLiteDatabase db = this.getWritableDatabase();
        try
        {
            db.beginTransaction();
            try
            {
                // The table is created even though this method only deletes, so deleting from a
                // mission that has no table yet commits an empty table and removes nothing.
                String missionTable = MISSIONLOG_TB + "_" + missionId;
                String sqlString = "CREATE table IF NOT EXISTS " + missionTable
                        + " (" + LOGID + " TEXT unique PRIMARY KEY," + SENDERID
                        + " TEXT," + SENDTIME + " TEXT," + CONTENT + " TEXT,"
                        + PROGRESS + " TEXT," + ISCOME + " TEXT," + LOGTYPE
                        + " TEXT," + ISREAD + " TEXT," + ISSEND + " TEXT," + MEMO
                        + " TEXT)";
                db.execSQL(sqlString);
                // Deleting a log id that is not present removes zero rows and is not treated as an
                // error.
                db.delete(missionTable, LOGID + " =?", new String[]
                { logId });
                db.setTransactionSuccessful();
            }
            catch (Throwable sqlException)
            {
                CAMLog.v(TAG, sqlException.toString());
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Throwable e)
        {
            CAMLog.e(TAG, "任务日志数据库异常"+e.toString());
        }
    }

    /**
     * 批量删除
     * 
     * @param missionId
     * @param logIds
     */
    public synchronized void delLog(String missionId, ArrayList<String> logIds)
    {
        // A null list returns early, but an empty list still opens a transaction, creates the
        // mission's table and commits without deleting anything.
        if (StringUtil.isEmpty(missionId) || logIds == null)
        {
            return;
        }
        
        SQLiteDatabase db = this.getWritableDatabase();
        try
        {
            db.beginTransaction();
            try
            {
                String missionTable = MISSIONLOG_TB + "_" + missionId;
                String sqlString = "CREATE table IF NOT EXISTS " + missionTable
                        + " (" + LOGID + " TEXT unique PRIMARY KEY," + SENDERID
                        + " TEXT," + SENDTIME + " TEXT," + CONTENT + " TEXT,"
                        + PROGRESS + " TEXT," + ISCOME + " TEXT," + LOGTYPE
                        + " TEXT," + ISREAD + " TEXT," + ISSEND + " TEXT," + MEMO
                        + " TEXT)";
                db.execSQL(sqlString);
                // One delete per id inside the same transaction; if any delete throws, the earlier
                // deletes of this call are rolled back too, and ids not present are skipped
                // without error.
                for (int i = 0; i < logIds.size(); i++)
                {
                    db.delete(missionTable, LOGID + " =?", new String[]
                    { logIds.get(i) });
                }
                db.setTransactionSuccessful();
            }
            catch (Throwable sqlException)
            {
                CAMLog.v(TAG, sqlException.toString());
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Throwable e)
        {
            CAMLog.e(TAG, "任务日志数据库异常"+e.toString());
        }
    }

    /**
     * Marks a message as sent by renaming its key: the row found by oldMsgId gets newMsgId as its
     * LOGID, sendTime as SENDTIME and ISSEND set to 1. There is no empty check on the arguments.
     */
    public synchronized void updateMsgHasSend(String missionID, String oldMsgId,
            String newMsgId, long sendTime)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Started outside the try, so a failure to begin the transaction reaches the caller; from
        // here on errors are logged and rolled back.
        db.beginTransaction();
        try
        {
            String missionTable = MISSIONLOG_TB + "_" + missionID;
            String sqlString = "CREATE table IF NOT EXISTS " + missionTable
                    + " (" + LOGID + " TEXT unique PRIMARY KEY," + SENDERID
                    + " TEXT," + SENDTIME + " TEXT," + CONTENT + " TEXT,"
                    + PROGRESS + " TEXT," + ISCOME + " TEXT," + LOGTYPE
                    + " TEXT," + ISREAD + " TEXT," + ISSEND + " TEXT," + MEMO
                    + " TEXT)";
            db.execSQL(sqlString);
            ContentValues values = new ContentValues();
            // Because LOGID is the primary key, this update fails with a constraint error when
            // another row already holds newMsgId; the catch below logs it and the rollback leaves
            // the old row unchanged.
            values.put(LOGID, newMsgId);
            // sendTime is a long, but SENDTIME was declared TEXT, so SQLite applies the column's
            // text affinity when storing it.
            values.put(SENDTIME, sendTime);
            values.put(ISSEND, 1);
            // Matches on the old id; if oldMsgId is not in the table, nothing changes and the
            // transaction still commits.
            db.update(missionTable, values, LOGID + " =?", new String[]
            { oldMsgId });
            db.setTransactionSuccessful();
        }
        catch (Throwable sqlException)
        {
            CAMLog.v(TAG, sqlException.toString());
        }
        finally
        {
            db.endTransaction();
        }
    }

    // 发送消息失败
    public synchronized void updateMsgSendFail(String missionID, String msgId)
    {
        // Sets ISSEND to 3 on the row with LOGID msgId and leaves every other column as it was. A
        // missing id changes no rows.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try
        {
            // The mission id is used as given: an empty id gives the table name "missionlog_"
            // instead of returning early as the save methods do.
            String missionTable = MISSIONLOG_TB + "_" + missionID;
            String sqlString = "CREATE table IF NOT EXISTS " + missionTable
                    + " (" + LOGID + " TEXT unique PRIMARY KEY," + SENDERID
                    + " TEXT," + SENDTIME + " TEXT," + CONTENT + " TEXT,"
                    + PROGRESS + " TEXT," + ISCOME + " TEXT," + LOGTYPE
                    + " TEXT," + ISREAD + " TEXT," + ISSEND + " TEXT," + MEMO
                    + " TEXT)";
            db.execSQL(sqlString);
            ContentValues values = new ContentValues();
            values.put(ISSEND, 3);
            db.update(missionTable, values, LOGID + " =?", new String[]
            { msgId });
            db.setTransactionSuccessful();
        }
        catch (Throwable sqlException)
        {
            CAMLog.v(TAG, sqlException.toString());
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * 更新内容
     * 
     * @param missionID
     * @param contextId
     * @param content
     */
    public synchronized void updateMsgContent(String missionID,
            String contextId, String content)
    {
        // Replaces only the CONTENT column of the row whose LOGID equals contextId and leaves
        // sender, time and status columns as they are.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try
        {
            String missionTable = MISSIONLOG_TB + "_" + missionID;
            // This CREATE lists ISCOME before PROGRESS, the reverse of the other definitions, so a
            // table first created here has a different column order; every read in this class
            // looks columns up by name, so the order does not change any result.
            String sqlString = "CREATE table IF NOT EXISTS " + missionTable
                    + " (" + LOGID + " TEXT unique PRIMARY KEY," + SENDERID
                    + " TEXT," + SENDTIME + " TEXT," + CONTENT + " TEXT,"
                    + ISCOME + " TEXT," + PROGRESS + " TEXT," + LOGTYPE
                    + " TEXT," + ISREAD + " TEXT," + ISSEND + " TEXT," + MEMO
                    + " TEXT)";
            db.execSQL(sqlString);
            ContentValues values = new ContentValues();
            values.put(CONTENT, content);
            db.update(missionTable, values, LOGID + " =?", new String[]
            { contextId });
            db.setTransactionSuccessful();
        }
        catch (Throwable sqlException)
        {
            CAMLog.v(TAG, sqlException.toString());
        }
        finally
        {
            db.endTransaction();
        }

    }

    /**
     * 更新图片信息内容
     * 
     */
    public synchronized void updateMsgPicInfo(Missionlog log, String content)
    {
        // Writes new content for the log and sets ISSEND to 4 in one update. The table and the row
        // are taken from the bean's mission id and log id, so a null log throws
        // NullPointerException from getMissionid before the try and reaches the caller with the
        // transaction still open.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try
        {
            String missionTable = MISSIONLOG_TB + "_" + log.getMissionid();
            String sqlString = "CREATE table IF NOT EXISTS " + missionTable
                    + " (" + LOGID + " TEXT unique PRIMARY KEY," + SENDERID
                    + " TEXT," + SENDTIME + " TEXT," + CONTENT + " TEXT,"
                    + PROGRESS + " TEXT," + ISCOME + " TEXT," + LOGTYPE
                    + " TEXT," + ISREAD + " TEXT," + ISSEND + " TEXT," + MEMO
                    + " TEXT)";
            db.execSQL(sqlString);
            ContentValues values = new ContentValues();
            values.put(CONTENT, content);
            // Status 4 is written together with the new content, so the status change and the
            // content change commit or roll back as one.
            values.put(ISSEND, 4);
            db.update(missionTable, values, LOGID + " =?", new String[]
            { log.getLogid() });
            db.setTransactionSuccessful();
        }
        catch (Throwable sqlException)
        {
            CAMLog.v(TAG, sqlException.toString());
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * 修改语音为已读
     * 
     * @param missionId
     * @param contextId
     */
    public synchronized void updateMsgVoiceHasRead(String missionId,
            String contextId)
    {
        // Sets ISREAD to 3 on the row whose LOGID equals contextId. This is a different value from
        // the 1 and 2 that clearNoReadCount writes, and getNewCount counts only rows whose ISREAD
        // is 0.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try
        {
            String missionTable = MISSIONLOG_TB + "_" + missionId;
            String sqlString = "CREATE table IF NOT EXISTS " + missionTable
                    + " (" + LOGID + " TEXT unique PRIMARY KEY," + SENDERID
                    + " TEXT," + SENDTIME + " TEXT," + CONTENT + " TEXT,"
                    + PROGRESS + " TEXT," + ISCOME + " TEXT," + LOGTYPE
                    + " TEXT," + ISREAD + " TEXT," + ISSEND + " TEXT," + MEMO
                    + " TEXT)";
            db.execSQL(sqlString);
            ContentValues values = new ContentValues();
            values.put(ISREAD, 3);
            db.update(missionTable, values, LOGID + " =?", new String[]
            { contextId });
            db.setTransactionSuccessful();
        }
        catch (Throwable sqlException)
        {
            CAMLog.v(TAG, sqlException.toString());
        }
        finally
        {
            db.endTransaction();
        }

    }

    /**
     * 是否有此条消息
     * 
     * @param entity
     * @return
     */
    public synchronized boolean isExist(Missionlog entity)
    {
        // Checks whether a row with the bean's log id exists in the table of the bean's mission.
        // The table is created first if missing, so the check never fails for lack of a table. Any
        // error inside the transaction leaves the result false.
        boolean isExist = false;
        // A writable handle is used even though this only reads, because the CREATE TABLE
        // statement below may have to write.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try
        {
            String missionTable = MISSIONLOG_TB + "_" + entity.getMissionid();
            String sqlString = "CREATE table IF NOT EXISTS " + missionTable
                    + " (" + LOGID + " TEXT unique PRIMARY KEY," + SENDERID
                    + " TEXT," + SENDTIME + " TEXT," + CONTENT + " TEXT,"
                    + PROGRESS + " TEXT," + ISCOME + " TEXT," + LOGTYPE
                    + " TEXT," + ISREAD + " TEXT," + ISSEND + " TEXT," + MEMO
                    + " TEXT)";
            db.execSQL(sqlString);
            
            // Fetches only the LOGID column; since it is the primary key the cursor holds zero or
            // one row.
            Cursor cursor = db.query(missionTable, new String[]
                    { LOGID }, LOGID + " =?", new String[]
                    { entity.getLogid() }, null, null, null);
            if (cursor.getCount() > 0)
            {
                isExist = true;
            }
            // Closed inside the try only, so the cursor stays open if getCount throws.
            cursor.close();
            db.setTransactionSuccessful();
        }
        catch (Throwable sqlException)
        {
            CAMLog.v(TAG, sqlException.toString());
        }
        finally
        {
            db.endTransaction();
        }
        return isExist;
    }

    /**
     * Returns one page of a mission's logs in oldest-to-newest order. The query takes up to
     * PAGER_LIMIT rows starting offset rows back from the newest, and the result is reversed at
     * the end. Rows whose sender has no staff name are skipped, so a page can hold fewer than
     * PAGER_LIMIT entries even when more rows exist. For example, with 45 rows and offset 20, rows
     * 21 to 40 counting from the newest are read, then returned oldest first.
     */
    public synchronized ArrayList<Missionlog> getMsg(String missionId,
            int offset)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Missionlog> result = new ArrayList<Missionlog>();
        db.beginTransaction();
        try
        {
            String missionTable = MISSIONLOG_TB + "_" + missionId;
            String sqlString = "CREATE table IF NOT EXISTS " + missionTable
                    + " (" + LOGID + " TEXT unique PRIMARY KEY," + SENDERID
                    + " TEXT," + SENDTIME + " TEXT," + CONTENT + " TEXT,"
                    + PROGRESS + " TEXT," + ISCOME + " TEXT," + LOGTYPE
                    + " TEXT," + ISREAD + " TEXT," + ISSEND + " TEXT," + MEMO
                    + " TEXT)";
            db.execSQL(sqlString);
            
            sqlString = "SELECT " + LOGID + ","
                + SENDERID + "," + SENDTIME + "," + CONTENT + "," + PROGRESS
                + "," + ISCOME + "," + LOGTYPE + "," + ISREAD + "," + ISSEND
                + "," + MEMO + " from " + missionTable + " ORDER BY " + SENDTIME
                + " DESC LIMIT " + offset + "," + PAGER_LIMIT;
            Cursor cursor = db.rawQuery(sqlString, null);
            while (cursor.moveToNext())
            {
                Missionlog entity = new Missionlog();
                entity.setLogid(cursor.getString(cursor.getColumnIndex(LOGID)));
                entity.setMissionid(missionId);
                String senderId = cursor.getString(cursor
                        .getColumnIndex(SENDERID));
                entity.setSenderId(senderId);
                // Looks the sender up in the staff data of this helper's tenant; an empty result
                // drops the row below, so callers never see logs from senders the lookup no longer
                // knows.
                entity.setSenderName(GetUserUtil.getStaffName(tenant, senderId));
                // 如果已经无此人，过滤
                if (StringUtil.isEmpty(entity.getSenderName())){
                    // Skipping happens before the rest of the bean is filled, so filtered rows
                    // cost only the name lookup.
                    continue;
                }
                entity.setSendTime(cursor.getLong(cursor.getColumnIndex(SENDTIME)));
                entity.setContent(cursor.getString(cursor
                        .getColumnIndex(CONTENT)));
                entity.setProgress(cursor.getDouble(cursor
                        .getColumnIndex(PROGRESS)));
                entity.setIsCome(cursor.getInt(cursor.getColumnIndex(ISCOME)));
                entity.setIsRead(cursor.getInt(cursor.getColumnIndex(ISREAD)));
                entity.setIsSend(cursor.getInt(cursor.getColumnIndex(ISSEND)));
                entity.setType(cursor.getInt(cursor.getColumnIndex(LOGTYPE)));
                // Picture info is parsed from the memo text with the mission id; this page read
                // does not merge failed uploads as getLogByPage does.
                entity.setPics(ParseUtil.getPicInfoList(cursor
                        .getString(cursor.getColumnIndex(MEMO)), missionId));
                entity.setMemo(cursor.getString(cursor.getColumnIndex(MEMO)));
                result.add(entity);
            }
            cursor.close();
            // The query sorts newest first so that LIMIT picks the most recent rows; the reversal
            // then gives the caller oldest-first order within the page.
            Collections.reverse(result);
            db.setTransactionSuccessful();
        }
        catch (Throwable sqlException)
        {
            CAMLog.v(TAG, sqlException.toString());
        }
        finally
        {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Returns all of a mission's logs, newest first and not reversed, with the same skip of
     * senders that have no staff name as the paged getMsg. An empty or new table gives an empty
     * list.
     */
    public synchronized ArrayList<Missionlog> getMsg(String missionId)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Missionlog> result = new ArrayList<Missionlog>();
        db.beginTransaction();
        try
        {
            String missionTable = MISSIONLOG_TB + "_" + missionId;
            String sqlString = "CREATE table IF NOT EXISTS " + missionTable
                    + " (" + LOGID + " TEXT unique PRIMARY KEY," + SENDERID
                    + " TEXT," + SENDTIME + " TEXT," + CONTENT + " TEXT,"
                    + PROGRESS + " TEXT," + ISCOME + " TEXT," + LOGTYPE
                    + " TEXT," + ISREAD + " TEXT," + ISSEND + " TEXT," + MEMO
                    + " TEXT)";
            db.execSQL(sqlString);
            String selectLog = "SELECT " + LOGID + "," + SENDERID + ","
                    + SENDTIME + "," + CONTENT + "," + PROGRESS + "," + ISCOME
                    + "," + LOGTYPE + "," + ISREAD + "," + ISSEND + "," + MEMO
                    + " from " + missionTable + " ORDER BY " + SENDTIME
                    + " DESC";
            Cursor cursor = db.rawQuery(selectLog, null);
            while (cursor.moveToNext())
            {
                Missionlog entity = new Missionlog();
                entity.setLogid(cursor.getString(cursor.getColumnIndex(LOGID)));
                entity.setMissionid(missionId);
                String senderId = cursor.getString(cursor
                        .getColumnIndex(SENDERID));
                entity.setSenderId(senderId);
                entity.setSenderName(GetUserUtil.getStaffName(tenant, senderId));
                // 如果已经无此人，过滤
                if (StringUtil.isEmpty(entity.getSenderName())){
                    continue;
                }
                entity.setSendTime(cursor.getLong(cursor
                        .getColumnIndex(SENDTIME)));
                entity.setContent(cursor.getString(cursor
                        .getColumnIndex(CONTENT)));
                entity.setProgress(cursor.getDouble(cursor
                        .getColumnIndex(PROGRESS)));
                entity.setIsCome(cursor.getInt(cursor.getColumnIndex(ISCOME)));
                entity.setIsRead(cursor.getInt(cursor.getColumnIndex(ISREAD)));
                entity.setIsSend(cursor.getInt(cursor.getColumnIndex(ISSEND)));
                entity.setType(cursor.getInt(cursor.getColumnIndex(LOGTYPE)));
                // The memo is read once and used both for the picture list and for the raw memo
                // field on the bean.
                String memo = cursor.getString(cursor.getColumnIndex(MEMO));
                entity.setPics(ParseUtil.getPicInfoList(memo, missionId));
                entity.setMemo(memo);
                result.add(entity);
            }
            cursor.close();
            db.setTransactionSuccessful();
        }
        catch (Throwable sqlException)
        {
            CAMLog.v(TAG, sqlException.toString());
        }
        finally
        {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Collects picture info from the mission's logs of type 2, oldest first by SENDTIME, with one
     * PicInfo per log row. No sender-name filtering is applied here. Any error inside the
     * transaction ends the scan and returns what was collected so far, since the list is built
     * before the failure.
     */
    public synchronized ArrayList<PicInfo> getPicInfos(String missionId)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<PicInfo> result = new ArrayList<PicInfo>();
        db.beginTransaction();
        try
        {
            String missionTable = MISSIONLOG_TB + "_" + missionId;
            String sqlString = "CREATE table IF NOT EXISTS " + missionTable
                    + " (" + LOGID + " TEXT unique PRIMARY KEY," + SENDERID
                    + " TEXT," + SENDTIME + " TEXT," + CONTENT + " TEXT,"
                    + PROGRESS + " TEXT," + ISCOME + " TEXT," + LOGTYPE
                    + " TEXT," + ISREAD + " TEXT," + ISSEND + " TEXT," + MEMO
                    + " TEXT)";
            db.execSQL(sqlString);
            // 只取图片类型（logtype 为 2）的日志
            String selectLog = "SELECT " + SENDERID + "," + CONTENT + ","
                    + ISCOME + " from " + missionTable + " WHERE " + LOGTYPE
                    + " =" + 2 + " ORDER BY "
                    + SENDTIME + "";
            Cursor cursor = db.rawQuery(selectLog, null);
            while (cursor.moveToNext())
            {
                PicInfo info;
                // For incoming rows (ISCOME 1) the picture's owner is the row's sender; for every
                // other ISCOME value the current user's id from CAMApp is passed instead, so the
                // user's own pictures are attributed to the user.
                if (cursor.getInt(cursor.getColumnIndex(ISCOME)) == 1){
                    info = JSONParseHelper.parsePicInfoFromArrayString(
                            cursor.getString(cursor.getColumnIndex(CONTENT)),
                            cursor.getString(cursor.getColumnIndex(SENDERID)));
                }else{
                    info = JSONParseHelper
                            .parsePicInfoFromArrayString(
                                    cursor.getString(cursor
                                            .getColumnIndex(CONTENT)), CAMApp
                                            .getInstance().getSelfId());
                }
                // The parse result is added as returned, with no null check.
                result.add(info);
            }
            cursor.close();
            db.setTransactionSuccessful();
        }
        catch (Throwable sqlException)
        {
            CAMLog.v(TAG, sqlException.toString());
        }
        finally
        {
            db.endTransaction();
        }
        return result;
    }

    /**
     * 获取某一日志信息
     * 
     * @param missionId
     * @param logId
     * @return
     */
    public synchronized Missionlog getLog(String missionId, String logId)
    {
        // Loads one log by id, or returns null when the row does not exist or reading it fails.
        // Pictures are the memo's list merged with any failed uploads recorded for the same log
        // id.
        Missionlog result = null;
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        try
        {
            String missionTable = MISSIONLOG_TB + "_" + missionId;
            String sqlString = "CREATE table IF NOT EXISTS " + missionTable
                    + " (" + LOGID + " TEXT unique PRIMARY KEY," + SENDERID
                    + " TEXT," + SENDTIME + " TEXT," + CONTENT + " TEXT,"
                    + PROGRESS + " TEXT," + ISCOME + " TEXT," + LOGTYPE
                    + " TEXT," + ISREAD + " TEXT," + ISSEND + " TEXT," + MEMO
                    + " TEXT)";
            db.execSQL(sqlString);
            // LOGID is the primary key, so the loop below runs at most once and result ends as
            // that row or stays null.
            Cursor cursor = db.query(missionTable, allColumns, LOGID + " =?",
                    new String[]
                    { logId }, null, null, null);
            while (cursor.moveToNext())
            {
                Missionlog temp = new Missionlog();
                // result is assigned before the fields are filled, so if a later getter throws,
                // the caller still receives this partially filled bean.
                result = temp;
                String logID = cursor.getString(cursor.getColumnIndex(LOGID));
                temp.setLogid(logID);
                temp.setMissionid(missionId);
                String senderId = cursor.getString(cursor
                        .getColumnIndex(SENDERID));
                temp.setSenderId(senderId);
                // Unlike the list reads, no row is dropped when the sender name comes back empty;
                // the bean is returned with whatever name the lookup gave.
                temp.setSenderName(GetUserUtil.getStaffName(tenant, senderId));
                temp.setSendTime(cursor.getLong(cursor.getColumnIndex(SENDTIME)));
                temp.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
                temp
                        .setProgress(cursor.getDouble(cursor
                                .getColumnIndex(PROGRESS)));
                temp.setIsCome(cursor.getInt(cursor.getColumnIndex(ISCOME)));
                temp.setIsRead(cursor.getInt(cursor.getColumnIndex(ISREAD)));
                temp.setIsSend(cursor.getInt(cursor.getColumnIndex(ISSEND)));
                temp.setType(cursor.getInt(cursor.getColumnIndex(LOGTYPE)));
                String memo = cursor.getString(cursor.getColumnIndex(MEMO));
                ArrayList<PicInfo> logPics = ParseUtil
                        .getPicInfoList(memo, missionId);
                // Failed-upload records are looked up by the logId argument; it equals the row's
                // LOGID here because the query matched on it.
                ArrayList<PicInfo> failPics = getFailPicInfos(logId);
                // The merged list replaces the plain memo list, so the bean shows both uploaded
                // and failed pictures.
                ArrayList<PicInfo> picInfos = ParseUtil.newMergeSucAndFailPics(
                        logPics, failPics);
                temp.setPics(picInfos);
                temp.setMemo(memo);
            }
            cursor.close();
            db.setTransactionSuccessful();
        }
        catch (Throwable sqlException)
        {
            CAMLog.v(TAG, sqlException.toString());
        }
        finally
        {
            db.endTransaction();
        }
        return result;
    }

    /**
     * 成员上次填写报告的进度
     * 
     * @param missionId
     * @param senderId
     * @return
     */
    public synchronized double getStaffLastPro(String missionId, String senderId)
    {
        // Opened before the argument check, so even the early return below opens the database.
        SQLiteDatabase db = this.getReadableDatabase();
        double pro = 0;
        if (StringUtil.isEmpty(missionId) || StringUtil.isEmpty(senderId))
        {
            // An empty missionId or senderId returns 0 without creating a table.
            return pro;
        }
        db.beginTransaction();
        try
        {
            String missionTable = MISSIONLOG_TB + "_" + missionId;
            String sqlString = "CREATE table IF NOT EXISTS " + missionTable
                    + " (" + LOGID + " TEXT unique PRIMARY KEY," + SENDERID
                    + " TEXT," + SENDTIME + " TEXT," + CONTENT + " TEXT,"
                    + PROGRESS + " TEXT," + ISCOME + " TEXT," + LOGTYPE
                    + " TEXT," + ISREAD + " TEXT," + ISSEND + " TEXT," + MEMO
                    + " TEXT)";
            db.execSQL(sqlString);
            // "LIMIT 0,1" keeps only the newest row of this sender, so the loop reads at most one
            // progress value; a sender with no rows leaves the result at 0.
            String selectLog = "SELECT " + PROGRESS + " from " + missionTable
                    + " WHERE " + SENDERID + " =?" + " ORDER BY " + SENDTIME
                    + " DESC LIMIT 0,1";
            Cursor cursor = db.rawQuery(selectLog, new String[]
            { senderId });
            while (cursor.moveToNext())
            {
                pro = cursor.getDouble(cursor.getColumnIndex(PROGRESS));
            }
            cursor.close();
            db.setTransactionSuccessful();
        }
        catch (Throwable sqlException)
        {
            CAMLog.v(TAG, sqlException.toString());
        }
        finally
        {
            db.endTransaction();
        }
        return pro;
    }

    /**
     * Returns the SENDTIME of the sender's newest log in the mission, or 0 when either argument is
     * empty, the sender has no rows, or the read fails.
     */
    public synchronized long getStaffLastSend(String missionId, String senderId)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        long time = 0;
        if (StringUtil.isEmpty(missionId) || StringUtil.isEmpty(senderId))
        {
            return time;
        }
        db.beginTransaction();
        try
        {
            String missionTable = MISSIONLOG_TB + "_" + missionId;
            String sqlString = "CREATE table IF NOT EXISTS " + missionTable
                    + " (" + LOGID + " TEXT unique PRIMARY KEY," + SENDERID
                    + " TEXT," + SENDTIME + " TEXT," + CONTENT + " TEXT,"
                    + PROGRESS + " TEXT," + ISCOME + " TEXT," + LOGTYPE
                    + " TEXT," + ISREAD + " TEXT," + ISSEND + " TEXT," + MEMO
                    + " TEXT)";
            db.execSQL(sqlString);
            // Same newest-row query as getStaffLastPro, selecting SENDTIME instead of PROGRESS.
            String selectLog = "SELECT " + SENDTIME + " from " + missionTable
                    + " WHERE " + SENDERID + " =?" + " ORDER BY " + SENDTIME
                    + " DESC LIMIT 0,1";
            Cursor cursor = db.rawQuery(selectLog, new String[]
            { senderId });
            while (cursor.moveToNext())
            {
                // getLong reads the stored value as a number; the column was declared TEXT, so the
                // value is converted by SQLite when the cursor reads it.
                time = cursor.getLong(cursor.getColumnIndex(SENDTIME));
            }
            cursor.close();
            db.setTransactionSuccessful();
        }
        catch (Throwable sqlException)
        {
            CAMLog.v(TAG, sqlException.toString());
        }
        finally
        {
            db.endTransaction();
        }
        return time;
    }

    /**
     * 新日志数量
     * 
     * @param missionId
     * @return
     */
    public synchronized int getNewCount(String missionId)
    {
        // Counts the mission's rows with ISREAD 0 and ISCOME 1, as set by the writes of this
        // class. Errors give 0 because count starts there.
        int count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        try
        {
            String missionTable = MISSIONLOG_TB + "_" + missionId;
            String sqlString = "CREATE table IF NOT EXISTS " + missionTable
                    + " (" + LOGID + " TEXT unique PRIMARY KEY," + SENDERID
                    + " TEXT," + SENDTIME + " TEXT," + CONTENT + " TEXT,"
                    + PROGRESS + " TEXT," + ISCOME + " TEXT," + LOGTYPE
                    + " TEXT," + ISREAD + " TEXT," + ISSEND + " TEXT," + MEMO
                    + " TEXT)";
            db.execSQL(sqlString);
            // Both values are bound as strings "0" and "1"; the columns have TEXT affinity, so
            // stored numbers 0 and 1 are held as text and compare equal to them.
            Cursor cursor = db.query(missionTable, new String[]
                    { ISREAD }, ISREAD + " =? and " + ISCOME + " =?",
                    new String[]
                    { String.valueOf(0), String.valueOf(1) }, null, null, null);
            // The count comes from the cursor's row total rather than from a COUNT query, so every
            // matching row is fetched to count it.
            count = cursor.getCount();
            cursor.close();
            db.setTransactionSuccessful();
        }
        catch (Throwable sqlException)
        {
            CAMLog.v(TAG, sqlException.toString());
        }
        finally
        {
            db.endTransaction();
        }
        return count;
    }

    /**
     * Returns how many logs in the mission were sent by mateId, read as the row count of a
     * LOGID-only query; 0 on error or when the sender has none.
     */
    public synchronized int getMateLogNumber(String missionId, String mateId)
    {
        int count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        ListData<Missionlog> data = new ListData<Missionlog>();
        db.beginTransaction();

        try
        {
            String missionTable = MISSIONLOG_TB + "_" + missionId;
            String sqlString = "CREATE table IF NOT EXISTS " + missionTable
                    + " (" + LOGID + " TEXT unique PRIMARY KEY," + SENDERID
                    + " TEXT," + SENDTIME + " TEXT," + CONTENT + " TEXT,"
                    + PROGRESS + " TEXT," + ISCOME + " TEXT," + LOGTYPE
                    + " TEXT," + ISREAD + " TEXT," + ISSEND + " TEXT," + MEMO
                    + " TEXT)";
            db.execSQL(sqlString);
            String sql = "SELECT " + LOGID + " FROM " + missionTable
                    + " WHERE " + SENDERID + " =?";
            Cursor cursor = db.rawQuery(sql, new String[]
            { mateId });
            if (cursor != null)
            {
                count = cursor.getCount();
                cursor.close();
            }
            db.setTransactionSuccessful();
        }
        catch (Throwable sqlException)
        {
            CAMLog.v(TAG, sqlException.toString());
        }
        finally
        {
            db.endTransaction();
        }
        return count;
    }

    /**
     * Same paging as getLogByPage but limited to one sender. The result's append flag tells the
     * caller whether more rows exist past this page. Unlike getMsg, rows are kept even when the
     * sender name lookup comes back empty, and the list stays newest first.
     */
    public synchronized ListData<Missionlog> getMateLogByPage(String missionId,
            int offset, String senderId)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        ListData<Missionlog> data = new ListData<Missionlog>();
        db.beginTransaction();
        try
        {
            String missionTable = MISSIONLOG_TB + "_" + missionId;
            String sqlString = "CREATE table IF NOT EXISTS " + missionTable
                    + " (" + LOGID + " TEXT unique PRIMARY KEY," + SENDERID
                    + " TEXT," + SENDTIME + " TEXT," + CONTENT + " TEXT,"
                    + PROGRESS + " TEXT," + ISCOME + " TEXT," + LOGTYPE
                    + " TEXT," + ISREAD + " TEXT," + ISSEND + " TEXT," + MEMO
                    + " TEXT)";
            db.execSQL(sqlString);

            // Same paging rule as getLogByPage, limited to one sender: offset is the number of
            // rows already shown, and PAGER_LIMIT + 1 rows are fetched to detect a further page.
            int pagerLimit = PAGER_LIMIT + 1;
            String sql = "SELECT " + LOGID + "," + SENDERID + "," + SENDTIME
                    + "," + CONTENT + "," + PROGRESS + "," + ISCOME + ","
                    + LOGTYPE + "," + ISREAD + "," + ISSEND + "," + MEMO
                    + " FROM " + missionTable + " WHERE " + SENDERID + " =?"
                    + " ORDER BY " + SENDTIME + " DESC LIMIT " + offset + ","
                    + String.valueOf(pagerLimit);
            Cursor cursor = db.rawQuery(sql, new String[]
            { senderId });
            int count = 0;
            if (cursor != null){
                // One row more than PAGER_LIMIT was asked for, so getting 21 rows with PAGER_LIMIT
                // 20 proves a further page exists and sets append true; 20 or fewer sets it false.
                if (cursor.getCount() > PAGER_LIMIT){
                    data.setAppend(true);
                }else{
                    data.setAppend(false);
                }
                while (cursor.moveToNext())
                {
                    // Stops before the extra detection row, so the returned list holds at most
                    // PAGER_LIMIT entries.
                    if (count >= PAGER_LIMIT)
                    {
                        break;
                    }
                    Missionlog entity = new Missionlog();
                    String logID = cursor.getString(cursor
                            .getColumnIndex(LOGID));
                    entity.setLogid(logID);
                    entity.setMissionid(missionId);
                    String senderID = cursor.getString(cursor
                            .getColumnIndex(SENDERID));
                    entity.setSenderId(senderID);
                    entity.setSenderName(GetUserUtil.getStaffName(tenant,
                            senderID));
                    entity.setSendTime(cursor.getLong(cursor
                            .getColumnIndex(SENDTIME)));
                    entity.setContent(cursor.getString(cursor
                            .getColumnIndex(CONTENT)));
                    entity.setProgress(cursor.getDouble(cursor
                            .getColumnIndex(PROGRESS)));
                    entity.setIsCome(cursor.getInt(cursor
                            .getColumnIndex(ISCOME)));
                    entity.setIsRead(cursor
                            .getInt(cursor.getColumnIndex(ISREAD)));
                    entity.setIsSend(cursor
                            .getInt(cursor.getColumnIndex(ISSEND)));
                    entity.setType(cursor.getInt(cursor.getColumnIndex(LOGTYPE)));
                    String memo = cursor.getString(cursor.getColumnIndex(MEMO));
                    // This call passes only the memo, while the other reads also pass the mission
                    // id to getPicInfoList.
                    ArrayList<PicInfo> logPics = ParseUtil
                            .getPicInfoList(memo);
                    // Failed uploads are looked up per row by that row's log id and merged with
                    // the memo pictures, as in getLog.
                    ArrayList<PicInfo> failPics = getFailPicInfos(logID);
                    ArrayList<PicInfo> picInfos = ParseUtil
                            .newMergeSucAndFailPics(logPics, failPics);
                    entity.setPics(picInfos);
                    entity.setMemo(memo);
                    data.add(entity);
                    count++;
                }
                cursor.close();
            }

            db.setTransactionSuccessful();
        }
        catch (Throwable sqlException)
        {
            CAMLog.v(TAG, sqlException.toString());
        }
        finally
        {
            db.endTransaction();
        }
        return data;
    }

    /**
     * 获取此条汇报的发出日期
     * 
     * @param missionId
     * @param senderId
     * @return
     */
    public synchronized long getMateSendTime(String missionId, String senderId)
    {
        // Returns the SENDTIME of the first row when the sender's logs are sorted ascending by
        // SENDTIME, i.e. the earliest; 0 when the sender has none or reading fails.
        long time = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        ListData<Missionlog> data = new ListData<Missionlog>();
        db.beginTransaction();
        try
        {
            String missionTable = MISSIONLOG_TB + "_" + missionId;
            String sqlString = "CREATE table IF NOT EXISTS " + missionTable
                    + " (" + LOGID + " TEXT unique PRIMARY KEY," + SENDERID
                    + " TEXT," + SENDTIME + " TEXT," + CONTENT + " TEXT,"
                    + PROGRESS + " TEXT," + ISCOME + " TEXT," + LOGTYPE
                    + " TEXT," + ISREAD + " TEXT," + ISSEND + " TEXT," + MEMO
                    + " TEXT)";
            db.execSQL(sqlString);
            // All ten columns are selected although only SENDTIME is read.
            String sql = "SELECT " + LOGID + "," + SENDERID + "," + SENDTIME
                    + "," + CONTENT + "," + PROGRESS + "," + ISCOME + ","
                    + LOGTYPE + "," + ISREAD + "," + ISSEND + "," + MEMO
                    + " FROM " + missionTable + " WHERE " + SENDERID + " =?"
                    + " ORDER BY " + SENDTIME;
            Cursor cursor = db.rawQuery(sql, new String[]
            { senderId });
            if (cursor != null)
            {
                // moveToNext only succeeds when there is at least one row; moveToFirst then
                // repositions on row 0 and the loop breaks, so exactly the first row is read or
                // none at all.
                while (cursor.moveToNext())
                {
                    if (cursor.moveToFirst())
                    {
                        time = cursor.getLong(cursor.getColumnIndex(SENDTIME));
                        break;
                    }
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
        }
        catch (Throwable sqlException)
        {
            CAMLog.v(TAG, sqlException.toString());
        }
        finally
        {
            db.endTransaction();
        }
        return time;
    }

    /**
     * 获取成员按发送时间排序后第一条汇报的进度
     * 
     * @param missionId
     * @param senderId
     * @return
     */
    public synchronized double getMateLastLogPro(String missionId,
            String senderId)
    {
        // Returns the PROGRESS of the sender's row that comes first in ascending SENDTIME order,
        // or 0.00 when there are none or reading fails. Like getMateSendTime, it has no
        // empty-argument check, so an empty missionId still creates and queries "missionlog_".
        double pro = 0.00;
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        try
        {
            String missionTable = MISSIONLOG_TB + "_" + missionId;
            String sqlString = "CREATE table IF NOT EXISTS " + missionTable
                    + " (" + LOGID + " TEXT unique PRIMARY KEY," + SENDERID
                    + " TEXT," + SENDTIME + " TEXT," + CONTENT + " TEXT,"
                    + PROGRESS + " TEXT," + ISCOME + " TEXT," + LOGTYPE
                    + " TEXT," + ISREAD + " TEXT," + ISSEND + " TEXT," + MEMO
                    + " TEXT)";
            db.execSQL(sqlString);
            String sql = "SELECT " + LOGID + "," + SENDERID + "," + SENDTIME
                    + "," + CONTENT + "," + PROGRESS + "," + ISCOME + ","
                    + LOGTYPE + "," + ISREAD + "," + ISSEND + "," + MEMO
                    + " FROM " + missionTable + " WHERE " + SENDERID + " =?"
                    + " ORDER BY " + SENDTIME;
            Cursor cursor = db.rawQuery(sql, new String[]
            { senderId });
            if (cursor != null)
            {
                // Same one-row pattern as getMateSendTime: the first successful moveToNext is
                // followed by moveToFirst and a single read, then the loop breaks.
                while (cursor.moveToNext())
                {
                    if (cursor.moveToFirst())
                    {
                        pro = cursor
                                .getDouble(cursor.getColumnIndex(PROGRESS));
                        break;
                    }
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
        }
        catch (Throwable sqlException)
        {
            // Unlike the other catch blocks, the message names the method so the log line can be
            // traced.
            CAMLog.v(TAG,"getMateLastLogPro e="+ sqlException.toString());
        }
        finally
        {
            db.endTransaction();
        }
        return pro;
    }

    /**
     * Page size shared by getMsg, getLogByPage and getMateLogByPage; the two ListData readers ask
     * SQL for one more row than this to decide the append flag.
     */
    public static final int PAGER_LIMIT = 20;

    /**
     * Returns one page of all senders' logs, newest first, for paging where the caller adds the
     * count already shown to offset. For example, offsets 0, 20 and 40 walk pages of 20, and the
     * page that returns 20 or fewer rows has append false. Pictures merge memo entries with failed
     * uploads for each log id, and sender names are looked up without filtering rows out.
     */
    public synchronized ListData<Missionlog> getLogByPage(String missionId,
            int offset)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        ListData<Missionlog> data = new ListData<Missionlog>();
        db.beginTransaction();
        try
        {
            String missionTable = MISSIONLOG_TB + "_" + missionId;
            String sqlString = "CREATE table IF NOT EXISTS " + missionTable
                    + " (" + LOGID + " TEXT unique PRIMARY KEY," + SENDERID
                    + " TEXT," + SENDTIME + " TEXT," + CONTENT + " TEXT,"
                    + PROGRESS + " TEXT," + ISCOME + " TEXT," + LOGTYPE
                    + " TEXT," + ISREAD + " TEXT," + ISSEND + " TEXT," + MEMO
                    + " TEXT)";
            db.execSQL(sqlString);

            // With PAGER_LIMIT 20 this is 21; the extra row only feeds the append test and is
            // never added to the result.
            int pagerLimit = PAGER_LIMIT + 1;
            // Each page asks for one row more than PAGER_LIMIT, starting at offset: the number of
            // rows the caller already shows, counted from the newest row (0 for the first page).
            String sql = "SELECT " + LOGID + "," + SENDERID + "," + SENDTIME
                    + "," + CONTENT + "," + PROGRESS + "," + ISCOME + ","
                    + LOGTYPE + "," + ISREAD + "," + ISSEND + "," + MEMO
                    + " FROM " + missionTable + " ORDER BY " + SENDTIME
                    + " DESC LIMIT " + offset
                    + "," + String.valueOf(pagerLimit);
            Cursor cursor = db.rawQuery(sql, null);
            int count = 0;
            if (cursor != null){
                // getCount is read before iterating, so the append decision uses the full fetched
                // count, including the row the loop will skip.
                if (cursor.getCount() > PAGER_LIMIT){
                    data.setAppend(true);
                }else{
                    data.setAppend(false);
                }
                while (cursor.moveToNext())
                {
                    // count counts beans added, which equals rows read because this loop skips
                    // none, so the loop stops exactly at PAGER_LIMIT.
                    if (count >= PAGER_LIMIT)
                    {
                        break;
                    }
                    Missionlog entity = new Missionlog();
                    String logID = cursor.getString(cursor
                            .getColumnIndex(LOGID));
                    entity.setLogid(logID);
                    entity.setMissionid(missionId);
                    String senderID = cursor.getString(cursor
                            .getColumnIndex(SENDERID));
                    entity.setSenderId(senderID);
                    entity.setSenderName(GetUserUtil.getStaffName(tenant,
                            senderID));
                    entity.setSendTime(cursor.getLong(cursor
                            .getColumnIndex(SENDTIME)));
                    entity.setContent(cursor.getString(cursor
                            .getColumnIndex(CONTENT)));
                    entity.setProgress(cursor.getDouble(cursor
                            .getColumnIndex(PROGRESS)));
                    entity.setIsCome(cursor.getInt(cursor
                            .getColumnIndex(ISCOME)));
                    entity.setIsRead(cursor
                            .getInt(cursor.getColumnIndex(ISREAD)));
                    entity.setIsSend(cursor
                            .getInt(cursor.getColumnIndex(ISSEND)));
                    entity.setType(cursor.getInt(cursor.getColumnIndex(LOGTYPE)));
                    String memo = cursor.getString(cursor.getColumnIndex(MEMO));
                    ArrayList<PicInfo> logPics = ParseUtil.getPicInfoList(memo,
                            missionId);
                    ArrayList<PicInfo> failPics = getFailPicInfos(logID);
                    ArrayList<PicInfo> picInfos = ParseUtil
                            .newMergeSucAndFailPics(logPics, failPics);
                    entity.setPics(picInfos);
                    entity.setMemo(memo);
                    // Logs every memo of the page at error level under "missiontag".
                    CAMLog.e("missiontag", "getLogByPage memo= " + memo);
                    data.add(entity);
                    count++;
                }
                cursor.close();
            }

            db.setTransactionSuccessful();
        }
        catch (Throwable sqlException)
        {
            CAMLog.v(TAG, sqlException.toString());
        }
        finally
        {
            db.endTransaction();
        }
        return data;
    }
    
    /** 获取最近两次的日志
     * @param missionId
     * @return
     */
    public synchronized ListData<Missionlog> getLast2Log(String missionId)
    {
        // Returns at most the two newest logs of the mission. It checks membership against the
        // staff map of the application's current tenant rather than this helper's tenant field. A
        // log whose sender is missing from that map still uses up one of the two slots, so the
        // list can hold zero, one or two entries.
        SQLiteDatabase db = this.getReadableDatabase();
        ListData<Missionlog> data = new ListData<Missionlog>();
        db.beginTransaction();
        try
        {
            String missionTable = MISSIONLOG_TB + "_" + missionId;
            String sqlString = "CREATE table IF NOT EXISTS " + missionTable
                    + " (" + LOGID + " TEXT unique PRIMARY KEY," + SENDERID
                    + " TEXT," + SENDTIME + " TEXT," + CONTENT + " TEXT,"
                    + PROGRESS + " TEXT," + ISCOME + " TEXT," + LOGTYPE
                    + " TEXT," + ISREAD + " TEXT," + ISSEND + " TEXT," + MEMO
                    + " TEXT)";
            db.execSQL(sqlString);
            // SQLiteLimit clause uses the "LIMIT offset,count" form with -1 as the first value and
            // 3 as the second; the loop below keeps no more than two of the rows returned, newest
            // first.
            String sql = "SELECT " + LOGID + "," + SENDERID + "," + SENDTIME
                    + "," + CONTENT + "," + PROGRESS + "," + ISCOME + ","
                    + LOGTYPE + "," + ISREAD + "," + ISSEND + "," + MEMO
                    + " FROM " + missionTable + " ORDER BY " + SENDTIME
                    + " DESC LIMIT -1," + String.valueOf(3);
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null){
                int count = 0;
                while (cursor.moveToNext())
                {
                    // The slot counter increases for every row read, not only for rows added; if
                    // the newest row's sender is not in the staff map, only the second row can be
                    // returned.
                    if (count >= 2)
                    {
                        break;
                    }
                    Missionlog entity = new Missionlog();
                    String logID = cursor.getString(cursor
                            .getColumnIndex(LOGID));
                    entity.setLogid(logID);
                    entity.setMissionid(missionId);
                    String senderID = cursor.getString(cursor
                            .getColumnIndex(SENDERID));
                    entity.setSenderId(senderID);
                    entity.setSenderName(GetUserUtil.getStaffName(tenant,
                            senderID));
                    entity.setSendTime(cursor.getLong(cursor
                            .getColumnIndex(SENDTIME)));
                    entity.setContent(cursor.getString(cursor
                            .getColumnIndex(CONTENT)));
                    entity.setProgress(cursor.getDouble(cursor
                            .getColumnIndex(PROGRESS)));
                    entity.setIsCome(cursor.getInt(cursor
                            .getColumnIndex(ISCOME)));
                    entity.setIsRead(cursor
                            .getInt(cursor.getColumnIndex(ISREAD)));
                    entity.setIsSend(cursor
                            .getInt(cursor.getColumnIndex(ISSEND)));
                    entity.setType(cursor.getInt(cursor.getColumnIndex(LOGTYPE)));
                    // Pictures are not parsed here; only the raw memo is set, so beans from this
                    // method have no picture list from the memo.
                    String memo = cursor.getString(cursor.getColumnIndex(MEMO));
                    entity.setMemo(memo);
                    CAMLog.e("missiontag", "getLast2Log memo= " + memo);
                    
                    //检查是否还是组织部成员
                    if(CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(),false)
                    		.containsKey(senderID)){
                    	data.add(entity);
                    }
                    count++;
                }
                cursor.close();
            }

            db.setTransactionSuccessful();
        }
        catch (Throwable sqlException)
        {
            CAMLog.v(TAG, sqlException.toString());
        }
        finally
        {
            db.endTransaction();
        }
        return data;
    }

    /**
     * Reads the saved failed-upload record for the application's current tenant, with 15 passed as
     * given, and returns the pictures listed in it for the given log id. It is called inside the
     * reading methods' transactions, and its tenant comes from CAMApp rather than from this
     * helper's tenant field.
     */
    private ArrayList<PicInfo> getFailPicInfos(String id)
    {
        CAMApp app = CAMApp.getInstance();
        JSONObject failPicInfo = FailUploadConfig.getFailUploadInfo(app,
                app.getTenant(), 15);
        ArrayList<PicInfo> failPics = FailUploadConfig.getFailPicInfoList(
                failPicInfo, id);
        return failPics;
    }

    /**
     * Removes every row of the mission's table but keeps the table. It does not create the table
     * first, so deleting a mission that was never touched makes execSQL fail; the error is logged
     * and rolled back.
     */
    public synchronized void delete(String missionId)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try
        {
            // The mission id is concatenated straight into the statement, so it must be a value
            // that forms a valid table name.
            String sql = "delete from " + MISSIONLOG_TB + "_" + missionId;
            db.execSQL(sql);
            db.setTransactionSuccessful();
        }
        catch (Throwable sqlException)
        {
            CAMLog.v(TAG, sqlException.toString());
        }
        finally
        {
            db.endTransaction();
        }
    }

    /** 清除任务列表中的未读数
     * @param missionId
     */
    public synchronized void clearNoReadCount(String missionId)
    {
        // Marks a mission's unread incoming logs as read in two updates inside one transaction, so
        // either both apply or neither does. Logs that are already read or were not incoming
        // (ISCOME other than 1) are left as they are.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try
        {
            String missionTable = MISSIONLOG_TB + "_" + missionId;
            String sqlString = "CREATE table IF NOT EXISTS " + missionTable
                    + " (" + LOGID + " TEXT unique PRIMARY KEY," + SENDERID
                    + " TEXT," + SENDTIME + " TEXT," + CONTENT + " TEXT,"
                    + PROGRESS + " TEXT," + ISCOME + " TEXT," + LOGTYPE
                    + " TEXT," + ISREAD + " TEXT," + ISSEND + " TEXT," + MEMO
                    + " TEXT)";
            db.execSQL(sqlString);
            
            //清除普通日志
            ContentValues values = new ContentValues();
            // Sets ISREAD to 1 for rows with ISREAD 0, ISCOME 1 and a LOGTYPE other than 3. For
            // example, an unread incoming row of type 2 becomes 1.
            values.put(ISREAD, 1);
            // Both updates filter on ISREAD 0, so a row changed by the first never matches the
            // second, and running the method twice changes nothing the second time.
            db.update(missionTable, values, ISREAD + " =? and " + ISCOME + " =?" + " and "
                    +LOGTYPE + " !=?",new String[] { String.valueOf(0), String.valueOf(1), String.valueOf(3) });

            //类型为 3 的日志将已读状态标为 2
            ContentValues values2 = new ContentValues();
            // Type 3 rows get read value 2 instead of 1, so a later reader can tell them apart
            // from other cleared logs.
            values2.put(ISREAD, 2);
            db.update(missionTable, values2, ISREAD + " =? and " + ISCOME + " =?" + " and "
                    +LOGTYPE + " =?",new String[] { String.valueOf(0), String.valueOf(1), String.valueOf(3) });
            
            // Committed only after both updates succeed; an error in the second rolls back the
            // first as well.
            db.setTransactionSuccessful();
        }
        catch (Throwable sqlException)
        {
            CAMLog.v(TAG, sqlException.toString());
        }
        finally
        {
            db.endTransaction();
        }
    }
}
