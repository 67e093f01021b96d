/*
 * Stores meeting and mission file attachment records in one SQLite table, named attchment, inside
 * a database file chosen by the caller, and converts rows to and from FileBean objects. Writers
 * build a ContentValues row from a FileBean, or from a FileBean parsed out of each ChatMessage
 * body, and call replace, so a new row overwrites any row with the same fileid. Readers query by
 * fileid, createtime or recordid and copy each column back into a FileBean; some of them point a
 * missing local path at a default folder. Each query or write method is synchronized on this
 * helper and runs inside a transaction that commits only when the body finishes. Throwables raised
 * inside that body are logged and turned into a default return value instead of being rethrown.
 */
package com.cyvonia.cam.android.meeting.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.FileProperty;
import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLiteOpenHelper opens or creates the database lazily, so onCreate runs the first time
 * getReadableDatabase or getWritableDatabase is called on a new file, not when the constructor
 * runs.
 */
public class MeetFileDbHelper extends SQLiteOpenHelper {

    /**
     * Log tag used by every catch block here and by the per-file name log in replaceFileByMsg.
     */
    public static final String TAG = "respone attchment";
    /**
     * Table name used in every query, replace, update and delete of this class, so renaming it
     * here renames it everywhere in this helper.
     */
    public static final String FILE_INFO_TB = "attchment";
    /**
     * Schema version passed to SQLiteOpenHelper. onUpgrade is empty, so raising this number only
     * records the new version and leaves the existing table and its columns as they are.
     */
    private static final int DBVERSION = 1;
    /**
     * Appended directly to the caller's dbName with no separator; for example, dbName "42" opens
     * the file "42meet.db". Each distinct dbName therefore gets its own file and table.
     */
    public static final String DB_SUFFIX = "meet.db";
    public static final String RECORDID = "recordid";
    public static final String STAFFID = "staffid";

    /**
     * Projection used by the readers that fill a whole FileBean. Its order differs from the CREATE
     * statement (isrecent and isyun are swapped), which is harmless because each reader looks up
     * columns by name through getColumnIndex. A new column has to be added here, in onCreate, in
     * every ContentValues writer and in every reader.
     */
    private final String[] allColumns = { "fileid", "ossid", "recordid",
            "staffid", "state", "filename", "orifilename", "spell", "filepath",
            "filesize", "fileparent", "isfolder", "share", "createtime",
            "description", "threadid", "type", "chatmessage",
            "tarfolderid" ,"isrecent","isyun","extend"};

    public MeetFileDbHelper(Context context, SQLiteDatabase.CursorFactory factory,
                                String dbName) {
        // The factory may be null, in which case SQLite uses its default cursors.
        super(context, dbName + DB_SUFFIX, factory, DBVERSION);
    }

