/*
 * Keeps a per-account SQLite table of file records, one row per fileid, and converts rows to and
 * from FileBean objects. Writers take a bean, a chat message whose content JSONParseHelper parses
 * into a bean, or a few single fields. They build ContentValues and apply them with replace,
 * insert, update or delete. Readers query by fileid, by filepath, or by the isyun and isrecent
 * flags, and copy the columns back into beans or single values. Nearly every method is
 * synchronized on the helper and runs its own begin/end transaction. Any Throwable is caught,
 * logged through CAMLog and turned into a default result such as -1, false, an empty string or an
 * empty list.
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

public class LatelyFileDbHelper extends SQLiteOpenHelper
{
    /**
     * Appended to the account id to form the database file name, so the account "42" opens
     * "42fileinfo.db" and each account keeps its own file.
     */
    public static final String DB_SUFFIX = "fileinfo.db";
    /**
     * Schema version passed to SQLiteOpenHelper; onCreate builds the table for a new file, and
     * onUpgrade runs only when this number is raised above the stored version.
     */
    private static final int DBVERSION = 1;
    /**
     * Projection used by the full-row reads. Its order differs from the CREATE statement, with
     * isrecent before isyun, but every reader looks up columns by name through getColumnIndex, so
     * only the names must match the table.
     */
    private final String allColumns[] = {"fileid", "ossid", "state",
            "filename", "orifilename", "spell", "filepath", "filesize",
            "fileparent", "isfolder", "share", "createtime", "description",
            "threadid", "type", "chatmessage", "tarfolderid", "isrecent",
            "isyun", "extend" };
    /**
     * Table name shared by the schema, every query, every update and the raw delete statements.
     */
    public static final String FILE_INFO_TB = "latelyfile";
    /**
     * Log tag used for caught exceptions; the folder and recent-file traces log under "mcloud"
     * instead.
     */
    public static final String TAG = "respone latelyfile";

    public LatelyFileDbHelper(Context context, SQLiteDatabase.CursorFactory factory,
            String accountId)
    {
        // SQLiteOpenHelper opens lazily, so the database file is created and onCreate runs on the
        // first getReadableDatabase or getWritableDatabase call, not here.
        super(context, accountId + DB_SUFFIX, factory, DBVERSION);
    }

    public LatelyFileDbHelper(Context context, String accountId)
    {
        // Delegates with a null cursor factory, so the platform's default cursor is used.
        this(context, null, accountId);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Every column has TEXT affinity, so SQLite stores the ints and longs written by this
        // class as text, and getInt and getLong convert them back. For the same reason a filter
        // such as "isyun=?" with the argument "1" matches, because the stored value is the text
        // '1'. fileid is the unique primary key, which lets replace overwrite an existing row that
        // has the same id.
        db.execSQL("CREATE table IF NOT EXISTS " + FILE_INFO_TB
                + " (fileid TEXT unique PRIMARY KEY" + ", ossid TEXT"
                + ", state TEXT" + ", filename TEXT" + ", orifilename TEXT"
                + ", spell TEXT" + ", filepath TEXT" + ", filesize TEXT"
                + ", fileparent TEXT" + ", isfolder TEXT" + ", share TEXT"
                + ", createtime TEXT" + ", description TEXT"
                + ", threadid TEXT" + ", type TEXT" + ", chatmessage TEXT"
                + ", tarfolderid TEXT" + ", isyun TEXT" + ", isrecent TEXT"
                + ", extend TEXT" + ")");
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
    
    /**
     * Reads the full row for one fileid into a new FileBean, or returns null when no row matches.
     * Boolean columns are read as ints and compared with 1, so any stored value other than 1 reads
     * as false. If any step throws, the bean as filled so far is returned instead of null.
     */
    public synchronized FileBean getFileById(String id){
        FileBean fileBean = new FileBean();
        SQLiteDatabase db = getReadableDatabase();
        // Reads also run inside a transaction; the finally block ends it on every path, including
        // the early returns.
        db.beginTransaction();
        try {
            Cursor cursor = db.query(FILE_INFO_TB, allColumns,
                    "fileid =?", new String[]{id}, null,
                    null, null);
            // Only the first row is used; since fileid is unique there is at most one.
            if (cursor.moveToFirst()) {
                fileBean.setId(cursor.getString(cursor.getColumnIndex("fileid")));
                fileBean.setOssid(cursor.getString(cursor.getColumnIndex("ossid")));
                fileBean.setStatus(cursor.getInt(cursor.getColumnIndex("state")));
                fileBean.setName(cursor.getString(cursor.getColumnIndex("filename")));
                fileBean.setOriName(cursor.getString(cursor.getColumnIndex("orifilename")));
                fileBean.setPhonetic(cursor.getString(cursor.getColumnIndex("spell")));
                fileBean.setPath(cursor.getString(cursor.getColumnIndex("filepath")));
                fileBean.setSize(cursor.getLong(cursor.getColumnIndex("filesize")));
                fileBean.setParent(cursor.getString(cursor.getColumnIndex("fileparent")));
                fileBean.setDirectory(cursor.getInt(cursor.getColumnIndex("isfolder")) == 1);
                fileBean.setShared(cursor.getInt(cursor.getColumnIndex("share")) == 1);
                fileBean.setDate(cursor.getLong(cursor.getColumnIndex("createtime")));
                fileBean.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                fileBean.setRunnableId(cursor.getString(cursor.getColumnIndex("threadid")));
                fileBean.setType(cursor.getInt(cursor.getColumnIndex("type")));
                fileBean.setChatMessage(cursor.getString(cursor.getColumnIndex("chatmessage")));
                fileBean.setTarFolderId(cursor.getString(cursor.getColumnIndex("tarfolderid")));
                fileBean.setYun(cursor.getInt(cursor.getColumnIndex("isyun")) == 1);
                fileBean.setRecent(cursor.getInt(cursor.getColumnIndex("isrecent")) == 1);
                fileBean.setExtend(cursor.getString(cursor.getColumnIndex("extend")));
                // An empty threadid falls back to the row's own fileid, so a bean stored without a
                // runnable id reads back with its file id there. getYunFile, getYunFilesByFolder
                // and getRecentFile use the same fallback.
                if(StringUtil.isEmpty(fileBean.getRunnableId())){
                    fileBean.setRunnableId(fileBean.getId());
                }
                cursor.close();
                // The transaction is marked successful before the return; endTransaction in
                // finally still runs after the return value is fixed.
                db.setTransactionSuccessful();
                return fileBean;
            }
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
            return fileBean;
        } finally {
            db.endTransaction();
        }
        // Reached only when the cursor had no row and nothing threw.
        return null;
    }
    
    /**
     * Returns the state column for a fileid, or -1 when no row matches or the query throws. For
     * example, a row stored with state 2 gives 2, and an unknown id gives -1.
     */
    public synchronized  int getStatusByRecid(String recid){
        // Despite its name, this local holds the result of getReadableDatabase; the same naming
        // recurs in the single-value getters that follow.
        SQLiteDatabase getWritableDatabase = getReadableDatabase();
        getWritableDatabase.beginTransaction();
        int state = -1;
        try {
            Cursor cursor = getWritableDatabase.query(FILE_INFO_TB, new String[]{"fileid", "state"},
                    "fileid =?", new String[]{recid}, null,
                    null, null);
            if (cursor.moveToFirst()) {
                state = cursor.getInt(cursor.getColumnIndex("state"));
            }
            cursor.close();
            getWritableDatabase.setTransactionSuccessful();
            return state;
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
            return state;
        } finally {
            getWritableDatabase.endTransaction();
        }
    }
    
    /**
     * Returns true only when the share column of the matching row reads as 1; a missing row or an
     * exception gives false.
     */
    public synchronized  boolean getSharedByRecid(String recid){
        SQLiteDatabase getWritableDatabase = getReadableDatabase();
        getWritableDatabase.beginTransaction();
        boolean share = false;
        try {
            Cursor cursor = getWritableDatabase.query(FILE_INFO_TB, new String[]{"fileid", "share"},
                    "fileid =?", new String[]{recid}, null,
                    null, null);
            if (cursor.moveToFirst()) {
                share = cursor.getInt(cursor.getColumnIndex("share"))==1;
            }
            cursor.close();
            getWritableDatabase.setTransactionSuccessful();
            return share;
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
            return share;
        } finally {
            getWritableDatabase.endTransaction();
        }
    }
    
    
    /**
     * Matches on filepath instead of fileid. filepath is not unique, so when several rows share a
     * path the state of the first row the cursor returns is used; -1 means no row or an error.
     */
    public synchronized  int getStatusByFilePath(String path){
        SQLiteDatabase getWritableDatabase = getReadableDatabase();
        getWritableDatabase.beginTransaction();
        int state = -1;
        try {
            Cursor cursor = getWritableDatabase.query(FILE_INFO_TB, new String[]{"filepath", "state"},
                    "filepath =?", new String[]{path}, null,
                    null, null);
            if (cursor.moveToFirst()) {
                state = cursor.getInt(cursor.getColumnIndex("state"));
            }
            cursor.close();
            getWritableDatabase.setTransactionSuccessful();
            return state;
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
            return state;
        } finally {
            getWritableDatabase.endTransaction();
        }
    }
    
    /**
     * Reports whether the row for a fileid has isrecent equal to 1, which is the same test
     * getRecentFile filters on; a missing row or an exception gives false.
     */
    public synchronized  boolean getRecentByRecid(String recid){
        SQLiteDatabase getWritableDatabase = getReadableDatabase();
        getWritableDatabase.beginTransaction();
        boolean state = false;
        try {
            Cursor cursor = getWritableDatabase.query(FILE_INFO_TB, new String[]{"fileid", "isrecent"},
                    "fileid =?", new String[]{recid}, null,
                    null, null);
            if (cursor.moveToFirst()) {
                state = cursor.getInt(cursor.getColumnIndex("isrecent"))==1;
            }
            cursor.close();
            getWritableDatabase.setTransactionSuccessful();
            return state;
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
            return state;
        } finally {
            getWritableDatabase.endTransaction();
        }
    }
    

    /**
     * Returns the stored description, which can be null when the column holds NULL; when no row
     * matches or the query throws, the result is "".
     */
    public synchronized String getDescriptionByRecid(String recid){
        SQLiteDatabase getWritableDatabase = getReadableDatabase();
        getWritableDatabase.beginTransaction();
        String description = "";
        try {
            Cursor cursor = getWritableDatabase.query(FILE_INFO_TB, new String[]{"fileid", "description"},
                    "fileid =?", new String[]{recid}, null,
                    null, null);
            if (cursor.moveToFirst()) {
                description = cursor.getString(cursor.getColumnIndex("description"));
            }
            cursor.close();
            getWritableDatabase.setTransactionSuccessful();
            return description;
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
            return description;
        } finally {
            getWritableDatabase.endTransaction();
        }
    }
    
    
    /**
     * Reads state and isrecent in one query and wraps them in a FileProperty. With no matching row
     * or on error the pair is (-1, false), the same defaults that getStatusByRecid and
     * getRecentByRecid use.
     */
    public synchronized FileProperty getFilePropertyByRecid(String recid){
        SQLiteDatabase getWritableDatabase = getReadableDatabase();
        getWritableDatabase.beginTransaction();
        int status = -1;
        boolean recent = false;
        try {
            Cursor cursor = getWritableDatabase.query(FILE_INFO_TB, new String[]{"state", "isrecent"},
                    "fileid =?", new String[]{recid}, null,
                    null, null);
            if (cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex("state"));
                recent = cursor.getInt(cursor.getColumnIndex("isrecent"))==1;
            }
            cursor.close();
            getWritableDatabase.setTransactionSuccessful();
            return new FileProperty(status, recent);
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
            return new FileProperty(status, recent);
        } finally {
            getWritableDatabase.endTransaction();
        }
    }
    
    /**
     * Returns the filepath for a fileid, or "" when there is no row or on error.
     * updateFilePath(String) also writes "", so this value alone does not tell a cleared path
     * apart from a missing row.
     */
    public synchronized String getFilepath(String recid){
        SQLiteDatabase getWritableDatabase = getReadableDatabase();
        getWritableDatabase.beginTransaction();
        String path = "";
        try {
            Cursor cursor = getWritableDatabase.query(FILE_INFO_TB, new String[]{"filepath"},
                    "fileid =?", new String[]{recid}, null,
                    null, null);
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex("filepath"));
            }
            cursor.close();
            getWritableDatabase.setTransactionSuccessful();
            return path;
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
            return path;
        } finally {
            getWritableDatabase.endTransaction();
        }
    }
    
    /**
     * Returns orifilename for a fileid; the local is named path but holds the original name. The
     * default "" on a missing row or an error equals the value that updateFileOriName writes.
     */
    public synchronized String getOriName(String recid){
        SQLiteDatabase getWritableDatabase = getReadableDatabase();
        getWritableDatabase.beginTransaction();
        String path = "";
        try {
            Cursor cursor = getWritableDatabase.query(FILE_INFO_TB, new String[]{"orifilename"},
                    "fileid =?", new String[]{recid}, null,
                    null, null);
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex("orifilename"));
            }
            cursor.close();
            getWritableDatabase.setTransactionSuccessful();
            return path;
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
            return path;
        } finally {
            getWritableDatabase.endTransaction();
        }
    }
    
    /**
     * Writes every bean with replace in one transaction. A bean whose fileid already exists
     * replaces that whole row, so any column the bean leaves unset takes the bean's default or
     * null rather than keeping the old value. A null list returns at once without opening the
     * database.
     */
    public synchronized void replaceFile(ArrayList<FileBean> beans) {
        if (beans == null)
            return;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (FileBean bean : beans) {
                ContentValues values = new ContentValues();
                values.put("fileid", bean.getId());
                values.put("ossid", bean.getOssid());
                values.put("state", bean.getStatus());
                values.put("filename", bean.getName());
                values.put("orifilename", bean.getOriName());
                values.put("spell", bean.getPhonetic());
                values.put("filepath", bean.getPath());
                values.put("filesize", bean.getSize());
                values.put("fileparent", bean.getParent());
                // Booleans are written as 1 or 0 and stored as '1' or '0' through the TEXT
                // affinity; readers compare getInt with 1.
                values.put("isfolder", bean.isDirectory() ? 1 : 0);
                values.put("share", bean.isShared() ? 1 : 0);
                values.put("createtime", bean.getDate());
                values.put("description", bean.getDescription());
                values.put("threadid", bean.getRunnableId());
                values.put("type", bean.getType());
                values.put("chatmessage", bean.getChatMessage());
                values.put("tarfolderid", bean.getTarFolderId());
                values.put("isyun", bean.isYun() ? 1 : 0);
                values.put("isrecent", bean.isRecent() ? 1 : 0);
                values.put("extend", bean.getExtend());
                // replace reports SQL errors by returning -1 rather than throwing, so one failed
                // row does not stop the loop. Only a thrown exception, such as one from a null
                // element, leaves the transaction unmarked, and then none of the batch is kept.
                db.replace(FILE_INFO_TB, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * Parses each chat message's content into a FileBean and stores it with replace, all in one
     * transaction. Null messages, empty content and content that parses to null are skipped.
     * Returns the row id from the last replace, or -1 when nothing was written or anything threw;
     * a null list throws inside the try and also yields -1.
     */
    public synchronized long replaceFileByMsg(List<ChatMessage> chatMessages) {
        long result = -1;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (ChatMessage msg : chatMessages) {
                if(msg != null && !StringUtil.isEmpty(msg.getContent())){
                    // The row's values come from the parsed bean, not from the ChatMessage fields,
                    // so fileid and every other column are whatever the content carries.
                    FileBean fileBean = JSONParseHelper.parseFileBody(msg.getContent());
                    if(fileBean != null){
                        ContentValues values = new ContentValues();
                        values.put("fileid", fileBean.getId());
                        values.put("ossid", fileBean.getOssid());
                        values.put("state", fileBean.getStatus());
                        values.put("filename", fileBean.getName());
                        values.put("orifilename", fileBean.getOriName());
                        values.put("spell", fileBean.getPhonetic());
                        values.put("filepath", fileBean.getPath());
                        values.put("filesize", fileBean.getSize());
                        values.put("fileparent", fileBean.getParent());
                        values.put("isfolder", fileBean.isDirectory() ? 1 : 0);
                        values.put("share", fileBean.isShared() ? 1 : 0);
                        values.put("createtime", fileBean.getDate());
                        values.put("description", fileBean.getDescription());
                        values.put("threadid", fileBean.getRunnableId());
                        values.put("type", fileBean.getType());
                        values.put("chatmessage", fileBean.getChatMessage());
                        values.put("tarfolderid", fileBean.getTarFolderId());
                        values.put("isyun", fileBean.isYun() ? 1 : 0);
                        values.put("isrecent", fileBean.isRecent() ? 1 : 0);
                        values.put("extend", fileBean.getExtend());
                        result = db.replace(FILE_INFO_TB, null, values);
                        // Logs each stored file's name, or an empty string when the bean has none.
                        CAMLog.v(TAG, StringUtil.isEmpty(fileBean.getName()) ? "" : fileBean.getName());
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return result;
    }
    
    /**
     * Stores one bean with replace and returns the new row id. It returns -1 on an SQL error or
     * when an exception, such as one from a null bean, is caught.
     */
    public synchronized long replaceFile(FileBean bean) {
        long result = -1;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("fileid", bean.getId());
            values.put("ossid", bean.getOssid());
            values.put("state", bean.getStatus());
            values.put("filename", bean.getName());
            values.put("orifilename", bean.getOriName());
            values.put("spell", bean.getPhonetic());
            values.put("filepath", bean.getPath());
            values.put("filesize", bean.getSize());
            values.put("fileparent", bean.getParent());
            values.put("isfolder", bean.isDirectory() ? 1 : 0);
            values.put("share", bean.isShared() ? 1 : 0);
            values.put("createtime", bean.getDate());
            values.put("description", bean.getDescription());
            values.put("threadid", bean.getRunnableId());
            values.put("type", bean.getType());
            values.put("chatmessage", bean.getChatMessage());
            values.put("tarfolderid", bean.getTarFolderId());
            values.put("isyun", bean.isYun() ? 1 : 0);
            values.put("isrecent", bean.isRecent() ? 1 : 0);
            values.put("extend", bean.getExtend());
            result = db.replace(FILE_INFO_TB, null, values);
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return result;
    }
    
    /**
     * Single-message form of replaceFileByMsg. isyun is always written as 0 whatever the parsed
     * bean holds. The transaction is marked successful only when a bean was parsed, so skipped
     * input leaves the table unchanged and returns -1.
     */
    public synchronized long replaceFileByMsg(ChatMessage chatMessage) {
        long result = -1;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            if (chatMessage != null && !StringUtil.isEmpty(chatMessage.getContent())) {
                FileBean fileBean = JSONParseHelper.parseFileBody(chatMessage.getContent());
                if (fileBean != null) {
                    ContentValues values = new ContentValues();
                    values.put("fileid", fileBean.getId());
                    values.put("ossid", fileBean.getOssid());
                    values.put("state", fileBean.getStatus());
                    values.put("filename", fileBean.getName());
                    values.put("orifilename", fileBean.getOriName());
                    values.put("spell", fileBean.getPhonetic());
                    values.put("filepath", fileBean.getPath());
                    values.put("filesize", fileBean.getSize());
                    values.put("fileparent", fileBean.getParent());
                    values.put("isfolder", fileBean.isDirectory() ? 1 : 0);
                    values.put("share", fileBean.isShared() ? 1 : 0);
                    values.put("createtime", fileBean.getDate());
                    values.put("description", fileBean.getDescription());
                    values.put("threadid", fileBean.getRunnableId());
                    values.put("type", fileBean.getType());
                    values.put("chatmessage", fileBean.getChatMessage());
                    values.put("tarfolderid", fileBean.getTarFolderId());
                    // Storing 0 keeps this row out of the isyun sets read by getYunFile and
                    // getYunFilesByFolder.
                    values.put("isyun", 0);
                    values.put("isrecent", fileBean.isRecent() ? 1 : 0);
                    values.put("extend", fileBean.getExtend());
                    result = db.replace(FILE_INFO_TB, null, values);
                    db.setTransactionSuccessful();
                    CAMLog.v(TAG, StringUtil.isEmpty(fileBean.getName()) ? "" : fileBean.getName());
                }
            }
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return result;
    }
    
    
    
    /**
     * Rewrites each bean's row, matched by fileid, with update. A bean with no stored row is
     * ignored rather than inserted. A null list returns at once, and all updates share one
     * transaction.
     */
    public synchronized void updateFiles(ArrayList<FileBean> beans) {
        if (beans == null)
            return;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (FileBean bean : beans) {
                ContentValues values = new ContentValues();
                values.put("fileid", bean.getId());
                values.put("ossid", bean.getOssid());
                values.put("state", bean.getStatus());
                values.put("filename", bean.getName());
                values.put("orifilename", bean.getOriName());
                values.put("spell", bean.getPhonetic());
                values.put("filepath", bean.getPath());
                values.put("filesize", bean.getSize());
                values.put("fileparent", bean.getParent());
                values.put("isfolder", bean.isDirectory() ? 1 : 0);
                values.put("share", bean.isShared() ? 1 : 0);
                values.put("createtime", bean.getDate());
                values.put("description", bean.getDescription());
                values.put("threadid", bean.getRunnableId());
                values.put("type", bean.getType());
                values.put("chatmessage", bean.getChatMessage());
                values.put("tarfolderid", bean.getTarFolderId());
                values.put("isyun", bean.isYun() ? 1 : 0);
                values.put("isrecent", bean.isRecent() ? 1 : 0);
                values.put("extend", bean.getExtend());
                // fileid is both written and used in the where clause, so the key stays the same;
                // the count of changed rows is not checked, so a missing row just gives 0.
                db.update(FILE_INFO_TB, values, "fileid=?", new String[] { bean.getId() });
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Moves a row's key from recid to newid and sets name, ossid, createtime, state and isyun in
     * the same update. Returns the number of changed rows, 0 or 1 since fileid is unique. Returns
     * -1 when the update throws, for example when newid already belongs to another row and the
     * unique key rejects it.
     */
    public synchronized long updateFile(String recid, String newid, String filename,
            String ossid, long createTime, int status, boolean isyun) {
        long result = -1;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("fileid", newid);
            values.put("filename", filename);
            values.put("ossid", ossid);
            values.put("createtime", createTime);
            values.put("state", status);
            values.put("isyun", isyun ? 1 : 0);
            result = db.update(FILE_INFO_TB, values, "fileid=?",
                    new String[] { recid });
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return result;
    }
    
    /**
     * Sets only the state column for one fileid. Returns the changed-row count, which is 0 when no
     * row matches, or -1 on error.
     */
    public synchronized long updateFileStatus(String recId, int status) {
        long result = -1;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("state", status);
            result = db.update(FILE_INFO_TB, values, "fileid=?", new String[] { recId });
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return result;
    }
    
    /**
     * Overwrites only the description for one fileid; the return value follows the same rule as
     * updateFileStatus.
     */
    public synchronized long updateFileDescription(String recId, String description) {
        long result = -1;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("description", description);
            result = db.update(FILE_INFO_TB, values, "fileid=?", new String[] { recId });
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return result;
    }
    
    /**
     * Clears the path by storing "" rather than NULL, so getFilepath reads "" for this row
     * afterwards.
     */
    public synchronized long updateFilePath(String recId) {
        long result = -1;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("filepath", "");
            result = db.update(FILE_INFO_TB, values, "fileid=?", new String[] { recId });
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return result;
    }
    
    
    

    /**
     * Stores a new filepath for the given fileid; a null path is stored as SQL NULL.
     */
    public synchronized long updateFilePath(String recId, String path) {
        long result = -1;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("filepath", path);
            result = db.update(FILE_INFO_TB, values, "fileid=?", new String[] { recId });
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return result;
    }
    
    /**
     * Clears the original name by storing "", which matches the default getOriName returns for a
     * missing row.
     */
    public synchronized long updateFileOriName(String recId) {
        long result = -1;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("orifilename", "");
            result = db.update(FILE_INFO_TB, values, "fileid=?", new String[] { recId });
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return result;
    }
    
    /**
     * Sets isrecent to 1 or 0, which adds the row to or removes it from the result of
     * getRecentFile.
     */
    public synchronized long setRecFile(String recId, boolean isrecent) {
        long result = -1;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("isrecent", isrecent ? 1 : 0);
            result = db.update(FILE_INFO_TB, values, "fileid=?", new String[] { recId });
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return result;
    }
    
    /**
     * Writes the flag as the string "1" or "0". With TEXT affinity this is stored the same way as
     * the int form, so getYunFile's isyun filter and the getInt reads treat both forms alike.
     */
    public synchronized long updateIsYun(String recId, boolean isyun) {
        long result = -1;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("isyun", String.valueOf(isyun ? 1 : 0));
            result = db.update(FILE_INFO_TB, values, "fileid=?", new String[]{recId});
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return result;
    }
    
    /**
     * Same effect as setRecFile, but the flag is written as a string; the stored text and the
     * getRecentFile result are identical either way.
     */
    public synchronized long updateIsRecent(String recId, boolean isrecent) {
        long result = -1;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("isrecent", String.valueOf(isrecent ? 1 : 0));
            result = db.update(FILE_INFO_TB, values, "fileid=?", new String[]{recId});
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return result;
    }
    
    /**
     * Adds the beans through insertFiles, so a bean whose fileid is already stored leaves that row
     * unchanged instead of replacing it.
     */
    public void updateYunFiles(String fileParent,
            ArrayList<FileBean> infoMapBodys) {
        insertFiles(infoMapBodys);
    }

    // 删除和fileParent这个文件夹相关的云文件
    public synchronized void deleYunFilesByFolderId(String fileParent) {
        CAMLog.e("mcloud", "deleYunFilesByFolderId folderId=" + fileParent);
        // A null or empty folder id returns before the database is opened, so nothing is deleted.
        if (StringUtil.isEmpty(fileParent))
            return;
        SQLiteDatabase getWritableDatabase = getWritableDatabase();
        getWritableDatabase.beginTransaction();
        try {
            // 删除指定文件的缓存数据
            long count = getWritableDatabase.delete(
                    FILE_INFO_TB, "fileparent =?",
                    new String[] { fileParent });
            // count is the number of deleted rows. The filter is fileparent alone, so every row
            // under the folder is removed whatever its isyun flag.
            CAMLog.e("mcloud", "deleYunFilesByFolderId result=" + count);
            getWritableDatabase.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            getWritableDatabase.endTransaction();
        }
    }

    /**
     * Inserts each bean as a new row in one transaction. insert returns -1 instead of throwing
     * when the unique fileid already exists, so a duplicate keeps the stored row and the loop goes
     * on. Each result is logged.
     */
    public synchronized void insertFiles(ArrayList<FileBean> beans) {
        if (beans == null) {
            return;
        }

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (FileBean bean : beans) {
                ContentValues values = new ContentValues();
                values.put("fileid", bean.getId());
                values.put("ossid", bean.getOssid());
                values.put("state", bean.getStatus());
                values.put("filename", bean.getName());
                values.put("orifilename", bean.getOriName());
                values.put("spell", bean.getPhonetic());
                values.put("filepath", bean.getPath());
                values.put("filesize", bean.getSize());
                values.put("fileparent", bean.getParent());
                values.put("isfolder", bean.isDirectory() ? 1 : 0);
                values.put("share", bean.isShared() ? 1 : 0);
                values.put("createtime", bean.getDate());
                values.put("description", bean.getDescription());
                values.put("threadid", bean.getRunnableId());
                values.put("type", bean.getType());
                values.put("chatmessage", bean.getChatMessage());
                values.put("tarfolderid", bean.getTarFolderId());
                values.put("isyun", bean.isYun() ? 1 : 0);
                values.put("isrecent", bean.isRecent() ? 1 : 0);
                values.put("extend", bean.getExtend());
                long result = db.insert(FILE_INFO_TB, null,
                        values);
                CAMLog.e("mcloud", "insertFiles result=" + result);
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }

    }
    
    
    
    /**
     * Deletes the row with this fileid. A null or empty id returns without opening the database,
     * and an id with no row deletes nothing, which is not reported.
     */
    public synchronized void deleFile(String pid) {
        if (StringUtil.isEmpty(pid))
            return;
        SQLiteDatabase getWritableDatabase = getWritableDatabase();
        getWritableDatabase.beginTransaction();
        try {
            // 删除指定文件的缓存数据
            getWritableDatabase.delete(
                    FILE_INFO_TB, "fileid =?",
                    new String[] { pid });

            getWritableDatabase.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            getWritableDatabase.endTransaction();
        }
    }
    
    /**
     * Moves a row from id to newid while setting state and createtime. chatmessage is overwritten
     * only when the given text is non-empty; otherwise the stored message is kept. Returns the
     * changed-row count, or -1 on error, including a clash with an existing newid.
     */
    public synchronized long updateFileStatus(String id, int status,
            String newid, long time, String chatMessage) {
        long result = -1;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("state", status);
            values.put("fileid", newid);
            values.put("createtime", time);
            if (!StringUtil.isEmpty(chatMessage)) {
                values.put("chatmessage", chatMessage);
            }
            result = db.update(FILE_INFO_TB, values, "fileid=?",
                    new String[] { id });
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Sets only ossid for one fileid; returns the changed-row count or -1 on error.
     */
    public synchronized long updateFileOssId(String id, String ossId) {
        long result = -1;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("ossid", ossId);
            result = db.update(FILE_INFO_TB, values, "fileid=?",
                    new String[] { id });
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return result;
    }
    
    /**
     * Sets share to 1 or 0 for one fileid; getSharedByRecid reads it back.
     */
    public synchronized long updateFileIsShare(String recid, boolean isshare) {
        long result = -1;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("share", isshare ? 1 : 0);
            result = db.update(FILE_INFO_TB, values, "fileid=?",
                    new String[] { recid });
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return result;
    }
    
    /**
     * Works like the two-argument form but also overwrites description in the same update; a null
     * des stores NULL.
     */
    public synchronized long updateFileIsShare(String recid, boolean isshare, String des) {
        long result = -1;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("share", isshare ? 1 : 0);
            values.put("description", des);
            result = db.update(FILE_INFO_TB, values, "fileid=?",
                    new String[] { recid });
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return result;
    }
    
    /**
     * Sets share on each listed fileid inside one transaction, skipping null or empty ids. The
     * result is the count from the last update that ran, not a total. For ["a", "", "b"] it is the
     * count for "b", and for a null or empty list it stays -1.
     */
    public synchronized long updateFileListIsShare(ArrayList<String> recidList, boolean isshare) {
        long result = -1;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            if (recidList != null && recidList.size() > 0) {
                for (int i =0;i< recidList.size();i++) {
                    String recid = recidList.get(i);
                    if (!StringUtil.isEmpty(recid)) {
                        ContentValues values = new ContentValues();
                        values.put("share", isshare ? 1 : 0);
                        result = db.update(FILE_INFO_TB, values, "fileid=?", new String[] { recid });
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return result;
    }
    
    /**
     * Sets createtime and state for recid. fileid is written with the same value it is matched on,
     * so the key does not change.
     */
    public synchronized long updateFile(String recid, long time, int status) {
        long result = -1;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("fileid", recid);
            values.put("createtime", time);
            values.put("state", status);
            result = db.update(FILE_INFO_TB, values, "fileid=?", new String[] { recid });
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Replaces the table's contents with the list: deleteAll runs first, then replaceFile writes
     * the list. These are two separately synchronized calls, each with its own transaction. An
     * empty list leaves the table as it is.
     */
    public void updateFile(ArrayList<FileBean> list) {
        if(list.size()>0){
            deleteAll();
            replaceFile(list);
        }
    }

    /**
     * Returns, as beans, every row whose isyun text equals '1', or an empty list when none match
     * or on error. This read skips filepath, description, chatmessage, tarfolderid and isrecent,
     * so those bean fields keep FileBean's defaults.
     */
    public synchronized ArrayList<FileBean> getYunFile() {
        CAMLog.i("mcloud", "-----getYunFile name----");
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<FileBean> files = new ArrayList<FileBean>();
        db.beginTransaction();
        try {
            Cursor cursor = db.query(FILE_INFO_TB, allColumns,
                    "isyun=?", new String[] { String.valueOf(1) }, null, null,
                    null);
            // moveToNext starts from before the first row, so the loop visits every row and does
            // nothing for an empty result.
            while (cursor.moveToNext()) {
                FileBean fileBean = new FileBean();
                fileBean.setId(cursor.getString(cursor
                        .getColumnIndex("fileid")));
                fileBean.setOssid(cursor
                        .getString(cursor.getColumnIndex("ossid")));
                fileBean.setStatus(cursor.getInt(cursor
                        .getColumnIndex("state")));
                fileBean.setName(cursor.getString(cursor
                        .getColumnIndex("filename")));
                fileBean.setOriName(cursor.getString(cursor
                        .getColumnIndex("orifilename")));
                if (!StringUtil.isEmpty(fileBean.getName())) {
                    fileBean.setPhonetic(PinYin
                            .transform(fileBean.getName()));
                }
                fileBean.setPhonetic(cursor.getString(cursor.getColumnIndex("spell")));
                fileBean.setSize(cursor.getLong(cursor
                        .getColumnIndex("filesize")));
                fileBean.setParent(cursor.getString(cursor
                        .getColumnIndex("fileparent")));
                CAMLog.i("mcloud", "getYunFile name=" + fileBean.getName() + "parent=" + fileBean.getParent());
                fileBean.setDirectory(cursor.getInt(cursor
                        .getColumnIndex("isfolder")) == 1);
                fileBean.setShared(cursor.getInt(cursor
                        .getColumnIndex("share")) == 1);
                fileBean.setDate(cursor.getLong(cursor
                        .getColumnIndex("createtime")));
                fileBean.setType(cursor.getInt(cursor.getColumnIndex("type")));
                fileBean.setYun(cursor.getInt(cursor.getColumnIndex("isyun")) == 1);
                fileBean.setExtend(cursor.getString(cursor.getColumnIndex("extend")));
                fileBean.setRunnableId(cursor.getString(cursor
                        .getColumnIndex("threadid")));
                if(StringUtil.isEmpty(fileBean.getRunnableId())){
                    fileBean.setRunnableId(fileBean.getId());
                }
                files.add(fileBean);
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return files;
    }
    
    /**
     * Returns the isyun rows whose fileparent equals folderid, reading the same column subset as
     * getYunFile. A null or empty folderid returns null rather than an empty list, and rows with
     * an empty fileid are left out.
     */
    public synchronized ArrayList<FileBean> getYunFilesByFolder(String folderid) {
        CAMLog.i("mcloud", "getYunFilesByFolder folderId=" + folderid);
        if (StringUtil.isEmpty(folderid))
            return null;
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<FileBean> files = new ArrayList<FileBean>();
        db.beginTransaction();
        try {
            // Both arguments are text; "1" matches the text form in which the isyun flag is
            // stored.
            Cursor cursor = db.query(FILE_INFO_TB, allColumns,
                    "isyun =? and fileparent =?", new String[] {
                            String.valueOf(1), folderid }, null, null, null);
            while (cursor.moveToNext()) {
                FileBean fileBean = new FileBean();
                fileBean.setId(cursor.getString(cursor
                        .getColumnIndex("fileid")));
                fileBean.setOssid(cursor
                        .getString(cursor.getColumnIndex("ossid")));
                fileBean.setStatus(cursor.getInt(cursor
                        .getColumnIndex("state")));
                fileBean.setName(cursor.getString(cursor
                        .getColumnIndex("filename")));
                fileBean.setOriName(cursor.getString(cursor
                        .getColumnIndex("orifilename")));
                if (!StringUtil.isEmpty(fileBean.getName())) {
                    fileBean.setPhonetic(PinYin
                            .transform(fileBean.getName()));
                }
                fileBean.setPhonetic(cursor.getString(cursor.getColumnIndex("spell")));
                fileBean.setSize(cursor.getLong(cursor
                        .getColumnIndex("filesize")));
                fileBean.setParent(cursor.getString(cursor
                        .getColumnIndex("fileparent")));
                fileBean.setDirectory(cursor.getInt(cursor
                        .getColumnIndex("isfolder")) == 1);
                fileBean.setShared(cursor.getInt(cursor
                        .getColumnIndex("share")) == 1);
                fileBean.setDate(cursor.getLong(cursor
                        .getColumnIndex("createtime")));
                fileBean.setType(cursor.getInt(cursor.getColumnIndex("type")));
                fileBean.setYun(cursor.getInt(cursor.getColumnIndex("isyun")) == 1);
                fileBean.setExtend(cursor.getString(cursor.getColumnIndex("extend")));
                fileBean.setRunnableId(cursor.getString(cursor
                        .getColumnIndex("threadid")));
                if(StringUtil.isEmpty(fileBean.getRunnableId())){
                    fileBean.setRunnableId(fileBean.getId());
                }
                if (!StringUtil.isEmpty(fileBean.getId())) {
                    files.add(fileBean);
                }
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return files;
    }
    
    
    /**
     * Returns every row with isrecent equal to '1', sorted on createtime in descending order, with
     * all twenty columns read. It also sets a deadline on recent type 1 entries and applies the
     * threadid fallback. The result is an empty list when nothing matches or on error.
     */
    public synchronized ArrayList<FileBean> getRecentFile() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<FileBean> msg_records = new ArrayList<FileBean>();
        db.beginTransaction();
        try {
            Cursor cursor = db.query(FILE_INFO_TB, allColumns,
                    "isrecent =?", new String[] { String.valueOf(1) }, null,
                    null, "createtime DESC");
            while (cursor.moveToNext()) {
                FileBean fileBean = new FileBean();
                fileBean.setId(cursor.getString(cursor
                        .getColumnIndex("fileid")));
                fileBean.setOssid(cursor
                        .getString(cursor.getColumnIndex("ossid")));
                fileBean.setStatus(cursor.getInt(cursor
                        .getColumnIndex("state")));
                fileBean.setName(cursor.getString(cursor
                        .getColumnIndex("filename")));
                fileBean.setOriName(cursor.getString(cursor
                        .getColumnIndex("orifilename")));
                fileBean.setPhonetic(cursor.getString(cursor.getColumnIndex("spell")));
                fileBean.setPath(cursor.getString(cursor
                        .getColumnIndex("filepath")));
                fileBean.setSize(cursor.getLong(cursor
                        .getColumnIndex("filesize")));
                fileBean.setParent(cursor.getString(cursor
                        .getColumnIndex("fileparent")));
                fileBean.setDirectory(cursor.getInt(cursor
                        .getColumnIndex("isfolder")) == 1);
                fileBean.setShared(cursor.getInt(cursor
                        .getColumnIndex("share")) == 1);
                fileBean.setDate(cursor.getLong(cursor
                        .getColumnIndex("createtime")));
                fileBean.setDescription(cursor.getString(cursor
                        .getColumnIndex("description")));
                fileBean.setRunnableId(cursor.getString(cursor
                        .getColumnIndex("threadid")));
                fileBean.setType(cursor.getInt(cursor.getColumnIndex("type")));
                fileBean.setChatMessage(cursor.getString(cursor
                        .getColumnIndex("chatmessage")));
                fileBean.setTarFolderId(cursor.getString(cursor
                        .getColumnIndex("tarfolderid")));
                fileBean.setRecent(cursor.getInt(cursor.getColumnIndex("isrecent")) == 1);
                // type 1 entries expire seven days after their date
                if (fileBean.getType() == 1 && CAMApp.getServerTime().getTime() - fileBean.getDate() <= 7 * 24 * 3600 * 1000) {
                    // 7 * 24 * 3600 * 1000 is 604,800,000 ms and fits in an int. Example: a type 1
                    // entry dated two days before the server time gives a difference of
                    // 172,800,000, which passes the test, so its deadline is its date plus seven
                    // days, five days from now. An entry dated eight days back fails the test, and
                    // its deadLine stays unset.
                    fileBean.setDeadLine(DateFormatUtil.LEAVE_DATE_FORMATE.format(fileBean.getDate() + 7 * 24 * 3600 * 1000));
                }
                fileBean.setYun(cursor.getInt(cursor.getColumnIndex("isyun")) == 1);
                fileBean.setExtend(cursor.getString(cursor.getColumnIndex("extend")));
                if(StringUtil.isEmpty(fileBean.getRunnableId())){
                    fileBean.setRunnableId(fileBean.getId());
                }
                // Logs the key fields of each recent row under "mcloud".
                CAMLog.e("mcloud", "getRecentFile id=" + fileBean.getId()
                        + " name=" + fileBean.getName() + " status="
                        + fileBean.getStatus() + " path=" + fileBean.getPath()
                        + " oriname=" + fileBean.getOriName() + " des="
                        + fileBean.getDescription());
                msg_records.add(fileBean);
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return msg_records;
    }
    
    /**
     * Fetches the chat message for the base's userId, receiveType and msgId from the current
     * tenant's message-record helper, parses its content into a FileBean and returns that bean's
     * isyun flag. A null base, a missing message or empty content gives false.
     */
    private boolean getMsgFileBeanIsYun(ChatMsgBase chatMsgBase) {
        if (chatMsgBase != null) {
            ChatMessage cMessage = CAMApp.getInstance().getMsgRecordDbHelper(
                    CAMApp.getInstance().getTenant()).getChatMessage(
                    chatMsgBase.userId, chatMsgBase.receiveType,
                    chatMsgBase.msgId);
            if (cMessage != null
                    && !StringUtil.isEmpty(cMessage.getContent())) {
                FileBean fileBean = JSONParseHelper
                        .parseFileBody(cMessage.getContent());
                return fileBean.isYun();
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Deletes the row with this fileid through raw SQL with a bound argument. Unlike deleFile, it
     * does not check for an empty id first, and an id with no row deletes nothing.
     */
    public synchronized void delFileById(String rowId) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            db.execSQL("delete from " + FILE_INFO_TB
                    + " where fileid =?", new String[] { rowId });
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes every row but keeps the table itself; updateFile(ArrayList) calls this before
     * writing the new list.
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
