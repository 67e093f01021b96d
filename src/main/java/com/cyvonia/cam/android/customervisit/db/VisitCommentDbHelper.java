/*
 * Stores visit comments in a per-work-number SQLite database and returns every comment of one
 * visit, oldest first. Saves replace rows by commentid, and deletes remove rows by commentid. Each
 * public method is synchronized, runs in its own transaction, and logs and swallows any Throwable.
 * At schema version 2 the table has a memo column, and opening a version-1 file makes
 * SQLiteOpenHelper call onUpgrade, which rebuilds the table and copies the old rows across.
 */
package com.cyvonia.cam.android.customervisit.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.cam.android.customervisit.bean.VisitComment;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.ArrayList;

public class VisitCommentDbHelper extends SQLiteOpenHelper {

    public static final String DB_SUFFIX = "visitcomment.db";
    /**
     * This must stay in step with onUpgrade, which handles only the move from 1 to 2.
     */
    private static final int DBVERSION = 2;
    public static final String VISITCOMMENT_INFO_TB = "visitcomment";
    public static final String COMMENTID = "commentid";
    public static final String VISITID = "visitid";
    public static final String CONTENT = "content";
    public static final String SENDER = "sender";
    public static final String SENDTO = "sendto";
    public static final String COMMENTTIME = "commenttime";
    public static final String MEMO = "memo";
    public static final String TAG = "respone visitcomment";
    private final String[] allColumns = {COMMENTID, VISITID, CONTENT, SENDER,
            SENDTO, COMMENTTIME, MEMO};

    public VisitCommentDbHelper(Context context, String currentWorkNo) {
        this(context, null, currentWorkNo);
    }

    public VisitCommentDbHelper(Context context, SQLiteDatabase.CursorFactory factory,
            String currentWorkNo) {
        // The file name is the work number followed by visitcomment.db, which keeps each user's
        // comments apart.
        super(context, currentWorkNo + DB_SUFFIX, factory, DBVERSION);
    }