    public MeetFileDbHelper(Context context, String dbName) {
        // Convenience form that uses the default cursor factory.
        this(context, null, dbName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is declared TEXT, so the ints and longs that the writers put are stored as
        // text under SQLite's type affinity. Cursor getInt and getLong convert that text back, so
        // "1" reads as 1. IF NOT EXISTS means running this on an existing file does nothing, and
        // it will not add new columns to an old table either.
        db.execSQL("CREATE table IF NOT EXISTS " + FILE_INFO_TB
                + " (fileid TEXT unique PRIMARY KEY, ossid TEXT, "
                + "recordid TEXT, staffid TEXT, state TEXT, filename TEXT, "
                + "orifilename TEXT, spell TEXT, filepath TEXT, filesize TEXT, "
                + "fileparent TEXT, isfolder TEXT, share TEXT, createtime TEXT, "
                + "description TEXT, threadid TEXT, type TEXT, chatmessage TEXT, "
                + "tarfolderid TEXT, isyun TEXT, isrecent TEXT, extend TEXT)");
    }

    /**
     * No migration is done: a version change neither drops nor alters the table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the filled FileBean when a row with this fileid exists and null when none does. If a
     * Throwable occurs while reading, it returns the bean filled up to that point, which may be
     * empty. A missing or empty path is pointed at the meeting file directory.
     */
    public synchronized FileBean getFileById(String fileId) {
        FileBean file = new FileBean();
        SQLiteDatabase db = getReadableDatabase();
        // The transaction is marked successful only when a row is found. Otherwise it ends without
        // that mark, which for a pure query changes nothing.
        db.beginTransaction();
        try {
            // fileid is the unique primary key, so at most one row matches and only the first is
            // read.
            Cursor cursor = db.query(FILE_INFO_TB, allColumns, "fileid =?",
                    new String[] {fileId }, null, null, null);
            if (cursor.moveToFirst()) {
                file.setId(cursor.getString(cursor.getColumnIndex("fileid")));
                file.setOssid(cursor.getString(cursor.getColumnIndex("ossid")));
                // The stored state is read first; the path check below may overwrite it with 5.
                file.setStatus(cursor.getInt(cursor.getColumnIndex("state")));
                file.setRecordId(cursor.getString(cursor
                        .getColumnIndex("recordid")));
                file.setStaffId(cursor.getString(cursor
                        .getColumnIndex("staffid")));
                file.setName(cursor.getString(cursor.getColumnIndex("filename")));
                file.setOriName(cursor.getString(cursor
                        .getColumnIndex("orifilename")));
                file.setPhonetic(cursor.getString(cursor
                        .getColumnIndex("spell")));
                String path = cursor.getString(cursor.getColumnIndex("filepath"));
                // When the stored path is empty, or names a file that FileUtil.fileExist does not
                // find, the path is rebuilt as the meeting directory plus "/" plus the file name,
                // and the status is forced to 5. For example, an empty filepath and the filename
                // "a.pdf" give "<meet dir>/a.pdf".
                if (StringUtil.isEmpty(path)){
                    path = FileUtils.getMeetFilePathDir() + "/"
                            + file.getName();
                    file.setStatus(5);
                } else if (!FileUtil.fileExist(path)){
                    path = FileUtils.getMeetFilePathDir() + "/"
                            + file.getName();
                    file.setStatus(5);
                }
                file.setPath(path);
                file.setSize(cursor.getLong(cursor.getColumnIndex("filesize")));
                file.setParent(cursor.getString(cursor
                        .getColumnIndex("fileparent")));
                boolean isFolder = false;
                // Flags are stored as 1 or 0. Any other value, including a NULL column that getInt
                // reads as 0, decodes to false.
                if (cursor.getInt(cursor.getColumnIndex("isfolder")) == 1) {
                    isFolder = true;
                }
                file.setDirectory(isFolder);

                boolean isShared = false;
                if (cursor.getInt(cursor.getColumnIndex("share")) == 1) {
                    isShared = true;
                }
                file.setShared(isShared);

                file.setDate(cursor.getLong(cursor.getColumnIndex("createtime")));
                file.setDescription(cursor.getString(cursor
                        .getColumnIndex("description")));
                file.setRunnableId(cursor.getString(cursor
                        .getColumnIndex("threadid")));
                file.setType(cursor.getInt(cursor.getColumnIndex("type")));
                file.setChatMessage(cursor.getString(cursor
                        .getColumnIndex("chatmessage")));
                file.setTarFolderId(cursor.getString(cursor
                        .getColumnIndex("tarfolderid")));
                boolean isyun = false;
                if (cursor.getInt(cursor.getColumnIndex("isyun")) == 1) {
                    isyun = true;
                }
                file.setYun(isyun);
                // The isShared variable is reused for the recent flag, so it is reset to false
                // first. Without the reset, a shared row would also be reported as recent.
                isShared = false;
                if (cursor.getInt(cursor.getColumnIndex("isrecent")) == 1) {
                    isShared = true;
                }
                file.setRecent(isShared);
                file.setExtend(cursor.getString(cursor
                        .getColumnIndex("extend")));
                // The cursor is closed and the transaction marked successful only on this
                // found-row path, just before the bean is returned.
                cursor.close();
                db.setTransactionSuccessful();
                return file;
            }
        } catch (Throwable e) {
            // The bean may hold only the fields set before the failure; callers get it instead of
            // null.
            CAMLog.v(TAG, e.toString());
            return file;
        } finally {
            db.endTransaction();
        }
        // Reached only when the query returned no row.
        return null;
    }

    /**
     * Reads the same columns in the same way as getFileById. The only difference is that a missing
     * or empty path falls back to the apply directory from getApplyFilePathDir instead of the
     * meeting directory.
     */
    public synchronized FileBean getMissionFileById(String fileId) {
        FileBean file = new FileBean();
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        try {
            Cursor cursor = db.query(FILE_INFO_TB, allColumns, "fileid =?",
                    new String[] {fileId }, null, null, null);
            if (cursor.moveToFirst()) {
                file.setId(cursor.getString(cursor.getColumnIndex("fileid")));
                file.setOssid(cursor.getString(cursor.getColumnIndex("ossid")));
                file.setStatus(cursor.getInt(cursor.getColumnIndex("state")));
                file.setRecordId(cursor.getString(cursor
                        .getColumnIndex("recordid")));
                file.setStaffId(cursor.getString(cursor
                        .getColumnIndex("staffid")));
                file.setName(cursor.getString(cursor.getColumnIndex("filename")));
                file.setOriName(cursor.getString(cursor
                        .getColumnIndex("orifilename")));
                file.setPhonetic(cursor.getString(cursor
                        .getColumnIndex("spell")));
                String path = cursor.getString(cursor.getColumnIndex("filepath"));
                // Same repair rule as getFileById: an empty path or one that FileUtil.fileExist
                // does not find becomes the apply directory plus "/" plus the file name, with the
                // status forced to 5.
                if (StringUtil.isEmpty(path)){
                    path = FileUtils.getApplyFilePathDir() + "/"
                            + file.getName();
                    file.setStatus(5);
                } else if (!FileUtil.fileExist(path)){
                    path = FileUtils.getApplyFilePathDir() + "/"
                            + file.getName();
                    file.setStatus(5);
                }
                file.setPath(path);
                file.setSize(cursor.getLong(cursor.getColumnIndex("filesize")));
                file.setParent(cursor.getString(cursor
                        .getColumnIndex("fileparent")));
                boolean isFolder = false;
                if (cursor.getInt(cursor.getColumnIndex("isfolder")) == 1) {
                    isFolder = true;
                }
                file.setDirectory(isFolder);

                boolean isShared = false;
                if (cursor.getInt(cursor.getColumnIndex("share")) == 1) {
                    isShared = true;
                }
                file.setShared(isShared);

                file.setDate(cursor.getLong(cursor.getColumnIndex("createtime")));
                file.setDescription(cursor.getString(cursor
                        .getColumnIndex("description")));
                file.setRunnableId(cursor.getString(cursor
                        .getColumnIndex("threadid")));
                file.setType(cursor.getInt(cursor.getColumnIndex("type")));
                file.setChatMessage(cursor.getString(cursor
                        .getColumnIndex("chatmessage")));
                file.setTarFolderId(cursor.getString(cursor
                        .getColumnIndex("tarfolderid")));
                boolean isyun = false;
                if (cursor.getInt(cursor.getColumnIndex("isyun")) == 1) {
                    isyun = true;
                }
                file.setYun(isyun);
                // Reset before reading isrecent, so the shared flag does not carry over into the
                // recent flag.
                isShared = false;
                if (cursor.getInt(cursor.getColumnIndex("isrecent")) == 1) {
                    isShared = true;
                }
                file.setRecent(isShared);
                file.setExtend(cursor.getString(cursor
                        .getColumnIndex("extend")));
                cursor.close();
                db.setTransactionSuccessful();
                return file;
            }
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
            // On failure, returns the partly filled bean, not null.
            return file;
        } finally {
            db.endTransaction();
        }
        return null;
    }

    /**
     * Collects every row whose createtime equals the argument. The list is empty when nothing
     * matches. After a Throwable it holds only the beans built before the failure. Unlike the
     * fileid and recordid readers, this one keeps the stored path as it is and does not change the
     * status.
     */
    public synchronized ArrayList<FileBean> getFileByCreate(long createTime) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<FileBean> files = new ArrayList<FileBean>();
        db.beginTransaction();
        try {
            Cursor cursor = db.query(FILE_INFO_TB, allColumns,
                    "createtime =?", new String[] {createTime + "" }, null, null,
                    null);
            // The cursor starts before the first row, so moveToNext visits every matching row in
            // turn.
            while (cursor.moveToNext()) {
                FileBean file = new FileBean();
                file.setId(cursor.getString(cursor.getColumnIndex("fileid")));
                file.setOssid(cursor.getString(cursor.getColumnIndex("ossid")));
                file.setStatus(cursor.getInt(cursor.getColumnIndex("state")));
                file.setRecordId(cursor.getString(cursor
                        .getColumnIndex("recordid")));
                file.setStaffId(cursor.getString(cursor
                        .getColumnIndex("staffid")));
                file.setName(cursor.getString(cursor.getColumnIndex("filename")));
                file.setOriName(cursor.getString(cursor
                        .getColumnIndex("orifilename")));
                file.setPhonetic(cursor.getString(cursor
                        .getColumnIndex("spell")));
                // The path is kept as stored, even when it is empty or the file is missing.
                file.setPath(cursor.getString(cursor.getColumnIndex("filepath")));
                file.setSize(cursor.getLong(cursor.getColumnIndex("filesize")));
                file.setParent(cursor.getString(cursor
                        .getColumnIndex("fileparent")));
                boolean isFolder = false;
                if (cursor.getInt(cursor.getColumnIndex("isfolder")) == 1) {
                    isFolder = true;
                }
                file.setDirectory(isFolder);
                // Flags decode only the value 1 as true.
                boolean isShared = false;
                if (cursor.getInt(cursor.getColumnIndex("share")) == 1) {
                    isShared = true;
                }
                file.setShared(isShared);
                file.setDate(cursor.getLong(cursor.getColumnIndex("createtime")));
                file.setDescription(cursor.getString(cursor
                        .getColumnIndex("description")));
                file.setRunnableId(cursor.getString(cursor
                        .getColumnIndex("fileid")));
                file.setType(cursor.getInt(cursor.getColumnIndex("type")));
                file.setChatMessage(cursor.getString(cursor
                        .getColumnIndex("chatmessage")));
                file.setTarFolderId(cursor.getString(cursor
                        .getColumnIndex("tarfolderid")));
                boolean isyun = false;
                if (cursor.getInt(cursor.getColumnIndex("isyun")) == 1) {
                    isyun = true;
                }
                file.setYun(isyun);
                // Reset so that the shared value read just above does not leak into the recent
                // flag.
                isShared = false;
                if (cursor.getInt(cursor.getColumnIndex("isrecent")) == 1) {
                    isShared = true;
                }
                file.setRecent(isShared);
                file.setExtend(cursor.getString(cursor
                        .getColumnIndex("extend")));
                files.add(file);
            }
            // Closed once the loop has read every row, before the commit.
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        // Never null; an empty list means no match or an early failure.
        return files;
    }

    /**
     * Returns every row that belongs to a record, with meeting-directory path repair applied to
     * each row. Several rows can share a recordid, because only fileid is unique.
     */
    public synchronized ArrayList<FileBean> getFileByRecordId(String recordId) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<FileBean> files = new ArrayList<FileBean>();
        db.beginTransaction();
        try {
            // Matches on recordid, so the list can hold any number of files.
            Cursor cursor = db.query(FILE_INFO_TB, allColumns,
                    "recordid =?", new String[] {recordId }, null, null, null);
            while (cursor.moveToNext()) {
                FileBean file = new FileBean();
                file.setId(cursor.getString(cursor.getColumnIndex("fileid")));
                file.setOssid(cursor.getString(cursor.getColumnIndex("ossid")));
                file.setStatus(cursor.getInt(cursor.getColumnIndex("state")));
                file.setRecordId(cursor.getString(cursor
                        .getColumnIndex("recordid")));
                file.setStaffId(cursor.getString(cursor
                        .getColumnIndex("staffid")));
                file.setName(cursor.getString(cursor.getColumnIndex("filename")));
                file.setOriName(cursor.getString(cursor
                        .getColumnIndex("orifilename")));
                file.setPhonetic(cursor.getString(cursor
                        .getColumnIndex("spell")));
                String path = cursor.getString(cursor.getColumnIndex("filepath"));
                // For each row, an empty stored path or one FileUtil.fileExist does not find
                // becomes the meeting directory plus the file name, with the status set to 5.
                if (StringUtil.isEmpty(path) ){
                    path = FileUtils.getMeetFilePathDir() + "/"
                            + file.getName();
                    file.setStatus(5);
                } else if (!FileUtil.fileExist(path)){
                    path = FileUtils.getMeetFilePathDir() + "/"
                            + file.getName();
                    file.setStatus(5);
                }
                file.setPath(path);
                file.setSize(cursor.getLong(cursor.getColumnIndex("filesize")));
                file.setParent(cursor.getString(cursor
                        .getColumnIndex("fileparent")));
                boolean isFolder = false;
                if (cursor.getInt(cursor.getColumnIndex("isfolder")) == 1) {
                    isFolder = true;
                }
                file.setDirectory(isFolder);
                boolean isShared = false;
                if (cursor.getInt(cursor.getColumnIndex("share")) == 1) {
                    isShared = true;
                }
                file.setShared(isShared);
                file.setDate(cursor.getLong(cursor.getColumnIndex("createtime")));
                file.setDescription(cursor.getString(cursor
                        .getColumnIndex("description")));
                file.setRunnableId(cursor.getString(cursor
                        .getColumnIndex("fileid")));
                file.setType(cursor.getInt(cursor.getColumnIndex("type")));
                file.setChatMessage(cursor.getString(cursor
                        .getColumnIndex("chatmessage")));
                file.setTarFolderId(cursor.getString(cursor
                        .getColumnIndex("tarfolderid")));
                boolean isyun = false;
                if (cursor.getInt(cursor.getColumnIndex("isyun")) == 1) {
                    isyun = true;
                }
                file.setYun(isyun);
                // Reset before reading isrecent for the same reason as in the single-file readers.
                isShared = false;
                if (cursor.getInt(cursor.getColumnIndex("isrecent")) == 1) {
                    isShared = true;
                }
                file.setRecent(isShared);
                file.setExtend(cursor.getString(cursor
                        .getColumnIndex("extend")));
                files.add(file);
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        // On error, returns the beans collected before the failure.
        return files;
    }

    /**
     * Same as getFileByRecordId, except that missing paths fall back to the apply directory.
     */
    public synchronized ArrayList<FileBean> getMissionFileByRecordId(String recordId) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<FileBean> files = new ArrayList<FileBean>();
        db.beginTransaction();
        try {
            Cursor cursor = db.query(FILE_INFO_TB, allColumns,
                    "recordid =?", new String[] {recordId }, null, null, null);
            while (cursor.moveToNext()) {
                FileBean file = new FileBean();
                file.setId(cursor.getString(cursor.getColumnIndex("fileid")));
                file.setOssid(cursor.getString(cursor.getColumnIndex("ossid")));
                file.setStatus(cursor.getInt(cursor.getColumnIndex("state")));
                file.setRecordId(cursor.getString(cursor
                        .getColumnIndex("recordid")));
                file.setStaffId(cursor.getString(cursor
                        .getColumnIndex("staffid")));
                file.setName(cursor.getString(cursor.getColumnIndex("filename")));
                file.setOriName(cursor.getString(cursor
                        .getColumnIndex("orifilename")));
                file.setPhonetic(cursor.getString(cursor
                        .getColumnIndex("spell")));
                String path = cursor.getString(cursor.getColumnIndex("filepath"));
                // Apply-directory fallback; the status is forced to 5 as in the other repairing
                // readers.
                if (StringUtil.isEmpty(path) ){
                    path = FileUtils.getApplyFilePathDir() + "/"
                            + file.getName();
                    file.setStatus(5);
                } else if (!FileUtil.fileExist(path)) {
                    path = FileUtils.getApplyFilePathDir() + "/"
                            + file.getName();
                    file.setStatus(5);
                }
                file.setPath(path);
                file.setSize(cursor.getLong(cursor.getColumnIndex("filesize")));
                file.setParent(cursor.getString(cursor
                        .getColumnIndex("fileparent")));
                boolean isFolder = false;
                if (cursor.getInt(cursor.getColumnIndex("isfolder")) == 1) {
                    isFolder = true;
                }
                file.setDirectory(isFolder);
                boolean isShared = false;
                if (cursor.getInt(cursor.getColumnIndex("share")) == 1) {
                    isShared = true;
                }
                file.setShared(isShared);
                file.setDate(cursor.getLong(cursor.getColumnIndex("createtime")));
                file.setDescription(cursor.getString(cursor
                        .getColumnIndex("description")));
                file.setRunnableId(cursor.getString(cursor
                        .getColumnIndex("fileid")));
                file.setType(cursor.getInt(cursor.getColumnIndex("type")));
                file.setChatMessage(cursor.getString(cursor
                        .getColumnIndex("chatmessage")));
                file.setTarFolderId(cursor.getString(cursor
                        .getColumnIndex("tarfolderid")));
                boolean isyun = false;
                if (cursor.getInt(cursor.getColumnIndex("isyun")) == 1) {
                    isyun = true;
                }
                file.setYun(isyun);
                // The recent flag reuses isShared, so it is cleared first.
                isShared = false;
                if (cursor.getInt(cursor.getColumnIndex("isrecent")) == 1) {
                    isShared = true;
                }
                file.setRecent(isShared);
                file.setExtend(cursor.getString(cursor
                        .getColumnIndex("extend")));
                files.add(file);
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        // Empty when no row matches the record or the query failed at once.
        return files;
    }

    /**
     * Reads only the state and isrecent columns. The argument is matched against the fileid
     * column. When no row matches or the query fails, status stays -1 and isRecent stays false.
     * For example, a row with state "3" and isrecent "1" yields FileProperty(3, true).
     */
    public synchronized FileProperty getFilePropertyByRecid(String recordId) {
        int status = -1;
        boolean isRecent = false;
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        try {
            Cursor cursor = db.query(FILE_INFO_TB, new String[] { "state",
                "isrecent"}, "fileid =?", new String[] {recordId }, null, null,
                null);
            // Only the first matching row is read; fileid is unique anyway.
            if (cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex("state"));
                if (cursor.getInt(cursor.getColumnIndex("isrecent")) == 1) {
                    isRecent = true;
                }
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        // A new FileProperty is returned in every case, never null, so callers tell "not found"
        // apart by the status -1.
        return new FileProperty(status, isRecent);
    }
    
    /**
     * Returns the stored path without checking that the file exists and without any directory
     * fallback. It is "" when no row matches or the query fails. When the row exists but the
     * column is NULL, Cursor.getString gives null.
     */
    public synchronized String getFilepath(String fileId) {
        String path = "";
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        try {
            Cursor cursor = db.query(FILE_INFO_TB, new String[] { "filepath" },
                    "fileid =?", new String[] { fileId }, null, null, null);
            // At most one row, since fileid is unique.
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex("filepath"));
            }
            cursor.close();
            db.setTransactionSuccessful();
            
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return path;
    }

    /**
     * Same lookup pattern as getFilepath, for orifilename: "" when there is no row or on error,
     * and the raw column value otherwise.
     */
    public synchronized String getOriName(String fileId) {
        String orifilename = "";
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        try {
            Cursor cursor = db.query(FILE_INFO_TB, new String[] { "orifilename" },
                    "fileid =?", new String[] { fileId }, null, null, null);
            if (cursor.moveToFirst()) {
                orifilename = cursor.getString(cursor.getColumnIndex("orifilename"));
            }
            cursor.close();
            db.setTransactionSuccessful();

        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return orifilename;
    }

    /**
     * Writes the whole list in a single transaction: a null list is ignored, and an empty list
     * commits nothing. A Throwable thrown in the loop, such as one from a null element, skips the
     * commit, so every row of the batch is rolled back. SQLiteDatabase.replace catches
     * SQLException itself and returns -1, so a failing row of that kind does not stop the other
     * rows.
     */
    public synchronized void replaceFile(ArrayList<FileBean> files) {
        if (files == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (FileBean file : files) {
                ContentValues cv = new ContentValues();
                cv.put("fileid", file.getId());
                cv.put("ossid", file.getOssid());
                cv.put("recordid", file.getRecordId());
                cv.put("staffid", file.getStaffId());
                cv.put("state", file.getStatus());
                cv.put("filename", file.getName());
                cv.put("orifilename", file.getOriName());
                cv.put("spell", file.getPhonetic());
                cv.put("filepath", file.getPath());
                cv.put("filesize", file.getSize());
                cv.put("fileparent", file.getParent());
                // Booleans are written as 1 or 0 to match the readers' "== 1" checks.
                cv.put("isfolder", file.isDirectory() ? 1 : 0);
                cv.put("share", file.isShared() ? 1 : 0);
                cv.put("createtime", file.getDate());
                cv.put("description", file.getDescription());
                cv.put("threadid", file.getRunnableId());
                cv.put("type", file.getType());
                cv.put("chatmessage", file.getChatMessage());
                cv.put("tarfolderid", file.getTarFolderId());
                cv.put("isyun", file.isYun() ? 1 : 0);
                cv.put("isrecent", file.isRecent() ? 1 : 0);
                cv.put("extend", file.getExtend());
                // replace is INSERT OR REPLACE: a row with the same unique fileid is deleted and
                // the new one inserted. Every column comes from this bean, so a field the bean
                // leaves null clears the old value.
                db.replace(FILE_INFO_TB, null, cv);
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Parses each message's content into a FileBean and upserts it like replaceFile. Null
     * messages, empty content and content for which the parser returns null are skipped. It
     * returns the row id from the last replace, or -1 when nothing was written. A null list throws
     * inside the try, so it is logged, rolled back and returns -1.
     */
    public synchronized long replaceFileByMsg(List<ChatMessage> chatMessages) {
        long response = -1;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (ChatMessage msg : chatMessages) {
                if (msg != null) {
                    FileBean file;
                    String filebody = msg.getContent();
                    // An empty body is skipped before any parsing is attempted.
                    if (StringUtil.isEmpty(filebody)) {
                        continue;
                    }
                    file = JSONParseHelper.parseFileBody(filebody);
                    // A null result from the parser skips the message.
                    if (file != null ){
                        ContentValues cv = new ContentValues();
                        cv.put("fileid", file.getId());
                        cv.put("ossid", file.getOssid());
                        cv.put("recordid", file.getRecordId());
                        cv.put("staffid", file.getStaffId());
                        cv.put("state", file.getStatus());
                        cv.put("filename", file.getName());
                        cv.put("orifilename", file.getOriName());
                        cv.put("spell", file.getPhonetic());
                        cv.put("filepath", file.getPath());
                        cv.put("filesize", file.getSize());
                        cv.put("fileparent", file.getParent());
                        cv.put("isfolder", file.isDirectory() ? 1 : 0);
                        cv.put("share", file.isShared() ? 1 : 0);
                        cv.put("createtime", file.getDate());
                        cv.put("description", file.getDescription());
                        cv.put("threadid", file.getRunnableId());
                        cv.put("type", file.getType());
                        // chatmessage comes from the parsed bean, not from the ChatMessage object
                        // itself.
                        cv.put("chatmessage", file.getChatMessage());
                        cv.put("tarfolderid", file.getTarFolderId());
                        cv.put("isyun", file.isYun() ? 1 : 0);
                        cv.put("isrecent", file.isRecent() ? 1 : 0);
                        cv.put("extend", file.getExtend());
                        // Overwritten on each row, so only the outcome of the last parsed message
                        // is reported. An earlier failed row is hidden if a later row succeeds.
                        response = db.replace(FILE_INFO_TB, null, cv);
                        // Logs the name of each stored file, or "" when it has none.
                        CAMLog.v(TAG, StringUtil.isEmpty(file.getName()) ? ""
                                : file.getName());
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return response;
    }

    /**
     * Upserts one bean keyed on fileid and returns the new row id, or -1 if replace failed. A null
     * file throws inside the try, is logged and also gives -1.
     */
    public synchronized long replaceFile(FileBean file) {
        long response = -1;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("fileid", file.getId());
            cv.put("ossid", file.getOssid());
            cv.put("recordid", file.getRecordId());
            cv.put("staffid", file.getStaffId());
            cv.put("state", file.getStatus());
            cv.put("filename", file.getName());
            cv.put("orifilename", file.getOriName());
            cv.put("spell", file.getPhonetic());
            cv.put("filepath", file.getPath());
            cv.put("filesize", file.getSize());
            cv.put("fileparent", file.getParent());
            cv.put("isfolder", file.isDirectory() ? 1 : 0);
            cv.put("share", file.isShared() ? 1 : 0);
            cv.put("createtime", file.getDate());
            cv.put("description", file.getDescription());
            cv.put("threadid", file.getRunnableId());
            cv.put("type", file.getType());
            cv.put("chatmessage", file.getChatMessage());
            cv.put("tarfolderid", file.getTarFolderId());
            cv.put("isyun", file.isYun() ? 1 : 0);
            cv.put("isrecent", file.isRecent() ? 1 : 0);
            cv.put("extend", file.getExtend());
            response = db.replace(FILE_INFO_TB, null, cv);
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return response;
    }

    /**
     * Changes only the state column of the row with this fileid. It returns the number of rows
     * updated: 0 when the id is unknown, at most 1 since fileid is unique, and -1 when an error is
     * caught.
     */
    public synchronized long updateFileStatus(String fileId, int status) {
        long response = -1;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("state", status);
            // No row is created when the id is absent; use replaceFile for that.
            response = db.update(FILE_INFO_TB, cv, "fileid=?",
                    new String[] { fileId });
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return response;
    }

    /**
     * A null or empty id returns at once without opening the database. An unknown id deletes
     * nothing, and no count is reported.
     */
    public synchronized void deleFile(String fileId) {
        if (StringUtil.isEmpty(fileId)) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(FILE_INFO_TB, "fileid =?", new String[] { fileId });
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes every row whose createtime matches. The value is bound as a string for the same text
     * comparison that getFileByCreate uses.
     */
    public synchronized void delByCreateTime(long createTime) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            db.execSQL("delete from " + FILE_INFO_TB + " where createtime =?",
                    new String[] { createTime + "" });
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes all files of one record in a single statement. Callers get no count of the deleted
     * rows.
     */
    public synchronized void delByRecordid(String recordid) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            db.execSQL("delete from " + FILE_INFO_TB + " where recordid =?",
                    new String[] { recordid });
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Empties the table but keeps its schema, so later writes need no onCreate.
     */
    public synchronized void deleteAll() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("delete from " + FILE_INFO_TB);
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }

}
