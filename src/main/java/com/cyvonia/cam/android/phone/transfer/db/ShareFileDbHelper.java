/*
 * Keeps a per-account SQLite table of FileBean records, keyed by file id, in a database file named
 * after the account. Apart from updateFile, the data methods are synchronized on the helper, and
 * each one wraps its work in a single transaction. Reads map every stored column back onto a new
 * FileBean. Writes turn a FileBean into ContentValues and upsert it with replace(). Errors raised
 * inside a transaction are logged under TAG and swallowed rather than thrown. updateFile swaps the
 * whole table contents by calling deleteAll and then the list form of replaceFile.
 */
package com.cyvonia.cam.android.phone.transfer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.ArrayList;
import java.util.List;

/***
 * 本地文件数据库
 */
public class ShareFileDbHelper extends SQLiteOpenHelper {
    /**
     * Log tag for every error and every written file name that this class reports.
     */
    public static final String TAG = "respone sharefile";
    /**
     * Appended to the account id to form the database file name, so account id "42" gives the file
     * "42fileinfo.db" and each account has its own file.
     */
    public static final String DB_SUFFIX = "fileinfo.db";
    public static final String FILE_INFO_TB = "sharefile";
    /**
     * Passed to SQLiteOpenHelper: a new file gets onCreate, and raising this number makes the
     * helper call onUpgrade on existing files instead.
     */
    private static final int DBVERSION = 1;
    /**
     * Columns fetched by the read methods. Values are then looked up by name with getColumnIndex,
     * so the order here doesn't matter, but each name must exist in the table or the query fails.
     */
    private final String[] allColumns = { "fileid", "ossid", "state", "filename", "spell", "filepath", "filesize", "fileparent", "isfolder",
            "share", "createtime", "description", "extend" };

    public ShareFileDbHelper(Context context, String accountId) {
        this(context, null, accountId);
    }

