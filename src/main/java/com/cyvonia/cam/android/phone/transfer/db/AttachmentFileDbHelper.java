/*
 * Stores one row per transferred file, keyed by fileid, and maps those rows to FileBean objects
 * and back. Rows are written from FileBean lists or single beans, or from chat messages whose
 * content JSONParseHelper.parseFileBody turns into a FileBean. Reads return whole beans, lists
 * filtered by createtime, isyun or isrecent, or single columns looked up by fileid or filepath.
 * Most update methods change a few columns of the row whose fileid equals a given recid, and some
 * also move that row to a new fileid. Every column is TEXT, so numbers and flags are written as
 * text and turned back into int, long or boolean on reading, with 1 meaning true.
 */
package com.cyvonia.cam.android.phone.transfer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.ChatMsgBase;
import com.cyvonia.cam.android.communication.bean.FileProperty;
import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps file-transfer records in one SQLite table, in a database file chosen by the name passed
 * in. Every public accessor is synchronized on this helper. Each
 * wraps its work in a transaction, logs any Throwable through CAMLog and returns a default value
 * instead of throwing.
 */
public class AttachmentFileDbHelper extends SQLiteOpenHelper {

    /**
     * Log tag for every Throwable caught in this helper; only the exception's toString is logged,
     * so stack traces are not kept.
     */
    public static final String TAG = "respone attchment";
    /**
     * Schema version handed to SQLiteOpenHelper; it stays 1 throughout this class.
     */
    private static final int DBVERSION = 1;
    /**
     * The only table onCreate makes, used by every query, update and delete below.
     */
    public static final String FILE_INFO_TB = "attchment";

    /**
     * Appended to the caller's name to form the database file name, so each distinct name gets its
     * own file and its own table.
     */
    public static final String DB_SUFFIX = "attchment.db";

    /**
     * Builds the file name by plain concatenation: name "abc" gives "abcattchment.db", and a null
     * name gives "nullattchment.db". A null paramFactory means SQLiteOpenHelper uses its default
     * cursor factory.
     */
    public AttachmentFileDbHelper(Context paramContext,
            SQLiteDatabase.CursorFactory paramFactory,
            String name) {
        super(paramContext, name + DB_SUFFIX, paramFactory, DBVERSION);
    }

    public AttachmentFileDbHelper(
            Context paramContext, String name) {
        // Delegates with a null cursor factory.
        this(paramContext, null, name);
    }

    @Override
    public void onCreate(SQLiteDatabase paramSQLiteDatabase) {
        // Runs when SQLiteOpenHelper opens a file that has no schema yet. Every column has TEXT
        // affinity, so ints and longs put through ContentValues are stored as their decimal text
        // and read back with getInt or getLong. fileid is the primary key, and the replace calls
        // use it as their conflict key, so a second row with the same fileid takes the place of
        // the first.
        paramSQLiteDatabase
                .execSQL("CREATE table IF NOT EXISTS "
                        + FILE_INFO_TB
                        + " (fileid TEXT unique PRIMARY KEY, ossid TEXT, state TEXT, filename TEXT, orifilename TEXT, spell TEXT,"
                        + " filepath TEXT, filesize TEXT, fileparent TEXT, isfolder TEXT, share TEXT, createtime TEXT,"
                        + " description TEXT, threadid TEXT, type TEXT, chatmessage TEXT, tarfolderid TEXT, isyun TEXT, isrecent TEXT, extend TEXT)");
    }

    /**
     * Because DBVERSION never changes from 1, SQLiteOpenHelper finds no version difference and
     * never calls this for a database this helper created.
     */
    @Override
    public void onUpgrade(SQLiteDatabase paramSQLiteDatabase,
            int paramInt1,
            int paramInt2) {
    }

    /**
     * Projection for whole-bean reads. Its order differs from the table's, with isrecent before
     * isyun, which has no effect on results because every read looks columns up by name with
     * getColumnIndex.
     */
    private final String[] allColumns = { "fileid", "ossid", "state",
            "filename", "orifilename", "spell", "filepath", "filesize",
            "fileparent", "isfolder", "share", "createtime", "description",
            "threadid", "type", "chatmessage", "tarfolderid", "isrecent",
            "isyun", "extend" };

