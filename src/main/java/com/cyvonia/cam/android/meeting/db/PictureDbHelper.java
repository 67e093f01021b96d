/*
 * Stores picture records in a per-corporation SQLite database file with one table keyed by fileid,
 * and reads, replaces and deletes those records. Every public data method is synchronized on the
 * helper, opens the database through SQLiteOpenHelper and wraps its work in a transaction that
 * commits only when setTransactionSuccessful is reached. Throwables are caught, logged through
 * CAMLog and turned into a default result instead of reaching the caller. Reads map each row into
 * a PicInfo through the column names held in allColumns.
 */
package com.cyvonia.cam.android.meeting.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;

public class PictureDbHelper extends SQLiteOpenHelper {

    /**
     * Appended to the corpId to name the database file, so corpId "abc" opens "abcpicture.db" and
     * each corporation gets its own file; a null corpId yields "nullpicture.db" by string
     * concatenation.
     */
    public static final String DB_SUFFIX = "picture.db";
    /**
     * onCreate runs only when the file does not exist yet; an existing file only receives
     * onUpgrade, which does nothing, when this number is raised.
     */
    private static final int DBVERSION = 1;
    public static final String TAG = "respone pic";

    public static final String FILE_INFO_TB = "picture";

    public static final String FILEID = "fileid";
    public static final String OSSID = "ossid";
    public static final String STAFFID = "staffid";
    public static final String RECORDID = "recordid";
    public static final String PICNAME = "picname";
    public static final String PATH = "path";
    public static final String FUNCTION = "function";
    public static final String UPLOAD_PROGRESS = "upload_progress";
    public static final String MEMO = "memo";
    /**
     * Projection shared by both queries; every column read by the cursor mapping must appear here,
     * or getColumnIndex returns -1.
     */
    private final String[] allColumns = {FILEID, OSSID, RECORDID, STAFFID,
            PICNAME, FUNCTION, UPLOAD_PROGRESS, PATH, MEMO};

    public PictureDbHelper(Context context, String corpId) {
        this(context, null, corpId);
    }

