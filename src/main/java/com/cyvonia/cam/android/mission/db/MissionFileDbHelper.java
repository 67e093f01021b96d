/*
 * Stores per-user mission file records in one SQLite table, missionfile, keyed by fileid and
 * grouped by recordid. The constructors choose a database file per user, and onCreate builds the
 * table. The read methods map cursor rows onto FileBean objects, and the write methods turn
 * FileBean fields or single values back into rows. Each query and write method opens the database
 * through the SQLiteOpenHelper getters and runs its work in a transaction that is marked
 * successful only when no exception occurs; any Throwable is logged and swallowed rather than
 * propagated. The is_uploading column, written by replaceFiles and updUploading, is what lets
 * delFilesByRecrodIdButUploading keep rows that are still uploading.
 */
package com.cyvonia.cam.android.mission.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.ArrayList;

/**
 * Open helper for one user's database, with a single table of twenty-two TEXT columns; numbers and
 * 1/0 flags written into those columns are read back with getInt or getLong.
 */
public class MissionFileDbHelper extends SQLiteOpenHelper {
    public static final String TAG = "respone MissionFileDbHelper";
    /**
     * Appended to the user id to form the database file name, e.g. user "u42" gives
     * "u42missionfileinfo.db", so each user id gets a separate file.
     */
    public static final String DB_SUFFIX = "missionfileinfo.db";
    /**
     * Passed to SQLiteOpenHelper; onUpgrade is invoked only when this value is higher than the
     * version stored in an existing file.
     */
    private final static int DBVERSION = 1;
    /**
     * Name of the upload flag column: rows holding UPLOADING_FINISH (0) can be removed by
     * delFilesByRecrodIdButUploading, while rows holding UPLOADING_UNFINISH (1) are kept by it.
     */
    public static final String IS_UPLOADING = "is_uploading";
    public static final int UPLOADING_FINISH = 0;
    public static final int UPLOADING_UNFINISH = 1;

    /**
     * Uses the default cursor factory by passing null to the full constructor.
     */
    public MissionFileDbHelper(Context context, String userId) {
        this(context, null, userId);
    }