    // Returns null when no row matches; on error the partly filled bean is returned.
    public synchronized FileBean getFileById(String fileId) {
        // Created before the query so the catch block has an object to return; fields not yet set
        // when an error strikes keep whatever a new FileBean holds.
        FileBean fileItem = new FileBean();
        SQLiteDatabase database = getReadableDatabase();
        // beginTransaction opens an exclusive transaction even for this read, so other connections
        // wait until the finally block calls endTransaction.
        database.beginTransaction();
        try {
            Cursor cursor = database.query(FILE_INFO_TB, allColumns,
                    "fileid =?", new String[] { fileId }, null, null, null);
            // fileid is the primary key, so at most one row can match and only that row is read.
            if (cursor.moveToFirst()) {
                fileItem.setId(cursor.getString(cursor
                        .getColumnIndex("fileid")));
                fileItem.setOssid(cursor.getString(cursor
                        .getColumnIndex("ossid")));
                // state is stored as text; getInt parses it back, so a stored "2" gives 2.
                fileItem.setStatus(cursor.getInt(cursor
                        .getColumnIndex("state")));
                fileItem.setName(cursor.getString(cursor
                        .getColumnIndex("filename")));
                fileItem.setOriName(cursor.getString(cursor
                        .getColumnIndex("orifilename")));
                fileItem.setPhonetic(cursor.getString(cursor
                        .getColumnIndex("spell")));
                fileItem.setPath(cursor.getString(cursor
                        .getColumnIndex("filepath")));
                fileItem.setSize(cursor.getLong(cursor
                        .getColumnIndex("filesize")));
                fileItem.setParent(cursor.getString(cursor
                        .getColumnIndex("fileparent")));
                // Flags are written as 1 or 0, and only a stored 1 reads as true; any other value
                // reads as false.
                fileItem.setDirectory(cursor.getInt(cursor
                        .getColumnIndex("isfolder")) == 1 ? true : false);
                fileItem.setShared(cursor.getInt(cursor
                        .getColumnIndex("share")) == 1 ? true : false);
                fileItem.setDate(cursor.getLong(cursor
                        .getColumnIndex("createtime")));
                fileItem.setDescription(cursor.getString(cursor
                        .getColumnIndex("description")));
                fileItem.setRunnableId(cursor.getString(cursor
                        .getColumnIndex("threadid")));
                fileItem.setType(cursor.getInt(cursor
                        .getColumnIndex("type")));
                fileItem.setChatMessage(cursor.getString(cursor
                        .getColumnIndex("chatmessage")));
                fileItem.setTarFolderId(cursor.getString(cursor
                        .getColumnIndex("tarfolderid")));
                fileItem.setYun(cursor.getInt(
                        cursor.getColumnIndex("isyun")) == 1 ? true : false);
                fileItem.setRecent(cursor.getInt(cursor
                        .getColumnIndex("isrecent")) == 1 ? true : false);
                fileItem.setExtend(cursor.getString(cursor
                        .getColumnIndex("extend")));
                cursor.close();
            } else {
                // The finally block still runs after this return. setTransactionSuccessful is
                // skipped, so the transaction ends as a rollback, which undoes nothing because
                // only a read took place.
                return null;
            }
            database.setTransactionSuccessful();
            return fileItem;
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
            return fileItem;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns every row whose createtime text equals the given value, each mapped to a full
     * FileBean. The list is empty when nothing matches; if an error strikes part way, the beans
     * read before it are still returned.
     */
    public synchronized ArrayList<FileBean> getFileByCreate(long createtime) {

        SQLiteDatabase database = getReadableDatabase();
        ArrayList<FileBean> list = new ArrayList<FileBean>();
        database.beginTransaction();
        try {
            // createtime + "" turns the long into decimal text, so 1234 becomes "1234". That
            // matches what replaceFile stored in the TEXT column, so the comparison is exact text
            // equality.
            Cursor cursor = database.query(FILE_INFO_TB, allColumns,
                    "createtime =?", new String[] { createtime + "" }, null,
                    null, null);
            // There is no ORDER BY, so the beans come back in whatever order SQLite yields them.
            while (cursor.moveToNext()) {
                FileBean item = new FileBean();
                item.setId(cursor.getString(cursor.getColumnIndex("fileid")));
                item.setOssid(cursor.getString(cursor.getColumnIndex("ossid")));
                item.setStatus(cursor.getInt(cursor.getColumnIndex("state")));
                item.setName(cursor.getString(cursor.getColumnIndex("filename")));
                item.setOriName(cursor.getString(cursor
                        .getColumnIndex("orifilename")));
                item.setPhonetic(cursor.getString(cursor.getColumnIndex("spell")));
                item.setPath(cursor.getString(cursor.getColumnIndex("filepath")));
                item.setSize(cursor.getLong(cursor.getColumnIndex("filesize")));
                item.setParent(cursor.getString(cursor
                        .getColumnIndex("fileparent")));
                item.setDirectory(cursor.getInt(cursor.getColumnIndex("isfolder")) == 1 ? true
                        : false);
                item.setShared(cursor.getInt(cursor.getColumnIndex("share")) == 1 ? true
                        : false);
                item.setDate(cursor.getLong(cursor.getColumnIndex("createtime")));
                item.setDescription(cursor.getString(cursor
                        .getColumnIndex("description")));
                item.setRunnableId(cursor.getString(cursor
                        .getColumnIndex("threadid")));
                item.setType(cursor.getInt(cursor.getColumnIndex("type")));
                item.setChatMessage(cursor.getString(cursor
                        .getColumnIndex("chatmessage")));
                item.setTarFolderId(cursor.getString(cursor
                        .getColumnIndex("tarfolderid")));
                item.setYun(cursor
                        .getInt(cursor.getColumnIndex("isyun")) == 1 ? true
                                : false);
                item.setRecent(cursor.getInt(cursor
                        .getColumnIndex("isrecent")) == 1 ? true
                                : false);
                item.setExtend(cursor.getString(cursor
                        .getColumnIndex("extend")));
                list.add(item);
            }
            cursor.close();
            // Commits the read-only transaction; with nothing written, commit and rollback leave
            // the table the same.
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
        return list;
    }

    /**
     * Returns the state of the row with this fileid, or -1 when no row matches or the query fails,
     * so callers cannot tell a missing row from an error.
     */
    public synchronized int getStatusByRecid(String recid) {
        int status = -1;
        SQLiteDatabase database = getReadableDatabase();
        database.beginTransaction();
        try {
            Cursor cursor = database.query(FILE_INFO_TB, new String[] {
                    "fileid", "state" }, "fileid =?", new String[] { recid },
                    null, null, null);
            if (cursor.moveToFirst()) {
                // The state column is stored as text and parsed by getInt.
                status = cursor.getInt(cursor.getColumnIndex("state"));
            }
            cursor.close();
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
        return status;
    }

    /**
     * Returns true only when the share column holds 1. A missing row, any other value, or a failed
     * query gives false.
     */
    public synchronized boolean getSharedByRecid(String recid) {
        boolean shared = false;
        SQLiteDatabase database = getReadableDatabase();
        database.beginTransaction();
        try {
            Cursor cursor = database.query(FILE_INFO_TB, new String[] {
                    "fileid", "share" }, "fileid =?", new String[] { recid },
                    null, null, null);
            if (cursor.moveToFirst()) {
                int i = cursor.getInt(cursor.getColumnIndex("share"));
                if (i == 1) {
                    shared = true;
                }
            }
            cursor.close();
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
        return shared;
    }

    /**
     * Looks the row up by filepath instead of fileid. filepath is not unique, so when several rows
     * share a path, the state of the first row SQLite returns is used, and no ORDER BY fixes which
     * row that is. Returns -1 when nothing matches or on error.
     */
    public synchronized int getStatusByFilePath(String path) {
        int status = -1;
        SQLiteDatabase database = getReadableDatabase();
        database.beginTransaction();
        try {
            Cursor cursor = database.query(FILE_INFO_TB, new String[] {
                    "filepath", "state" }, "filepath =?", new String[] { path },
                    null, null, null);
            if (cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex("state"));
            }
            cursor.close();
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
        return status;
    }

    /**
     * Same lookup pattern as getSharedByRecid, reading isrecent instead: true only for a stored 1.
     */
    public synchronized boolean getRecentByRecid(String recid) {
        boolean isrecent = false;
        SQLiteDatabase database = getReadableDatabase();
        database.beginTransaction();
        try {
            Cursor cursor = database.query(FILE_INFO_TB, new String[] {
                    "fileid", "isrecent" }, "fileid =?", new String[] { recid },
                    null, null, null);
            if (cursor.moveToFirst()) {
                int i = cursor.getInt(cursor.getColumnIndex("isrecent"));
                if (i == 1) {
                    isrecent = true;
                }
            }
            cursor.close();
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
        return isrecent;
    }

    /**
     * Starts at "", so a missing row or a failed query returns an empty string rather than null.
     */
    public synchronized String getDescriptionByRecid(String recid) {
        String description = "";
        SQLiteDatabase database = getReadableDatabase();
        database.beginTransaction();
        try {
            Cursor cursor = database.query(FILE_INFO_TB, new String[] {
                    "fileid", "description" }, "fileid =?", new String[] { recid },
                    null, null, null);
            if (cursor.moveToFirst()) {
                description = cursor
                        .getString(cursor.getColumnIndex("description"));
            }
            cursor.close();
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
        return description;
    }

    /**
     * state defaults to -1 and the flag to false when no row matches or the query fails. A
     * FileProperty is built in every case, so the result is never null.
     */
    public synchronized FileProperty getFilePropertyByRecid(String recid) {
        FileProperty property = null;
        int status = -1;
        boolean shared = false;
        SQLiteDatabase database = getReadableDatabase();
        database.beginTransaction();
        try {
            Cursor cursor = database.query(FILE_INFO_TB, new String[] {
                    "state", "isrecent" }, "fileid =?", new String[] { recid },
                    null, null, null);
            if (cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex("state"));
                int i = cursor.getInt(cursor.getColumnIndex("isrecent"));
                if (i == 1) {
                    shared = true;
                }
            }
            cursor.close();
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
        property = new FileProperty(status, shared);
        return property;
    }

    /**
     * Returns "" for a missing row, for an error, and for a row whose path updateFilePath has
     * blanked, so these cases look the same to a caller.
     */
    public synchronized String getFilepath(String recid) {
        String filepath = "";
        SQLiteDatabase database = getReadableDatabase();
        database.beginTransaction();
        try {
            Cursor cursor = database.query(FILE_INFO_TB, new String[] {
                    "filepath" }, "fileid =?", new String[] { recid },
                    null, null, null);
            if (cursor.moveToFirst()) {
                filepath = cursor
                        .getString(cursor.getColumnIndex("filepath"));
            }
            cursor.close();
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
        return filepath;
    }

    /**
     * Returns "" for a missing row, for an error, and after updateFileOriName has blanked the
     * name.
     */
    public synchronized String getOriName(String recid) {
        String oriname = "";
        SQLiteDatabase database = getReadableDatabase();
        database.beginTransaction();
        try {
            Cursor cursor = database.query(FILE_INFO_TB, new String[] {
                    "orifilename" }, "fileid =?", new String[] { recid },
                    null, null, null);
            if (cursor.moveToFirst()) {
                oriname = cursor
                        .getString(cursor.getColumnIndex("orifilename"));
            }
            cursor.close();
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
        return oriname;
    }

    /**
     * Writes each bean with replace: an id that matches an existing fileid overwrites every column
     * of that row, and a new id adds a row. replace reports SQL errors by returning -1 instead of
     * throwing, so such a bean is skipped while the others still commit. An exception, such as one
     * from a null element, skips setTransactionSuccessful and drops the whole batch. A null list
     * returns at once; an empty list commits an empty transaction.
     */
    public synchronized void replaceFile(ArrayList<FileBean> list) {
        if (list == null) {
            return;
        }
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            for (FileBean item : list) {
                // A fresh ContentValues for each bean, so no value from the previous bean carries
                // over into this row.
                ContentValues values = new ContentValues();
                values.put("fileid", item.getId());
                values.put("ossid", item.getOssid());
                values.put("state", item.getStatus());
                values.put("filename", item.getName());
                values.put("orifilename", item.getOriName());
                values.put("spell", item.getPhonetic());
                values.put("filepath", item.getPath());
                // Size and date are longs; the TEXT columns keep them as decimal text, which
                // getLong parses back.
                values.put("filesize", item.getSize());
                values.put("fileparent", item.getParent());
                values.put("isfolder", item.isDirectory() ? 1 : 0);
                values.put("share", item.isShared() ? 1 : 0);
                values.put("createtime", item.getDate());
                values.put("description", item.getDescription());
                values.put("threadid", item.getRunnableId());
                values.put("type", item.getType());
                values.put("chatmessage", item.getChatMessage());
                values.put("tarfolderid", item.getTarFolderId());
                values.put("isyun", item.isYun() ? 1 : 0);
                values.put("isrecent", item.isRecent() ? 1 : 0);
                values.put("extend", item.getExtend());
                // INSERT OR REPLACE keyed on fileid; the return value is ignored in this batch
                // form.
                database.replace(FILE_INFO_TB, null, values);
            }
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Parses each message's content into a FileBean and replaces its row. Null messages, messages
     * with empty content, and content that parses to null are skipped. Returns the value of the
     * last replace call, or -1 when nothing was written. A null list throws inside the try, where
     * the exception is logged, and the result is also -1.
     */
    public synchronized long replaceFileByMsg(List<ChatMessage> list) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        long id = -1;
        try {
            for (ChatMessage msg : list) {
                if (msg == null
                        || StringUtil.isEmpty(msg.getContent())) {
                    continue;
                }
                // parseFileBody can yield null, and the check below skips that message without
                // ending the loop.
                FileBean item = JSONParseHelper
                        .parseFileBody(msg.getContent());
                if (item != null) {
                    ContentValues values = new ContentValues();
                    values.put("fileid", item.getId());
                    values.put("ossid", item.getOssid());
                    values.put("state", item.getStatus());
                    values.put("filename", item.getName());
                    values.put("orifilename", item.getOriName());
                    values.put("spell", item.getPhonetic());
                    values.put("filepath", item.getPath());
                    values.put("filesize", item.getSize());
                    values.put("fileparent", item.getParent());
                    values.put("isfolder", item.isDirectory() ? 1 : 0);
                    values.put("share", item.isShared() ? 1 : 0);
                    values.put("createtime", item.getDate());
                    values.put("description", item.getDescription());
                    values.put("threadid", item.getRunnableId());
                    values.put("type", item.getType());
                    values.put("chatmessage", item.getChatMessage());
                    values.put("tarfolderid", item.getTarFolderId());
                    values.put("isyun", item.isYun() ? 1 : 0);
                    values.put("isrecent", item.isRecent() ? 1 : 0);
                    values.put("extend", item.getExtend());
                    // Overwritten for each stored message, so the caller sees only the last
                    // replace's row id, or -1 if that replace failed.
                    id = database.replace(FILE_INFO_TB, null, values);
                    // Logs the stored file's name, or an empty string when the name is empty.
                    CAMLog.v(TAG,
                            StringUtil.isEmpty(item.getName()) ? ""
                                    : item.getName());
                }
            }
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
        return id;
    }

    /**
     * Single-bean form of replaceFile. Returns the row id from replace, or -1 if replace fails or
     * an exception is caught, for example from a null item.
     */
    public synchronized long replaceFile(FileBean item) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        long id = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("fileid", item.getId());
            values.put("ossid", item.getOssid());
            values.put("state", item.getStatus());
            values.put("filename", item.getName());
            values.put("orifilename", item.getOriName());
            values.put("spell", item.getPhonetic());
            values.put("filepath", item.getPath());
            values.put("filesize", item.getSize());
            values.put("fileparent", item.getParent());
            values.put("isfolder", item.isDirectory() ? 1 : 0);
            values.put("share", item.isShared() ? 1 : 0);
            values.put("createtime", item.getDate());
            values.put("description", item.getDescription());
            values.put("threadid", item.getRunnableId());
            values.put("type", item.getType());
            values.put("chatmessage", item.getChatMessage());
            values.put("tarfolderid", item.getTarFolderId());
            values.put("isyun", item.isYun() ? 1 : 0);
            values.put("isrecent", item.isRecent() ? 1 : 0);
            values.put("extend", item.getExtend());
            id = database.replace(FILE_INFO_TB, null, values);
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
        return id;
    }

    /**
     * Single-message form of replaceFileByMsg, with one difference: isyun is always written as 0,
     * whatever the parsed bean says. A null message or empty content returns -1 before anything is
     * written, and the finally block still closes the open transaction.
     */
    public synchronized long replaceFileByMsg(ChatMessage msg) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        long id = -1;
        try {
            if (msg == null || StringUtil.isEmpty(msg.getContent())) {
                return id;
            }
            FileBean item = JSONParseHelper.parseFileBody(msg
                    .getContent());
            if (item != null) {
                ContentValues values = new ContentValues();
                values.put("fileid", item.getId());
                values.put("ossid", item.getOssid());
                values.put("state", item.getStatus());
                values.put("filename", item.getName());
                values.put("orifilename", item.getOriName());
                values.put("spell", item.getPhonetic());
                values.put("filepath", item.getPath());
                values.put("filesize", item.getSize());
                values.put("fileparent", item.getParent());
                values.put("isfolder", item.isDirectory() ? 1 : 0);
                values.put("share", item.isShared() ? 1 : 0);
                values.put("createtime", item.getDate());
                values.put("description", item.getDescription());
                values.put("threadid", item.getRunnableId());
                values.put("type", item.getType());
                values.put("chatmessage", item.getChatMessage());
                values.put("tarfolderid", item.getTarFolderId());
                // Forced to 0, so a row written here is left out of getYunFile until updateIsYun
                // or updateFile sets isyun to 1.
                values.put("isyun", 0);
                values.put("isrecent", item.isRecent() ? 1 : 0);
                values.put("extend", item.getExtend());
                id = database.replace(FILE_INFO_TB, null, values);
                // Marked successful only when a bean was parsed. When parsing yields null, the
                // transaction ends unmarked, which discards nothing because no write was made.
                database.setTransactionSuccessful();
                CAMLog.v(TAG,
                        StringUtil.isEmpty(item.getName()) ? "" : item
                                .getName());
            }
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
        return id;
    }

    /**
     * Rewrites several columns of the row whose fileid is recid, including fileid itself, which
     * moves the row to a new key. For example, recid "a" and fileid "b" leave a row keyed "b", and
     * later lookups by "a" find nothing. If "b" already belongs to another row, the primary-key
     * check throws; the exception is caught, the transaction rolls back and -1 is returned.
     * Otherwise the result is the number of rows updated, 0 or 1.
     */
    public synchronized long updateFile(String recid, String fileid,
            String name, String ossid, long createtime, int downState, boolean isyun) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        long id = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("fileid", fileid);
            values.put("filename", name);
            values.put("ossid", ossid);
            values.put("createtime", createtime);
            values.put("state", downState);
            values.put("isyun", isyun ? 1 : 0);
            id = database.update(FILE_INFO_TB, values, "fileid=?",
                    new String[] { recid });
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
        return id;
    }

    /**
     * Changes only state. Returns 1 when recid exists, 0 when it does not, or -1 after an error.
     */
    public synchronized long updateFileStatus(String recid, int downState) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        long id = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("state", downState);
            id = database.update(FILE_INFO_TB, values, "fileid=?",
                    new String[] { recid });
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
        return id;
    }

    /**
     * Same pattern as updateFileStatus, for the description column; a null description is written
     * as NULL.
     */
    public synchronized long updateFileDescription(String recid,
            String description) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        long id = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("description", description);
            id = database.update(FILE_INFO_TB, values, "fileid=?",
                    new String[] { recid });
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
        return id;
    }

    /**
     * Blanks filepath with "" rather than NULL. Afterwards getFilepath returns "" for this row,
     * and getStatusByFilePath("") can match it.
     */
    public synchronized long updateFilePath(String recid) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        long id = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("filepath", "");
            id = database.update(FILE_INFO_TB, values, "fileid=?",
                    new String[] { recid });
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
        return id;
    }

    /**
     * Blanks orifilename with "", which getOriName then returns just as it does for a missing row.
     */
    public synchronized long updateFileOriName(String recid) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        long id = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("orifilename", "");
            id = database.update(FILE_INFO_TB, values, "fileid=?",
                    new String[] { recid });
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
        return id;
    }

    /**
     * Writes the flag as integer 1 or 0, while updateIsRecent writes the strings "1" or "0". Under
     * TEXT affinity both are stored as the text "1" or "0", so reads and the isrecent filter in
     * getRecentFile treat them alike.
     */
    public synchronized long setRecFile(String recid,
            boolean isrecent) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        long id = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("isrecent", isrecent ? 1 : 0);
            id = database.update(FILE_INFO_TB, values, "fileid=?",
                    new String[] { recid });
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
        return id;
    }

    /**
     * String.valueOf gives "1" or "0". The TEXT column stores this the same way as an integer, so
     * the isyun filter in getYunFile, which compares against "1", matches it.
     */
    public synchronized long updateIsYun(String fileId, boolean isYun) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        long id = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("isyun", String.valueOf(isYun ? 1 : 0));
            id = database.update(FILE_INFO_TB, values, "fileid=?",
                    new String[] { fileId });
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
        return id;
    }

    /**
     * Same effect as setRecFile; the flag is passed as a string, which the TEXT column stores in
     * the same form.
     */
    public synchronized long updateIsRecent(String fileId,
            boolean isRecent) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        long id = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("isrecent", String.valueOf(isRecent ? 1 : 0));
            id = database.update(FILE_INFO_TB, values, "fileid=?",
                    new String[] { fileId });
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
        return id;
    }

    /**
     * Removes the row with this fileid. A null or empty id returns before the database is opened.
     */
    public synchronized void deleFile(String fileId) {
        if (StringUtil.isEmpty(fileId)) {
            return;
        }
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            database.delete(FILE_INFO_TB,
                    "fileid" + " =?", new String[] { fileId });
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Sets state and createtime on the row keyed by recid and moves it to fileid, as the
     * seven-argument updateFile does. chatmessage is written only when msg is non-empty, so
     * passing null or "" keeps the stored message. If fileid is already used by another row, the
     * update throws, the exception is caught and -1 is returned.
     */
    public synchronized long updateFileStatus(String recid, int downState,
            String fileid, long createtime, String msg) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        long id = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("state", downState);
            values.put("fileid", fileid);
            values.put("createtime", createtime);
            if (!StringUtil.isEmpty(msg)) {
                values.put("chatmessage", msg);
            }
            id = database.update(FILE_INFO_TB, values, "fileid=?",
                    new String[] { recid });
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
        return id;
    }

    /**
     * Writing fileid = recid leaves the key unchanged, so only createtime and state change.
     * Returns 1 or 0 rows updated, or -1 on error.
     */
    public synchronized long updateFile(String recid,
            long createtime, int downState) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        long id = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("fileid", recid);
            values.put("createtime", createtime);
            values.put("state", downState);
            id = database.update(FILE_INFO_TB, values, "fileid=?",
                    new String[] { recid });
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
        return id;
    }

