/*
 * Keeps a per-account SQLite table of FileBean records, keyed by file id, in a database file named
 * after the account. Apart from updateFile, the data methods are synchronized on the helper, and
 * each one wraps its work in a single transaction. Reads rebuild FileBeans from rows, either all
 * rows, those under one parent, or one row by id or name. Writes upsert FileBeans with replace().
 * Boolean flags are written through ContentValues and read back with getInt, where non-zero means
 * true. Errors raised inside a transaction are logged under TAG and swallowed. updateFile replaces
 * the table contents with deleteAll followed by the list form of replaceFile.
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
public class YunFileDbHelper extends SQLiteOpenHelper {
    /**
     * Log tag for every error and every written file name that this class reports.
     */
    public static final String TAG = "respone yunfile";
    /**
     * Appended to the account id to form the database file name, so account id "7" gives
     * "7fileinfo.db" and each account has its own file.
     */
    public static final String DB_SUFFIX = "fileinfo.db";
    public static final String FILE_INFO_TB = "yunfile";
    /**
     * Passed to SQLiteOpenHelper: a new file gets onCreate, and raising this number makes the
     * helper call onUpgrade on existing files instead.
     */
    private static final int DBVERSION = 1;
    /**
     * Columns fetched by every read method. Values are then found by name with getColumnIndex, so
     * order here doesn't matter, but each name must exist in the table or the query fails.
     */
    private final String[] allColumns = { "fileid", "ossid", "state", "filename", "spell", "filepath", "filesize", "fileparent", "isfolder",
            "share", "createtime", "description", "extend" };

    public YunFileDbHelper(Context context, String accountId) {
        this(context, null, accountId);
    }

    /**
     * A null factory makes SQLiteOpenHelper use its default cursor. The database opens on the
     * first getReadableDatabase or getWritableDatabase call, not here.
     */
    public YunFileDbHelper(Context context, SQLiteDatabase.CursorFactory factory, String accountId) {
        super(context, accountId + DB_SUFFIX, factory, DBVERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS keeps this from failing on a file that already has the table. All columns
        // are TEXT, so numbers are stored as text; a size of 2048 is stored as "2048", and
        // booleans are stored as "1" or "0". The typed Cursor getters in the readers convert these
        // back. fileid being the key is what makes replace() overwrite instead of duplicate.
        db.execSQL("CREATE table IF NOT EXISTS " + FILE_INFO_TB + " (fileid TEXT unique PRIMARY KEY, ossid TEXT, state TEXT, "
                + "filename TEXT, spell TEXT, filepath TEXT, filesize TEXT, fileparent TEXT, isfolder TEXT, share TEXT, "
                + "createtime TEXT, description TEXT, extend TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /***
     * 获取单个文件
     * 
     * @param key
     * @return
     */
    public synchronized FileBean getFileById(String key) {
        // The read runs inside a transaction. On the not-found path it is never marked successful,
        // but since nothing was written, ending it undoes nothing.
        SQLiteDatabase database = this.getReadableDatabase();
        database.beginTransaction();
        FileBean fileInfo = new FileBean();
        try {
            // A null key makes Android's argument binding throw IllegalArgumentException. The
            // catch logs it, and the method returns the empty FileBean made above rather than
            // null.
            Cursor cursor = database.query(FILE_INFO_TB, allColumns, "fileid =?", new String[] { key }, null, null, null);
            // Only the first row is used; fileid is the primary key, so at most one row matches.
            if (cursor.moveToFirst()) {
                fileInfo.setId(cursor.getString(cursor.getColumnIndex("fileid")));
                fileInfo.setOssid(cursor.getString(cursor.getColumnIndex("ossid")));
                fileInfo.setStatus(cursor.getInt(cursor.getColumnIndex("state")));
                fileInfo.setName(cursor.getString(cursor.getColumnIndex("filename")));
                fileInfo.setPhonetic(cursor.getString(cursor.getColumnIndex("spell")));
                fileInfo.setPath(cursor.getString(cursor.getColumnIndex("filepath")));
                fileInfo.setSize(cursor.getLong(cursor.getColumnIndex("filesize")));
                fileInfo.setParent(cursor.getString(cursor.getColumnIndex("fileparent")));
                // Booleans are stored as 1/0, so any non-zero value reads as true. Zero or null
                // reads as false.
                fileInfo.setDirectory(cursor.getInt(cursor.getColumnIndex("isfolder")) != 0);
                fileInfo.setShared(cursor.getInt(cursor.getColumnIndex("share")) != 0);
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
            // If mapping fails partway, the error is logged and the partly filled bean is
            // returned, so non-null does not mean every field was read.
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
            // filename is not unique, so several rows can match. With no ORDER BY, the first row
            // SQLite returns is the one used.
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
                fileInfo.setDirectory(cursor.getInt(cursor.getColumnIndex("isfolder")) != 0);
                fileInfo.setShared(cursor.getInt(cursor.getColumnIndex("share")) != 0);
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
     * 添加多个文件或更新已存在文件
     * 
     * @param fileinfos
     */
    public synchronized void replaceFile(List<FileBean> fileinfos) {
        // The whole list is written in one transaction and committed together at the end.
        SQLiteDatabase database = this.getWritableDatabase();
        database.beginTransaction();
        try {
            // An empty list commits an empty transaction. A null element throws on its first
            // getter, and the catch rolls back every row queued so far.
            for (FileBean fileInfo : fileinfos) {
                ContentValues values = new ContentValues();
                values.put("fileid", fileInfo.getId());
                values.put("ossid", fileInfo.getOssid());
                values.put("state", fileInfo.getStatus());
                values.put("filename", fileInfo.getName());
                values.put("spell", fileInfo.getPhonetic());
                values.put("spell", fileInfo.getPhonetic());
                values.put("filepath", fileInfo.getPath());
                values.put("filesize", fileInfo.getSize());
                values.put("fileparent", fileInfo.getParent());
                values.put("isfolder", fileInfo.isDirectory());
                values.put("share", fileInfo.isShared());
                values.put("createtime", fileInfo.getDate());
                values.put("description", fileInfo.getDescription());
                values.put("extend", fileInfo.getExtend());
                // replace() is INSERT OR REPLACE on fileid: an existing row with the same id is
                // deleted and the new one inserted. SQL errors make it log and return -1 instead
                // of throwing, so a rejected row is skipped and the others still commit.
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
        // Performs the same upsert as the list form, in its own transaction. A null fileInfo
        // throws on its first getter, and that error is only logged.
        SQLiteDatabase database = this.getWritableDatabase();
        database.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("fileid", fileInfo.getId());
            values.put("ossid", fileInfo.getOssid());
            values.put("state", fileInfo.getStatus());
            values.put("filename", fileInfo.getName());
            values.put("spell", fileInfo.getPhonetic());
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
     * Not synchronized: deleteAll and replaceFile each lock and commit separately, so the table is
     * emptied and committed before the new rows go in. An empty list changes nothing. A list of 3
     * beans leaves exactly those 3 rows, unless replace() rejects some of them.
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
            // With no selection and no ORDER BY, every row is returned in SQLite's order. An empty
            // table gives an empty list, not null.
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
                fileInfo.setDirectory(cursor.getInt(cursor.getColumnIndex("isfolder")) != 0);
                fileInfo.setShared(cursor.getInt(cursor.getColumnIndex("share")) != 0);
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
     * 获取指定父目录下的文件
     * 
     * @param parrent
     * @return
     */
    public synchronized List<FileBean> getAllFile( String parrent) {
        // Returns the rows whose fileparent equals parrent exactly, in SQLite's order, or an empty
        // list when none match.
        SQLiteDatabase database = this.getReadableDatabase();
        database.beginTransaction();
        List<FileBean> filesList = new ArrayList<FileBean>();
        try {
            // A null parrent makes the argument binding throw IllegalArgumentException, which is
            // logged, so the result is an empty list. Rows with a null parent cannot be fetched
            // this way.
            Cursor cursor = database.query(FILE_INFO_TB, allColumns,  "fileparent =?", new String[] { parrent }, null, null, null);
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
                fileInfo.setDirectory(cursor.getInt(cursor.getColumnIndex("isfolder")) != 0);
                fileInfo.setShared(cursor.getInt(cursor.getColumnIndex("share")) != 0);
                fileInfo.setDate(cursor.getLong(cursor.getColumnIndex("createtime")));
                fileInfo.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                fileInfo.setExtend(cursor.getString(cursor.getColumnIndex("extend")));
                filesList.add(fileInfo);
            }
            cursor.close();
            database.setTransactionSuccessful();
        } catch (Throwable e) {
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