    public MissionFileDbHelper(Context context, SQLiteDatabase.CursorFactory factory,
            String userId) {
        // The file name is a plain concatenation, so a null userId yields
        // "nullmissionfileinfo.db".
        super(context, userId + DB_SUFFIX, factory, DBVERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file is first created, and IF NOT EXISTS keeps a repeated run
        // harmless. fileid is both unique and the primary key, which is what lets db.replace in
        // replaceFiles overwrite the row for an existing id. With TEXT affinity, integers such as
        // state or filesize are stored as text.
        db.execSQL("CREATE table IF NOT EXISTS missionfile (fileid TEXT unique PRIMARY KEY, "
                + IS_UPLOADING
                + " TEXT, "
                + "recordid TEXT, "
                + "ossid TEXT, "
                + "state TEXT, "
                + "filename TEXT, "
                + "orifilename TEXT, "
                + "spell TEXT, "
                + "filepath TEXT, "
                + "filesize TEXT, "
                + "fileparent TEXT, "
                + "isfolder TEXT, "
                + "share TEXT, "
                + "createtime TEXT, "
                + "description TEXT, "
                + "threadid TEXT, "
                + "type TEXT, "
                + "chatmessage TEXT, "
                + "tarfolderid TEXT, "
                + "isyun TEXT, " + "isrecent TEXT, " + "extend TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Table name used by the query, update and delete calls; the raw SQL in onCreate,
     * delFileByFileId and deleteAll spells "missionfile" out literally, so a rename must change
     * those strings too.
     */
    public static final String FILE_INFO_TB = "missionfile";

    /**
     * Projection for full-row reads; it leaves out is_uploading, so no FileBean built here carries
     * the upload flag.
     */
    private final String[] allColumns = { "recordid", "fileid", "ossid",
            "state", "filename", "orifilename", "spell", "filepath", "filesize",
            "fileparent", "isfolder", "share", "createtime", "description",
            "threadid", "type", "chatmessage", "tarfolderid", "isrecent",
            "isyun", "extend" };

    /**
     * Loads the row with this fileid into a FileBean. It returns the filled bean when a row is
     * found and null when none matches. When an exception is caught, it returns the bean as filled
     * so far, which can be partly set or empty.
     */
    public synchronized FileBean getFileById(String fileId) {
        FileBean fileBean = new FileBean();
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        Cursor c = null;
        try {
            c = db.query(FILE_INFO_TB, allColumns, "fileid =?",
                    new String[] { fileId }, null, null, null);
            if (c.moveToFirst()) {
                fileBean.setRecordId(c.getString(c.getColumnIndex("recordid")));
                fileBean.setId(c.getString(c.getColumnIndex("fileid")));
                fileBean.setOssid(c.getString(c.getColumnIndex("ossid")));
                fileBean.setStatus(c.getInt(c.getColumnIndex("state")));
                fileBean.setName(c.getString(c.getColumnIndex("filename")));
                fileBean.setOriName(c.getString(c
                        .getColumnIndex("orifilename")));
                fileBean.setPhonetic(c.getString(c.getColumnIndex("spell")));
                fileBean.setPath(c.getString(c.getColumnIndex("filepath")));
                fileBean.setSize(c.getLong(c.getColumnIndex("filesize")));
                fileBean.setParent(c.getString(c.getColumnIndex("fileparent")));
                // isfolder, share, isyun and isrecent hold 1 or 0 as written by replaceFiles, and
                // only 1 maps to true.
                fileBean.setDirectory(c.getInt(c.getColumnIndex("isfolder")) == 1);
                fileBean.setShared(c.getInt(c.getColumnIndex("share")) == 1);
                fileBean.setDate(c.getLong(c.getColumnIndex("createtime")));
                fileBean.setDescription(c.getString(c
                        .getColumnIndex("description")));
                fileBean.setRunnableId(c
                        .getString(c.getColumnIndex("threadid")));
                fileBean.setType(c.getInt(c.getColumnIndex("type")));
                fileBean.setChatMessage(c.getString(c
                        .getColumnIndex("chatmessage")));
                fileBean.setTarFolderId(c.getString(c
                        .getColumnIndex("tarfolderid")));
                fileBean.setYun(c.getInt(c.getColumnIndex("isyun")) == 1);
                fileBean.setRecent(c.getInt(c.getColumnIndex("isrecent")) == 1);
                fileBean.setExtend(c.getString(c.getColumnIndex("extend")));
                // An empty threadid falls back to the file id, so the runnable id is non-empty
                // whenever fileid is.
                if (StringUtil.isEmpty(fileBean.getRunnableId())) {
                    fileBean.setRunnableId(fileBean.getId());
                }
                // Closing and nulling the cursor here stops the finally block from closing it a
                // second time. Marking the transaction successful before the return makes
                // endTransaction in finally commit instead of roll back.
                c.close();
                c = null;
                db.setTransactionSuccessful();
                // Returning inside try still runs finally, which ends the transaction.
                return fileBean;
            }
        } catch (Throwable e) {
            CAMLog.v(TAG, "getFileById" + e.toString());
            return fileBean;
        } finally {
            db.endTransaction();
            if (c != null) {
                c.close();
            }
        }
        // Reached only when the query found no row for this fileid.
        return null;
    }

    /**
     * 获取同一拓展id下的文件
     * @param id
     */
    public synchronized ArrayList<FileBean> getFilesByRecordId(String id) {
        // A null or empty id returns null instead of a list. A lookup that matches nothing returns
        // an empty list. A lookup that fails part way returns the beans collected before the
        // failure.
        if(StringUtil.isEmpty(id)){
            return null;
        }
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<FileBean> retList = new ArrayList<FileBean>();
        db.beginTransaction();
        Cursor c = null;
        try {
            c = db.query(FILE_INFO_TB, allColumns, "recordid =? "
                    , new String[] { id },
                    null, null, null);
            // Unlike getFileById, this mapping leaves description, chatMessage, tarFolderId and
            // recent unset on each bean.
            while (c.moveToNext()) {
                FileBean fileBean = new FileBean();
                // Taken from the argument instead of the cursor; the WHERE clause makes the two
                // equal.
                fileBean.setRecordId(id);
                fileBean.setId(c.getString(c.getColumnIndex("fileid")));
                fileBean.setOssid(c.getString(c.getColumnIndex("ossid")));
                fileBean.setStatus(c.getInt(c.getColumnIndex("state")));
                fileBean.setName(c.getString(c.getColumnIndex("filename")));
                fileBean.setPath(c.getString(c.getColumnIndex("filepath")));
                fileBean.setOriName(c.getString(c
                        .getColumnIndex("orifilename")));
                if (!StringUtil.isEmpty(fileBean.getName())) {
                    String phonetic = PinYin.transform(fileBean.getName());
                    fileBean.setPhonetic(phonetic);
                }
                fileBean.setPhonetic(c.getString(c.getColumnIndex("spell")));
                fileBean.setSize(c.getLong(c.getColumnIndex("filesize")));
                fileBean.setParent(c.getString(c.getColumnIndex("fileparent")));
                fileBean.setDirectory(c.getInt(c.getColumnIndex("isfolder")) == 1);
                fileBean.setShared(c.getInt(c.getColumnIndex("share")) == 1);
                fileBean.setDate(c.getLong(c.getColumnIndex("createtime")));
                fileBean.setType(c.getInt(c.getColumnIndex("type")));
                fileBean.setYun(c.getInt(c.getColumnIndex("isyun")) == 1);
                fileBean.setExtend(c.getString(c.getColumnIndex("extend")));
                fileBean.setRunnableId(c
                        .getString(c.getColumnIndex("threadid")));
                // Same fallback as getFileById: the file id stands in for an empty threadid.
                if (StringUtil.isEmpty(fileBean.getRunnableId())) {
                    fileBean.setRunnableId(fileBean.getId());
                }
                retList.add(fileBean);
            }
            c.close();
            c = null;
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, "getFilesByRecordId" + e.toString());
        } finally {
            db.endTransaction();
            if (c != null) {
                c.close();
            }
        }

        return retList;
    }

    /**
     * 得到文件当前的状态
     *
     * @param fileId
     */
    public synchronized int getStatusByFileId(String fileId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = null;
        // Stays -1 when no row has this fileid or the query throws; otherwise it is the stored
        // state parsed as an int.
        int status = -1;
        db.beginTransaction();
        try {
            c = db.query(FILE_INFO_TB, new String[] { "fileid", "state" },
                    "fileid =?", new String[] { fileId }, null, null, null);
            if (c.moveToFirst()) {
                status = c.getInt(c.getColumnIndex("state"));
            }
            c.close();
            c = null;
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
            if (c != null) {
                c.close();
            }
        }
        return status;
    }

    /**
     * 得到文件当前的状态
     *
     * @param filePath
     */
    public synchronized int getStatusByFilePath(String filePath) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = null;
        // Same result rules as getStatusByFileId, but matched on filepath. filepath is not unique,
        // so when several rows share a path the first row the cursor returns wins, and the query
        // gives no ordering.
        int status = -1;
        db.beginTransaction();
        try {
            c = db.query(FILE_INFO_TB, new String[] { "filepath", "state" },
                    "filepath =?", new String[] { filePath }, null, null, null);
            if (c.moveToFirst()) {
                status = c.getInt(c.getColumnIndex("state"));
            }
            c.close();
            c = null;
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
            if (c != null) {
                c.close();
            }
        }
        return status;
    }

    public synchronized String getFilepath(String fileId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = null;
        // Stays "" when no row matches or the query fails; a matching row whose filepath is NULL
        // yields null.
        String ret = "";
        db.beginTransaction();
        try {
            c = db.query(FILE_INFO_TB, new String[] { "filepath" },
                    "fileid =?", new String[] { fileId }, null, null, null);
            if (c.moveToFirst()) {
                ret = c.getString(c.getColumnIndex("filepath"));
            }
            c.close();
            c = null;
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    public synchronized String getOriName(String fileId) {
        // Gives null for an empty id, "" for an id with no row or a failed query, and otherwise
        // the stored original name.
        if(StringUtil.isEmpty(fileId)){
            return null;
        }
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = null;
        String ret = "";
        db.beginTransaction();
        try {
            c = db.query(FILE_INFO_TB, new String[] { "orifilename" },
                    "fileid =?", new String[] { fileId }, null, null,
                    null);
            if (c.moveToFirst()) {
                ret = c.getString(c.getColumnIndex("orifilename"));
            }
            c.close();
            c = null;
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, "getOriName" + e.toString());
        } finally {
            db.endTransaction();
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * 判断文件是否在该数据库已经存在
     *
     * @param fileId
     */
    public boolean isFileExit(String fileId) {
        if(StringUtil.isEmpty(fileId)){
            return false;
        }
        SQLiteDatabase db = this.getReadableDatabase();
        // fileid is unique, so the count checked below is 0 or 1. An empty id returns false before
        // the database is opened.
        boolean ret = false;
        Cursor c = null;
        db.beginTransaction();
        try {
            c = db.query(FILE_INFO_TB, new String[] { "fileid" }, "fileid =?",
                    new String[] { fileId }, null, null, null);
            // Logs the count at error level on every call.
            CAMLog.e("missiontag", "isFileExit c.getCount()=" + c.getCount());
            if (c.getCount() > 0) {
                ret = true;
            }

            c.close();
            c = null;
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, "isFileExit" + e.toString());
        } finally {
            db.endTransaction();
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    public synchronized void replaceFiles(ArrayList<FileBean> list) {
        // A null or empty list returns without opening the database.
        if (list == null || list.size() == 0) {
            return;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        // One transaction covers the whole batch, so a failure on any bean rolls back every row
        // written before it.
        db.beginTransaction();
        try {
            for (FileBean info : list) {
                ContentValues cv = new ContentValues();
                cv.put("recordid", info.getRecordId());
                cv.put("fileid", info.getId());
                cv.put("ossid", info.getOssid());
                cv.put("state", info.getStatus());
                cv.put("filename", info.getName());
                cv.put("orifilename", info.getOriName());
                cv.put("spell", info.getPhonetic());
                cv.put("filepath", info.getPath());
                cv.put("filesize", info.getSize());
                cv.put("fileparent", info.getParent());
                cv.put("isfolder", info.isDirectory() ? 1 : 0);
                cv.put("share", info.isShared() ? 1 : 0);
                cv.put("createtime", info.getDate());
                cv.put("description", info.getDescription());
                cv.put("threadid", info.getRunnableId());
                cv.put("type", info.getType());
                cv.put("chatmessage", info.getChatMessage());
                cv.put("tarfolderid", info.getTarFolderId());
                cv.put("isyun", info.isYun() ? 1 : 0);
                cv.put("isrecent", info.isRecent() ? 1 : 0);
                cv.put("extend", info.getExtend());
                cv.put(IS_UPLOADING, UPLOADING_FINISH);//标识这条数据处于已经上传完毕状态
                // Replace removes any existing row with the same fileid and inserts this one.
                // Because is_uploading is set to UPLOADING_FINISH above, any flag set earlier
                // through updUploading is reset.
                db.replace(FILE_INFO_TB, null, cv);
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, "replaceFiles" + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void updOssid(String fileId, String ossId) {
        // A no-op when either value is empty; a fileid that has no row updates nothing and reports
        // nothing.
        if (StringUtil.isEmpty(fileId) || StringUtil.isEmpty(ossId)) {
            return;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("ossid", ossId);
            db.update(FILE_INFO_TB, cv, "fileid=?", new String[] { fileId });
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, "updOssid" + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void updFileStatus(String fileId, int status) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            // Only the state column changes; getStatusByFileId reads this value back.
            cv.put("state", status);
            db.update(FILE_INFO_TB, cv, "fileid=?", new String[] { fileId });
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, "updFileStatus" + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void updFileId(String oldId, String newId) {
        // A no-op when either id is empty.
        if (StringUtil.isEmpty(oldId) || StringUtil.isEmpty(newId)) {
            return;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("fileid", newId);
            // Changes the primary key. If newId already belongs to another row, the unique
            // constraint makes update throw; the throw is caught and logged, and the rollback
            // leaves the old row in place.
            db.update(FILE_INFO_TB, cv, "fileid=?", new String[] { oldId });
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, "updFileId" + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void updUploading(String fileId, int isUploading) {
        if (StringUtil.isEmpty(fileId) || StringUtil.isEmpty(fileId)) {
            return;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            // Stored with TEXT affinity, so 0 becomes '0', which delFilesByRecrodIdButUploading
            // compares against.
            cv.put(IS_UPLOADING, isUploading);
            db.update(FILE_INFO_TB, cv, "fileid=?", new String[] { fileId });
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, "updUploading" + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void delFilesByRecrodId(String recordId) {
        if(StringUtil.isEmpty(recordId)){
            return;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            // Removes every row of this record, whatever its upload flag.
            db.delete(FILE_INFO_TB, "recordid =?", new String[] { recordId });
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, "delFilesByRecrodId" + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 根据拓展字段删除数据
     * @param recordIdList
     */
    public synchronized void delFilesByRecrodId(ArrayList<String> recordIdList) {
        if (recordIdList == null || recordIdList.size() == 0) {
            return;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            // Empty ids are skipped. All deletes share one transaction, so a failure on a later id
            // also rolls back the earlier deletes.
            for (String recordId : recordIdList) {
                if (StringUtil.isEmpty(recordId)) {
                    continue;
                }
                db.delete(FILE_INFO_TB, "recordid =?",
                        new String[] { recordId });
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, "delFilesByRecrodId" + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 根据拓展字段删除数据-除去正在上传的数据
     * @param recordIdList
     */
    public synchronized void delFilesByRecrodIdButUploading(
            ArrayList<String> recordIdList) {
        if (recordIdList == null || recordIdList.size() == 0) {
            return;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            for (String recordId : recordIdList) {
                if (StringUtil.isEmpty(recordId)) {
                    continue;
                }
                // The flag is bound as the string "0". TEXT affinity stores an integer 0 from
                // replaceFiles or updUploading as '0', so those rows match and are deleted, while
                // rows flagged 1 are left in place.
                db.delete(FILE_INFO_TB, "recordid =? and " + IS_UPLOADING
                        + " =?",
                        new String[] { recordId, String.valueOf(UPLOADING_FINISH) });
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, "delFilesByRecrodIdButUploading" + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 根据fileid删除
     * @param fileId
     */
    public synchronized void delFileByFileId(String fileId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            // Raw SQL with a bound argument; unlike the other deletes, fileId is not checked for
            // emptiness first.
            db.execSQL("delete from missionfile where fileid =?",
                    new String[] { fileId });
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, "delFileByFileId" + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void delFilesByFileId(ArrayList<String> fileIdList) {
        if (fileIdList == null || fileIdList.size() == 0) {
            return;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            // Empty ids are skipped, and one transaction covers all the deletes, so a failure
            // rolls back the whole batch.
            for (String fileId : fileIdList) {
                if (StringUtil.isEmpty(fileId)) {
                    continue;
                }
                db.delete(FILE_INFO_TB, "fileid =?", new String[] { fileId });
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, "delFilesByFileId" + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            // Removes every row but keeps the table and the database file.
            db.execSQL("delete from missionfile");
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, "deleteAll" + e.toString());
        } finally {
            db.endTransaction();
        }
    }
}