    /**
     * Returns every row whose isyun text is "1", mapped to FileBeans in SQLite's default order. If
     * an error strikes mid-way, the beans built before it are returned.
     */
    public synchronized ArrayList<FileBean> getYunFile() {

        SQLiteDatabase database = getReadableDatabase();
        ArrayList<FileBean> list = new ArrayList<FileBean>();
        database.beginTransaction();
        try {
            Cursor cursor = database.query(FILE_INFO_TB, allColumns, "isyun=?",
                    new String[] { String.valueOf(1) }, null, null, null);
            while (cursor.moveToNext()) {
                FileBean item = new FileBean();
                item.setId(cursor.getString(cursor.getColumnIndex("fileid")));
                item.setOssid(cursor.getString(cursor.getColumnIndex("ossid")));
                item.setStatus(cursor.getInt(cursor.getColumnIndex("state")));
                item.setName(cursor.getString(cursor.getColumnIndex("filename")));
                // Logs each row's name and state under the "cloud" tag as it is read.
                CAMLog.i("cloud", "db " + item.getName() + " " + item.getStatus());
                item.setOriName(cursor.getString(cursor.getColumnIndex("orifilename")));
                if (!StringUtil.isEmpty(item.getName())) {
                    item.setPhonetic(PinYin.transform(item.getName()));
                }
                item.setPhonetic(cursor.getString(cursor
                        .getColumnIndex("spell")));
                item.setSize(cursor.getLong(cursor.getColumnIndex("filesize")));
                item.setParent(cursor.getString(cursor
                        .getColumnIndex("fileparent")));
                item.setDirectory(cursor.getInt(cursor
                        .getColumnIndex("isfolder")) == 1 ? true : false);
                item.setShared(cursor.getInt(cursor
                        .getColumnIndex("share")) == 1 ? true : false);
                item.setDate(cursor.getLong(cursor
                        .getColumnIndex("createtime")));
                item.setType(cursor.getInt(cursor.getColumnIndex("type")));
                item.setYun(cursor
                        .getInt(cursor.getColumnIndex("isyun")) == 1 ? true
                                : false);
                item.setExtend(cursor.getString(cursor
                        .getColumnIndex("extend")));
                list.add(item);
            }
            cursor.close();
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
        return list;
    }

    /**
     * Returns rows flagged isrecent, newest first. createtime has TEXT affinity, so ORDER BY
     * compares text: values with the same number of digits sort as numbers, but "900" would come
     * before "1000" because '9' is greater than '1'.
     */
    public synchronized ArrayList<FileBean> getRecentFile() {

        SQLiteDatabase database = getReadableDatabase();
        ArrayList<FileBean> list = new ArrayList<FileBean>();
        database.beginTransaction();
        try {
            String orderBy = "createtime DESC";
            Cursor cursor = database.query(FILE_INFO_TB, allColumns,
                    "isrecent =?", new String[] { String.valueOf(1) }, null,
                    null, orderBy);
            while (cursor.moveToNext()) {
                FileBean item = new FileBean();
                item.setId(cursor.getString(cursor.getColumnIndex("fileid")));
                item.setOssid(cursor.getString(cursor.getColumnIndex("ossid")));
                item.setStatus(cursor.getInt(cursor.getColumnIndex("state")));
                item.setName(cursor.getString(cursor.getColumnIndex("filename")));
                item.setOriName(cursor.getString(cursor
                        .getColumnIndex("orifilename")));
                item.setPhonetic(cursor.getString(cursor
                        .getColumnIndex("spell")));
                item.setPath(cursor.getString(cursor.getColumnIndex("filepath")));
                item.setSize(cursor.getLong(cursor.getColumnIndex("filesize")));
                item.setParent(cursor.getString(cursor
                        .getColumnIndex("fileparent")));
                item.setDirectory(cursor.getInt(cursor
                        .getColumnIndex("isfolder")) == 1 ? true
                                : false);
                item.setShared(cursor.getInt(cursor
                        .getColumnIndex("share")) == 1 ? true
                                : false);
                item.setDate(cursor.getLong(cursor
                        .getColumnIndex("createtime")));
                item.setDescription(cursor.getString(cursor
                        .getColumnIndex("description")));
                item.setRunnableId(cursor.getString(cursor
                        .getColumnIndex("threadid")));
                item.setType(cursor.getInt(cursor.getColumnIndex("type")));
                item.setChatMessage(cursor.getString(cursor
                        .getColumnIndex("chatmessage")));
                item.setTarFolderId(cursor.getString(cursor
                        .getColumnIndex("tarfolderid")));
                item.setRecent(cursor.getInt(cursor
                        .getColumnIndex("isrecent")) == 1 ? true
                                : false);
                // Files of type 1 expire seven days after their creation time
                if (item.getType() == 1) {
                    // 604800000 ms is 7 × 24 × 3600 × 1000, one week. With creation time D and
                    // server time D plus three days, the test passes and the deadline is D +
                    // 604800000 formatted with LEAVE_DATE_FORMATE. Once more than a week has
                    // passed, the deadline is not set.
                    if (CAMApp.getServerTime().getTime() - item.getDate()
                            <= 604800000L) {
                        item.setDeadLine(DateFormatUtil.LEAVE_DATE_FORMATE
                                .format(item.getDate()
                                        + 604800000L));
                    }
                }
                item.setYun(cursor
                        .getInt(cursor.getColumnIndex("isyun")) == 1 ? true
                                : false);
                item.setExtend(cursor.getString(cursor
                        .getColumnIndex("extend")));
                list.add(item);
            }
            cursor.close();
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
        return list;
    }

    /**
     * Changes only ossid. Returns 1 or 0 rows updated, or -1 on error.
     */
    public synchronized long updateFileOssId(String recid,
            String ossid) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        long id = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("ossid", ossid);
            id = database.update(FILE_INFO_TB, values, "fileid=?",
                    new String[] { recid });
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
        return id;
    }

    /**
     * Writes share as 1 or 0 for one row, which getSharedByRecid reads back.
     */
    public synchronized long updateFileIsShare(String recid,
            boolean isShared) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        long id = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("share", isShared ? 1 : 0);
            id = database.update(FILE_INFO_TB, values, "fileid=?",
                    new String[] { recid });
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
        return id;
    }