    public PictureDbHelper(Context context, SQLiteDatabase.CursorFactory factory,
            String corpId) {
        super(context, corpId + DB_SUFFIX, factory, DBVERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // fileid is the primary key, so a replace with an existing fileid removes the old row
        // before inserting the new one.
        db.execSQL("CREATE table IF NOT EXISTS " + FILE_INFO_TB + " ("
                            + FILEID + " TEXT unique PRIMARY KEY, "
             + OSSID + " TEXT, " + STAFFID +" TEXT, "+ RECORDID
                            + " TEXT, " + PICNAME + " TEXT, " + PATH
                            + " TEXT, " + FUNCTION + " TEXT, " + UPLOAD_PROGRESS
                            + " TEXT, " + MEMO + " TEXT" + ")");

    }

    /**
     * 数据库文件的版本升级所调用的函数
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /***
     * 根据 fileId 查询图片信息，查不到时返回 null
     */
    public synchronized PicInfo getFileById(String fileId) {

        // Created before the query, so if anything in the try block throws, the error is logged
        // and this empty PicInfo is returned instead of null.
        PicInfo info = new PicInfo();
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        try {
            Cursor cursor = db.query(FILE_INFO_TB, allColumns,
                    FILEID + " =?", new String[] {
                        fileId
                    }, null, null, null);
            // Only the first row is read; fileid is unique, so at most one row can match.
            if (cursor.moveToFirst()) {

                info.setFileId(cursor.getString(cursor.getColumnIndex(FILEID)));
                info.setOssid(cursor.getString(cursor.getColumnIndex(OSSID)));
                info.setRecordId(cursor.getString(cursor
                        .getColumnIndex(RECORDID)));
                info.setStaffID(cursor.getString(cursor
                        .getColumnIndex(STAFFID)));
                info.setPicName(cursor.getString(cursor
                        .getColumnIndex(PICNAME)));
                info.setPath(cursor.getString(cursor
                        .getColumnIndex(PATH)));
                // upload_progress and function are declared TEXT but read with getInt, which
                // relies on SQLite converting the stored value to an integer.
                info.setUpload_progress(
                        cursor.getInt(cursor.getColumnIndex(UPLOAD_PROGRESS)));
                info.setFunction(
                        cursor.getInt(cursor.getColumnIndex(FUNCTION)));
                // The cursor is closed on this path and on the null return; after an exception
                // it stays open.
                cursor.close();
                db.setTransactionSuccessful();
            } else {
                cursor.close();
                // The finally block still runs endTransaction before this return, and since the
                // transaction was never marked successful it ends without committing.
                return null;
            }
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return info;
    }

    /***
     * 根据 recordId 查询该记录下的所有图片信息
     */
    public synchronized ArrayList<PicInfo> getFileByRecordId(String recordId) {

        // Returns an empty list when no row matches. If a throwable occurs partway through the
        // loop, the rows mapped so far are returned.
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<PicInfo> resultlist = new ArrayList<PicInfo>();
        db.beginTransaction();
        try {
            Cursor cursor = db.query(FILE_INFO_TB, allColumns,
                    RECORDID + " =?", new String[] {
                        recordId
                    }, null, null, null);
            while (cursor.moveToNext()) {
                PicInfo info = new PicInfo();

                info.setFileId(cursor.getString(cursor.getColumnIndex(FILEID)));
                info.setOssid(cursor.getString(cursor.getColumnIndex(OSSID)));
                info.setRecordId(cursor.getString(cursor
                        .getColumnIndex(RECORDID)));
                info.setStaffID(cursor.getString(cursor
                        .getColumnIndex(STAFFID)));
                info.setPicName(cursor.getString(cursor
                        .getColumnIndex(PICNAME)));
                info.setPath(cursor.getString(cursor.getColumnIndex(PATH)));
                info.setUpload_progress(
                        cursor.getInt(cursor.getColumnIndex(UPLOAD_PROGRESS)));

                info.setFunction(
                        cursor.getInt(cursor.getColumnIndex(FUNCTION)));
                resultlist.add(info);
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return resultlist;
    }

    /***
     * 向图片表中插入数据 如果已经存在 则是替换操作
     */
    public synchronized void replaceFile(ArrayList<PicInfo> list) {

        // A null list is ignored without opening the database.
        if (list != null) {
            SQLiteDatabase db = getWritableDatabase();
            // All items share one transaction, so a throwable for any item, such as a null entry,
            // rolls back every row written for this list.
            db.beginTransaction();
            try {
                for (PicInfo item : list) {
                    ContentValues values = new ContentValues();
                    values.put(FILEID, item.getFileId());
                    values.put(OSSID, item.getOssid());
                    values.put(STAFFID, item.getStaffID());
                    values.put(RECORDID, item.getRecordId());
                    values.put(PICNAME, item.getPicName());
                    values.put(PATH, item.getPath());
                    values.put(FUNCTION, item.getFunction());
                    values.put(UPLOAD_PROGRESS, item.getUpload_progress());
                    // SQLiteDatabase.replace catches SQLException itself and returns -1, so a
                    // failed row does not by itself stop the loop or the commit.
                    db.replace(FILE_INFO_TB, null, values);
                }
                db.setTransactionSuccessful();
            } catch (Throwable e) {
                CAMLog.v(TAG, e.toString());
            } finally {
                db.endTransaction();
            }
        }
    }

    public synchronized long replaceFile(PicInfo info) {

        // Stays -1 when the replace fails or a throwable is caught, for example a null info;
        // otherwise it holds the row ID of the inserted row.
        long result = -1;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(FILEID, info.getFileId());
            values.put(OSSID, info.getOssid());
            values.put(STAFFID, info.getStaffID());
            values.put(RECORDID, info.getRecordId());
            values.put(PICNAME, info.getPicName());
            values.put(PATH, info.getPath());
            values.put(FUNCTION, info.getFunction());
            values.put(UPLOAD_PROGRESS, info.getUpload_progress());
            result = db.replace(FILE_INFO_TB, null, values);
            db.setTransactionSuccessful();

        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return result;
    }

    public synchronized void deleFileByName(String picName) {
        // Null or empty names return before the database is opened.
        if (StringUtil.isEmpty(picName)) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // picname is not unique, so every row with this name is deleted.
            db.delete(FILE_INFO_TB, PICNAME + " =?", new String[] {
                picName
            });
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void deleFile(String fileId) {
        if (StringUtil.isEmpty(fileId)) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // fileid is the primary key, so at most one row is removed.
            db.delete(FILE_INFO_TB, FILEID + " =?", new String[] {
                fileId
            });
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }
    
    public synchronized void deleFileByRecordid(String recordId) {
        if (StringUtil.isEmpty(recordId)) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Removes every picture row that belongs to the record.
            db.delete(FILE_INFO_TB, RECORDID + " =?", new String[] {
                recordId
            });
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }

}