    /**
     * A null factory makes SQLiteOpenHelper use its default cursor. The file is opened on the
     * first getReadableDatabase or getWritableDatabase call, not here.
     */
    public ShareFileDbHelper(Context context, SQLiteDatabase.CursorFactory factory, String accountId) {
        super(context, accountId + DB_SUFFIX, factory, DBVERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets this run against a file that already has the table. Every column is
        // TEXT, so ints, longs and booleans written later are stored as text; a status of 3 is
        // stored as "3" and turned back into 3 by the typed Cursor getters. fileid being the key
        // is what lets replace() overwrite a row instead of adding a second one.
        db.execSQL("CREATE table IF NOT EXISTS " + FILE_INFO_TB + " (fileid TEXT unique PRIMARY KEY, ossid TEXT, state"
                + " TEXT,filename TEXT, spell TEXT, filepath TEXT, filesize TEXT, fileparent TEXT, isfolder TEXT, staffid TEXT, share TEXT, createtime TEXT, description TEXT, extend TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * replaceFile writes booleans through ContentValues, which SQLite receives as 1 or 0 and keeps
     * as "1" or "0" in these TEXT columns. That is why "1" is accepted here alongside the word
     * true.
     */
    private static boolean readFlag(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndex(column));
        return "1".equals(value) || Boolean.parseBoolean(value);
    }

    /***
     * 获取单个文件
     * 
     * @param key
     * @return
     */
    public synchronized FileBean getFileById(String key) {
        // The read runs inside a transaction that is never marked successful on the not-found
        // path; since nothing is written, ending it undoes nothing.
        SQLiteDatabase database = this.getReadableDatabase();
        database.beginTransaction();
        FileBean fileInfo = new FileBean();
        try {
            // A null key makes Android's argument binding throw IllegalArgumentException. The
            // catch logs it, and the method then returns the empty FileBean created above instead
            // of null.
            Cursor cursor = database.query(FILE_INFO_TB, allColumns, "fileid =?", new String[] { key }, null, null, null);
            // Only the first row is read; fileid is the primary key, so at most one row can match.
            if (cursor.moveToFirst()) {
                fileInfo.setId(cursor.getString(cursor.getColumnIndex("fileid")));
                fileInfo.setOssid(cursor.getString(cursor.getColumnIndex("ossid")));
                fileInfo.setStatus(cursor.getInt(cursor.getColumnIndex("state")));
                fileInfo.setName(cursor.getString(cursor.getColumnIndex("filename")));
                fileInfo.setPhonetic(cursor.getString(cursor.getColumnIndex("spell")));
                fileInfo.setPath(cursor.getString(cursor.getColumnIndex("filepath")));
                fileInfo.setSize(cursor.getLong(cursor.getColumnIndex("filesize")));
                fileInfo.setParent(cursor.getString(cursor.getColumnIndex("fileparent")));
                // readFlag gives true for the stored text "1" or "true", ignoring case. Any other
                // stored value, or null, reads as false.
                fileInfo.setDirectory(readFlag(cursor, "isfolder"));
                fileInfo.setShared(readFlag(cursor, "share"));
                fileInfo.setDate(cursor.getLong(cursor.getColumnIndex("createtime")));
                fileInfo.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                fileInfo.setExtend(cursor.getString(cursor.getColumnIndex("extend")));
            } else {
                // No matching row gives null; the finally block still ends the transaction on this
                // early return.
                return null;
            }
            cursor.close();
            database.setTransactionSuccessful();

        } catch (Throwable e) {
            // A failure partway through mapping is logged and the partly filled bean is returned,
            // so a non-null result does not prove every field was read.
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
        return fileInfo;
    }

    /***
     * 获取单个文件
     * 
     * @param key
     * @return
     */
    public synchronized FileBean getFileByName(String key) {
        SQLiteDatabase database = this.getReadableDatabase();
        database.beginTransaction();
        FileBean fileInfo = new FileBean();
        try {
            // filename is not unique, so several rows can match. With no ORDER BY, moveToFirst
            // takes whichever one SQLite returns first.
            Cursor cursor = database.query(FILE_INFO_TB, allColumns, "filename =?", new String[] { key }, null, null, null);
            if (cursor.moveToFirst()) {
                fileInfo.setId(cursor.getString(cursor.getColumnIndex("fileid")));
                fileInfo.setOssid(cursor.getString(cursor.getColumnIndex("ossid")));
                fileInfo.setStatus(cursor.getInt(cursor.getColumnIndex("state")));
                fileInfo.setName(cursor.getString(cursor.getColumnIndex("filename")));
                fileInfo.setPhonetic(cursor.getString(cursor.getColumnIndex("spell")));
                fileInfo.setPath(cursor.getString(cursor.getColumnIndex("filepath")));
                fileInfo.setSize(cursor.getLong(cursor.getColumnIndex("filesize")));
                fileInfo.setParent(cursor.getString(cursor.getColumnIndex("fileparent")));
                fileInfo.setDirectory(readFlag(cursor, "isfolder"));
                fileInfo.setShared(readFlag(cursor, "share"));
                fileInfo.setDate(cursor.getLong(cursor.getColumnIndex("createtime")));
                fileInfo.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                fileInfo.setExtend(cursor.getString(cursor.getColumnIndex("extend")));
            } else {
                return null;
            }
            cursor.close();
            database.setTransactionSuccessful();

        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
        return fileInfo;
    }

    /***
     * 逐个组装文件数据写入数据库并打印文件名
     * 
     * @param fileinfos
     */
    public synchronized void replaceFile(List<FileBean> fileinfos) {
        // All rows in the list share one transaction and are committed together by
        // setTransactionSuccessful and endTransaction.
        SQLiteDatabase database = this.getWritableDatabase();
        database.beginTransaction();
        try {
            // An empty list commits an empty transaction. A null element throws on its first
            // getter, and the catch then rolls back every row queued so far in this batch.
            for (FileBean fileInfo : fileinfos) {
                ContentValues values = new ContentValues();
                values.put("ossid", fileInfo.getOssid());
                values.put("fileid", fileInfo.getId());
                values.put("state", fileInfo.getStatus());
                values.put("filename", fileInfo.getName());
                values.put("spell", fileInfo.getPhonetic());
                values.put("filepath", fileInfo.getPath());
                values.put("filesize", fileInfo.getSize());
                values.put("fileparent", fileInfo.getParent());
                values.put("isfolder", fileInfo.isDirectory());
                values.put("share", fileInfo.isShared());
                values.put("createtime", fileInfo.getDate());
                values.put("description", fileInfo.getDescription());
                values.put("extend", fileInfo.getExtend());
                // replace() is INSERT OR REPLACE on the fileid key: any existing row with that id
                // is deleted and the new row inserted. It reports SQL errors by logging and
                // returning -1 rather than throwing, so a rejected row is skipped while the rest
                // still commit.
                database.replace(FILE_INFO_TB, null, values);
                // Names that StringUtil.isEmpty reports as empty are logged as an empty string.
                CAMLog.v(TAG, StringUtil.isEmpty(fileInfo.getName()) ? "" : fileInfo.getName());
            }
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
    }

    /***
     * 添加/修改单个文件到数据库
     * 
     * @param fileInfo
     */
    public synchronized void replaceFile(FileBean fileInfo) {
        // Performs the same upsert as the list form, committed on its own. A null fileInfo throws
        // on its first getter, and that error is only logged.
        SQLiteDatabase database = this.getWritableDatabase();
        database.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("fileid", fileInfo.getId());
            values.put("ossid", fileInfo.getOssid());
            values.put("state", fileInfo.getStatus());
            values.put("filename", fileInfo.getName());
            values.put("spell", fileInfo.getPhonetic());
            values.put("filepath", fileInfo.getPath());
            values.put("filesize", fileInfo.getSize());
            values.put("fileparent", fileInfo.getParent());
            values.put("isfolder", fileInfo.isDirectory());
            values.put("share", fileInfo.isShared());
            values.put("createtime", fileInfo.getDate());
            values.put("description", fileInfo.getDescription());
            values.put("extend", fileInfo.getExtend());

            database.replace(FILE_INFO_TB, null, values);
            database.setTransactionSuccessful();

        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Not synchronized itself: deleteAll and replaceFile each take the lock and commit in their
     * own transaction, so the wipe is committed before any insert starts. An empty list leaves the
     * table untouched. A list of 5 beans first empties the table, then inserts those 5 rows.
     */
    public void updateFile(List<FileBean> fileInfos) {
        if (fileInfos.size() > 0) {
            deleteAll();
            replaceFile(fileInfos);
        }
    }

    /***
     * 获取数据库所有文件
     * 
     * @return
     */
    public synchronized List<FileBean> getAllFile() {
        SQLiteDatabase database = this.getReadableDatabase();
        database.beginTransaction();
        List<FileBean> filesList = new ArrayList<FileBean>();
        try {
            // With no selection and no ORDER BY, every row comes back in whatever order SQLite
            // returns it. An empty table gives an empty list, not null.
            Cursor cursor = database.query(FILE_INFO_TB, allColumns, null, null, null, null, null);
            while (cursor.moveToNext()) {
                FileBean fileInfo = new FileBean();
                fileInfo.setId(cursor.getString(cursor.getColumnIndex("fileid")));
                fileInfo.setOssid(cursor.getString(cursor.getColumnIndex("ossid")));
                fileInfo.setStatus(cursor.getInt(cursor.getColumnIndex("state")));
                fileInfo.setName(cursor.getString(cursor.getColumnIndex("filename")));
                fileInfo.setPhonetic(cursor.getString(cursor.getColumnIndex("spell")));
                fileInfo.setPath(cursor.getString(cursor.getColumnIndex("filepath")));
                fileInfo.setSize(cursor.getLong(cursor.getColumnIndex("filesize")));
                fileInfo.setParent(cursor.getString(cursor.getColumnIndex("fileparent")));
                fileInfo.setDirectory(readFlag(cursor, "isfolder"));
                fileInfo.setShared(readFlag(cursor, "share"));
                fileInfo.setDate(cursor.getLong(cursor.getColumnIndex("createtime")));
                fileInfo.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                fileInfo.setExtend(cursor.getString(cursor.getColumnIndex("extend")));
                filesList.add(fileInfo);
            }
            cursor.close();
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            // On a failure mid-scan, the rows mapped so far are still returned.
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
        return filesList;
    }

    /***
     * 根据文件id删除记录
     * 
     * @param key
     */
    public synchronized void delFileById(String key) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            // Deletes the row whose fileid matches; an id with no row deletes nothing and raises
            // no error.
            database.execSQL("delete from " + FILE_INFO_TB + " where fileid =?", new String[] { key });
            database.setTransactionSuccessful();

        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 根据文件名删除记录
     * 
     * @param key
     */
    public synchronized void delFileByName(String key) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.beginTransaction();
        try {
            // Removes every row with this name, since filename is not unique.
            database.execSQL("delete from " + FILE_INFO_TB + " where filename =?", new String[] { key });
            database.setTransactionSuccessful();

        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
    }

    /***
     * 删除所有记录
     */
    public synchronized void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            String sql1 = "delete from " + FILE_INFO_TB;
            // Empties the table but keeps it and its schema, so later writes need no onCreate.
            db.execSQL(sql1);
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }
}