    /**
     * Also overwrites description with chatMsg; getDescriptionByRecid returns that column, and a
     * null chatMsg is written as NULL.
     */
    public synchronized long updateFileIsShare(
            String recid, boolean isShared, String chatMsg) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        long id = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("share", isShared ? 1 : 0);
            values.put("description", chatMsg);
            id = database.update(FILE_INFO_TB, values, "fileid=?",
                    new String[] { recid });
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
        return id;
    }

    /**
     * Updates each non-empty id inside one transaction. id keeps only the count from the last
     * update, so the result shows whether the last non-empty id matched, not how many rows
     * changed. A null or empty list, or one holding only empty ids, returns -1. An exception rolls
     * back every update in the batch.
     */
    public synchronized long updateFileListIsShare(
            ArrayList<String> recidList, boolean isShared) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        long id = -1;
        try {
            if (recidList != null && recidList.size() > 0) {
                for (int i = 0; i < recidList.size(); i++) {
                    String recid = recidList.get(i);
                    if (!StringUtil.isEmpty(recid)) {
                        ContentValues values = new ContentValues();
                        values.put("share", isShared ? 1 : 0);
                        id = database.update(FILE_INFO_TB, values, "fileid=?",
                                new String[] { recid });
                    }
                }
            }
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
        return id;
    }

    private boolean getMsgFileBeanIsYun(ChatMsgBase chatMsgBase) {
        if (chatMsgBase != null) {
            ChatMessage chatMessage = CAMApp
                    .getInstance()
                    .getMsgRecordDbHelper(
                            CAMApp.getInstance().getTenant())
                    .getChatMessage(chatMsgBase.userId,
                            chatMsgBase.receiveType, chatMsgBase.msgId);
            if (chatMessage == null
                    || StringUtil.isEmpty(chatMessage.getContent())) {
                return false;
            }
            FileBean fileBean = JSONParseHelper.parseFileBody(chatMessage
                    .getContent());
            return fileBean.isYun();
        }
        return false;
    }

    /**
     * Deletes by fileid through raw SQL with the id bound as an argument. There is no empty-id
     * check here, unlike deleFile.
     */
    public synchronized void delFileById(String recid) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            database.execSQL("delete from " + FILE_INFO_TB
                             + " where fileid =?",
                    new String[] { recid });
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
    }

    /**
     * time + "" gives the decimal text stored in createtime, so every row created with exactly
     * that value is removed; the match is exact, not a range.
     */
    public synchronized void delByCreateTime(long time) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            database.execSQL("delete from " + FILE_INFO_TB
                             + " where createtime =?",
                    new String[] { time + "" });
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
    }

    public synchronized void deleteAll() {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            // Removes every row but keeps the table and its schema, so the replace calls can run
            // right after.
            database.execSQL("delete from " + FILE_INFO_TB);
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
    }

    /**
     * list must not be null. An empty list leaves the table untouched. deleteAll and replaceFile
     * run inside one enclosing transaction while holding this helper's lock, so other calls cannot
     * run between the two. If the insert batch fails, the old rows are kept.
     */
    public synchronized void updateFile(ArrayList<FileBean> list) {
        // deleteAll and replaceFile re-enter this object's monitor, which Java allows because
        // synchronized locks are reentrant. Their own beginTransaction calls nest inside the
        // transaction opened here.
        if (list.size() > 0) {
            SQLiteDatabase database = getWritableDatabase();
            database.beginTransaction();
            try {
                // Runs first so the table ends up holding exactly the beans in list and nothing
                // older.
                deleteAll();
                replaceFile(list);
                // Reached even when replaceFile has caught an error. Android rolls back the outer
                // transaction when a nested one ended without setTransactionSuccessful, so
                // endTransaction then also undoes the deleteAll.
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

}
