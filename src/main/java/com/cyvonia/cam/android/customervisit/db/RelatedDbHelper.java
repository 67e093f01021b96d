/*
 * Caches Related items in a separate SQLite database for each work number, read back one page at a
 * time with the highest relatedid first. Writes go through REPLACE keyed on relatedid, so saving
 * an existing id overwrites that row, and deletes remove rows by the same id. Every public method
 * is synchronized on the helper and opens its own transaction. Each one logs and swallows any
 * Throwable, so callers see no errors and a failed write leaves the table unchanged.
 */
package com.cyvonia.cam.android.customervisit.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.cam.android.customervisit.bean.Related;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.ArrayList;

/**
 * 关联响应消息数据库缓存
 */
public class RelatedDbHelper extends SQLiteOpenHelper {

    public static final String DB_SUFFIX = "related.db";
    private static final int DBVERSION = 1;
    public static final String Related_INFO_TB = "related";
    public static final String RELATEDID = "relatedid";
    public static final String VISITID = "visitid";
    public static final String CONTENT = "content";
    public static final String SENDER = "sender";
    public static final String TYPE = "TYPE";
    public static final String CREATETIME = "CREATETIME";
    public static final String MEMO = "memo";
    private final String[] allColumns = {RELATEDID, VISITID, CONTENT, SENDER,
            TYPE, CREATETIME, MEMO};
    public static final int PAGER_LIMIT = 20;
    public static final String TAG = "respone related";

    public RelatedDbHelper(Context context, String currentWorkNo) {
        this(context, null, currentWorkNo);
    }

    public RelatedDbHelper(Context context, SQLiteDatabase.CursorFactory factory,
            String currentWorkNo) {
        // The file name puts the work number before the suffix, so a work number of 42 gives
        // 42related.db and each user gets a separate cache.
        super(context, currentWorkNo + DB_SUFFIX, factory, DBVERSION);
    }

    /**
     * Page numbers start at zero and each page holds up to PAGER_LIMIT rows. The returned list's
     * append flag tells whether a later page exists.
     */
    public synchronized ListData<Related> getRelateds(int page) {
        SQLiteDatabase db = getReadableDatabase();
        ListData<Related> list = new ListData<Related>();
        db.beginTransaction();
        // Page 2 starts at offset 40, so the query asks for LIMIT 40,21.
        int start = page * PAGER_LIMIT;
        // one extra row is fetched only to tell whether another page exists
        int startCur = 0;
        try {
            // relatedid is TEXT, so DESC orders ids as strings, and "9" comes before "10".
            Cursor cursor = db.rawQuery("SELECT " + RELATEDID + "," + VISITID
                    + "," + CONTENT + "," + SENDER + "," + TYPE + ","
                    + CREATETIME + "," + MEMO + " FROM " + Related_INFO_TB
                    + " ORDER BY " + RELATEDID + " DESC LIMIT " + start + ","
                    + String.valueOf(PAGER_LIMIT + 1), null);
            int idVisit = -1;
            int id = -1;
            int idContent = -1;
            int idSender = -1;
            int idCreate = -1;
            int idType = -1;
            // Getting 21 rows means at least one row lies beyond this page, while 20 or fewer
            // means this is the last page.
            if (cursor.getCount() > PAGER_LIMIT) {
                list.setAppend(true);
            } else {
                list.setAppend(false);
            }
            while (cursor.moveToNext()) {
                // The 21st row is skipped with continue rather than break, so the cursor is still
                // walked to its end.
                if (startCur < PAGER_LIMIT) {
                    startCur++;
                } else
                    continue;
                Related itemBean = new Related();
                // Column indices are the same for every row, so looking them up on each pass
                // repeats work but gives the same result.
                id = cursor.getColumnIndex(RELATEDID);
                idVisit = cursor.getColumnIndex(VISITID);
                idContent = cursor.getColumnIndex(CONTENT);
                idSender = cursor.getColumnIndex(SENDER);
                idCreate = cursor.getColumnIndex(CREATETIME);
                idType = cursor.getColumnIndex(TYPE);

                String itemId = cursor.getString(id);
                itemBean.setId(itemId);
                String visitid = cursor.getString(idVisit);
                itemBean.setVisitid(visitid);
                String content = cursor.getString(idContent);
                itemBean.setContent(content);
                String sender = cursor.getString(idSender);
                itemBean.setSender(sender);
                // CREATETIME has TEXT affinity, so the number is stored as text and getLong parses
                // it back.
                long createTime = cursor.getLong(idCreate);
                itemBean.setCreateTime(createTime);
                int type = cursor.getInt(idType);
                itemBean.setType(type);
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
     * REPLACE deletes any row with the same relatedid and inserts this one. Because memo is never
     * put here, it ends up null.
     */
    public synchronized void replaceComment(Related itemBean) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(RELATEDID, itemBean.getId());
            values.put(VISITID, itemBean.getVisitid());
            values.put(CONTENT, itemBean.getContent());
            values.put(SENDER, itemBean.getSender());
            values.put(CREATETIME, itemBean.getCreateTime());
            values.put(TYPE, itemBean.getType());
            db.replace(Related_INFO_TB, null, values);
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * All rows share one transaction. An exception in the loop, such as one from a null element,
     * skips setTransactionSuccessful, and endTransaction then rolls back the whole batch.
     */
    public synchronized void replaceComments(ArrayList<Related> list) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Related itemBean : list) {
                ContentValues values = new ContentValues();
                values.put(RELATEDID, itemBean.getId());
                values.put(VISITID, itemBean.getVisitid());
                values.put(CONTENT, itemBean.getContent());
                values.put(SENDER, itemBean.getSender());
                values.put(CREATETIME, itemBean.getCreateTime());
                values.put(TYPE, itemBean.getType());
                db.replace(Related_INFO_TB, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deleting an absent id removes nothing and raises no error.
     */
    public synchronized void delComment(String itemId) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            String whereClause = RELATEDID + " =?";
            String[] whereArgs = new String[]{itemId};
            db.delete(Related_INFO_TB, whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The inner catch logs the failure, and the outer finally still ends the transaction, which
     * then rolls back every delete done so far. An empty list commits nothing.
     */
    public synchronized void delComments(ArrayList<String> ids) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            try {
                for (int i = 0; i < ids.size(); i++) {
                    String whereClause = RELATEDID + " =?";
                    String[] whereArgs = new String[]{ids.get(i)};
                    db.delete(Related_INFO_TB, whereClause, whereArgs);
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
        // The relatedid primary key is what lets replace overwrite by id. The type and time
        // columns are TEXT even though ints and longs are written to them.
        db.execSQL("CREATE table IF NOT EXISTS related (" + RELATEDID + " TEXT"
                + " unique" + " PRIMARY KEY, " + VISITID + " TEXT, " + CONTENT
                + " TEXT, " + SENDER + " TEXT, " + TYPE + " TEXT, "
                + CREATETIME + " TEXT, " + MEMO + " TEXT" + ")");
    }

    /**
     * With DBVERSION at 1 this body is never reached by a real upgrade. A higher version would run
     * it and leave the table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

}