    /**
     * Returns an empty list when no row matches or the query fails. The visit id is bound as a
     * parameter rather than pasted into the SQL.
     */
    public synchronized ArrayList<VisitComment> getCommentsById(String visitid) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<VisitComment> list = new ArrayList<VisitComment>();
        db.beginTransaction();
        try {
            String selection = VISITID + " =?";
            String[] selectionArgs = new String[]{visitid};
            Cursor cursor = db.query(VISITCOMMENT_INFO_TB, allColumns,
                    selection, selectionArgs, null, null, COMMENTTIME + " ASC");
            int idVisit = -1;
            int id = -1;
            int idContent = -1;
            int idSender = -1;
            int idTo = -1;
            int idCreate = -1;
            int idMemo = -1;
            // Indices are fetched again on each row but never change.
            while (cursor.moveToNext()) {
                idVisit = cursor.getColumnIndex(VISITID);
                id = cursor.getColumnIndex(COMMENTID);
                idContent = cursor.getColumnIndex(CONTENT);
                idSender = cursor.getColumnIndex(SENDER);
                idTo = cursor.getColumnIndex(SENDTO);
                idCreate = cursor.getColumnIndex(COMMENTTIME);
                idMemo = cursor.getColumnIndex(MEMO);

                VisitComment itemBean = new VisitComment();
                itemBean.setVisitid(cursor.getString(idVisit));
                itemBean.setId(cursor.getString(id));
                itemBean.setContent(cursor.getString(idContent));
                itemBean.setSender(cursor.getString(idSender));
                itemBean.setTo(cursor.getString(idTo));
                // getLong parses the text stored in commenttime back into a number.
                itemBean.setCommenttime(cursor.getLong(idCreate));
                itemBean.setMemo(cursor.getString(idMemo));
                list.add(itemBean);
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return list;
    }

    /**
     * REPLACE drops any row with this commentid and inserts the new one, so every column, memo
     * included, is taken from the bean.
     */
    public synchronized void replaceComment(VisitComment itemBean) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(COMMENTID, itemBean.getId());
            values.put(VISITID, itemBean.getVisitid());
            values.put(CONTENT, itemBean.getContent());
            values.put(SENDER, itemBean.getSender());
            values.put(SENDTO, itemBean.getTo());
            values.put(COMMENTTIME, itemBean.getCommenttime());
            values.put(MEMO, itemBean.getMemo());
            db.replace(VISITCOMMENT_INFO_TB, null, values);
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * One transaction covers the whole batch. An exception in the loop skips
     * setTransactionSuccessful, which rolls back every row written before it.
     */
    public synchronized void replaceComments(ArrayList<VisitComment> list) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (VisitComment itemBean : list) {
                ContentValues values = new ContentValues();
                values.put(COMMENTID, itemBean.getId());
                values.put(VISITID, itemBean.getVisitid());
                values.put(CONTENT, itemBean.getContent());
                values.put(SENDER, itemBean.getSender());
                values.put(SENDTO, itemBean.getTo());
                values.put(COMMENTTIME, itemBean.getCommenttime());
                values.put(MEMO, itemBean.getMemo());
                db.replace(VISITCOMMENT_INFO_TB, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * An id with no matching row deletes nothing and is not reported.
     */
    public synchronized void delComment(String itemId) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            String whereClause = COMMENTID + " =?";
            String[] whereArgs = new String[]{itemId};
            db.delete(VISITCOMMENT_INFO_TB, whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The inner catch leaves the transaction unmarked, so endTransaction in the outer finally
     * rolls back all deletes when any one of them fails.
     */
    public synchronized void delComments(ArrayList<String> ids) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            try {
                for (int i = 0; i < ids.size(); i++) {
                    String whereClause = COMMENTID + " =?";
                    String[] whereArgs = new String[]{ids.get(i)};
                    db.delete(VISITCOMMENT_INFO_TB, whereClause, whereArgs);
                }
                db.setTransactionSuccessful();
            } catch (Throwable e) {
                CAMLog.v(TAG, e.toString());
            }
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh install gets this schema directly, and the migration below creates the same one,
        // so the two must change together.
        db.execSQL("CREATE table IF NOT EXISTS " + VISITCOMMENT_INFO_TB + " ("
                + COMMENTID + " TEXT unique PRIMARY KEY, " + VISITID
                + " TEXT, " + CONTENT + " TEXT, " + SENDER + " TEXT, " + SENDTO
                + " TEXT, " + COMMENTTIME + " TEXT, " + MEMO + " TEXT" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Other version pairs fall through with no change, so a later DBVERSION needs its own
        // branch.
        if (oldVersion == 1 && newVersion == 2) {
            updateTableFrom1To2(db);
        }
    }

    /**
     * Rebuilds the version-1 table with memo added in four steps: rename the old table, create the
     * new one, copy the rows, then drop the old copy.
     */
    private synchronized void updateTableFrom1To2(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            String oldTableName = "temp_" + VISITCOMMENT_INFO_TB;
            // Renaming first frees the table name for the new schema and keeps the old rows for
            // the copy.
            db.execSQL("alter table " + VISITCOMMENT_INFO_TB + " rename to "
                    + oldTableName);

            db.execSQL("CREATE table IF NOT EXISTS " + VISITCOMMENT_INFO_TB
                    + " (" + COMMENTID + " TEXT unique PRIMARY KEY, "
                    + VISITID + " TEXT, " + CONTENT + " TEXT, " + SENDER
                    + " TEXT, " + SENDTO + " TEXT, " + COMMENTTIME + " TEXT, "
                    + MEMO + " TEXT" + ")");
            // old rows lack the memo column, so an empty memo is appended
            String sql = "insert into " + VISITCOMMENT_INFO_TB + " select *,"
                    + "\'" + "\'" + " from " + oldTableName;
            // insert ... select * maps columns by position, so the old table's six columns must be
            // in the same order as the new table's first six.
            db.execSQL(sql);
            // The old table is dropped only after the copy, so a failed copy never loses rows.
            db.execSQL("drop table " + oldTableName);
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            // This transaction nests inside the one SQLiteOpenHelper opens for onUpgrade. Leaving
            // it unmarked rolls back the rename and copy, and the version-2 stamp is rolled back
            // with them.
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }
}
