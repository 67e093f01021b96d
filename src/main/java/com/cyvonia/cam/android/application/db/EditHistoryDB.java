/*
 * Keeps short per-category histories of text entries in an SQLite table, with one database file
 * per prefix given to the constructor. Callers add an entry through replace, which reads the
 * category's rows via getHistoryList. It then either refreshes the timestamp of a row holding the
 * same text or inserts a new row through replaceHistory, and finally trims the category with
 * deleteRecode to its newest 5 or 10 rows. getHistroryRecode and getRecodeId read a category
 * newest first, ordered by createtime descending. Every query and update method is synchronized on
 * the helper instance, so these read-update-trim sequences don't interleave between threads
 * sharing one instance.
 */
package com.cyvonia.cam.android.application.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.ArrayList;
import java.util.HashMap;

public class EditHistoryDB extends SQLiteOpenHelper {
    public static final String TAG = "respone";

    // 数据库版本
    private static final int DBVERSION = 1;

    /**
     * Appended to the constructor's prefix to form the file name, so each distinct prefix opens
     * its own independent database and table.
     */
    public static final String DB_SUFFIX = "history.db";

    public static final String HISTORY_INFO_TB = "histroy";

    private final String[] allColumns = { HISTORYID, HISTROYRECODE, CREATETIME,
            FUNCTION, FLAG };

    public static final String HISTROYRECODE = "historyrecode";

    public static final String HISTORYID = "historyid";

    public static final String CREATETIME = "createtime";

    public static final String FLAG = "flag";

    public static final String FUNCTION = "FUNCTION";

    /**
     * The database file is flagStr followed by DB_SUFFIX, so a prefix of "a" gives "ahistory.db";
     * the factory, when not null, is handed to SQLiteOpenHelper for creating cursors.
     */
    public EditHistoryDB(Context context, SQLiteDatabase.CursorFactory factory,String flagStr) {
        // 参数1：上下文 参数2：数据库名字/文件名
        super(context, flagStr+DB_SUFFIX, factory, DBVERSION);
    }

    public EditHistoryDB(Context context,String flagStr) {
        this(context, null,flagStr);
    }

    /**
     * Runs only when the file is first created. Every column is TEXT, so the int and long values
     * written through ContentValues are stored as text under SQLite column affinity, and historyid
     * is the unique key that the replace calls work on.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE table IF NOT EXISTS ");
        sb.append(HISTORY_INFO_TB);
        sb.append(" (");
        sb.append(HISTORYID);
        sb.append(" TEXT unique PRIMARY KEY, ");
        sb.append(HISTROYRECODE);
        sb.append(" TEXT, ");
        sb.append(CREATETIME);
        sb.append(" TEXT, ");
        sb.append(FLAG);
        sb.append(" TEXT, ");
        sb.append(FUNCTION);
        sb.append(" TEXT)");
        db.execSQL(sb.toString());
    }

    /**
     * With DBVERSION at 1 this is not reached; if the version is raised, the existing table is
     * kept unchanged because nothing is done here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns the entry texts of one function/flag category, newest first; both numbers are
     * appended directly into the SQL text. On any exception it logs and returns whatever rows were
     * collected so far, possibly an empty list.
     */
    public synchronized ArrayList<String> getHistroryRecode(int function,int flag) {
        ArrayList<String> list = new ArrayList<String>();
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT ");
            sb.append(HISTROYRECODE);
            sb.append(" FROM ");
            sb.append(HISTORY_INFO_TB);
            sb.append(" WHERE ");
            sb.append(FUNCTION);
            sb.append("= ");
            sb.append(function);
            sb.append(" and ");
            sb.append(FLAG);
            sb.append("= ");
            sb.append(flag);
            sb.append(" ORDER BY ");
            sb.append(CREATETIME);
            sb.append(" DESC");
            Cursor cursor = db.rawQuery(sb.toString(), null);
            while (cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndex(HISTROYRECODE)));
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            CAMLog.v(TAG, t.toString());
        } finally {
            db.endTransaction();
        }
        return list;
    }

    
    /**
     * Same query as the int version, but the flag fills the ? as a bound argument, so the string
     * is matched exactly against the stored text.
     */
    public synchronized ArrayList<String> getHistroryRecode(int function,String flag) {
        ArrayList<String> list = new ArrayList<String>();
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT ");
            sb.append(HISTROYRECODE);
            sb.append(" FROM ");
            sb.append(HISTORY_INFO_TB);
            sb.append(" WHERE ");
            sb.append(FUNCTION);
            sb.append("= ");
            sb.append(function);
            sb.append(" and ");
            sb.append(FLAG);
            sb.append("= ?");
            sb.append(" ORDER BY ");
            sb.append(CREATETIME);
            sb.append(" DESC");
            Cursor cursor = db.rawQuery(sb.toString(), new String[] { flag });
            while (cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndex(HISTROYRECODE)));
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            CAMLog.v(TAG, t.toString());
        } finally {
            db.endTransaction();
        }
        return list;
    }
    /**
     * Lists ids instead of texts, in the same newest-first order; the int-flag deleteRecode relies
     * on this order, treating every index past its limit as an older row to delete.
     */
    public synchronized ArrayList<String> getRecodeId(int function,int flag) {
        ArrayList<String> list = new ArrayList<String>();
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT ");
            sb.append(HISTORYID);
            sb.append(" FROM ");
            sb.append(HISTORY_INFO_TB);
            sb.append(" WHERE ");
            sb.append(FUNCTION);
            sb.append("= ");
            sb.append(function);
            sb.append(" and ");
            sb.append(FLAG);
            sb.append("= ");
            sb.append(flag);
            sb.append(" ORDER BY ");
            sb.append(CREATETIME);
            sb.append(" DESC");
            Cursor cursor = db.rawQuery(sb.toString(), null);
            while (cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndex(HISTORYID)));
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            CAMLog.v(TAG, t.toString());
        } finally {
            db.endTransaction();
        }
        return list;
    }
    
    /**
     * String-flag counterpart, used by the three-argument deleteRecode with the same newest-first
     * ordering.
     */
    public synchronized ArrayList<String> getRecodeId(int function,String flag) {
        ArrayList<String> list = new ArrayList<String>();
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT ");
            sb.append(HISTORYID);
            sb.append(" FROM ");
            sb.append(HISTORY_INFO_TB);
            sb.append(" WHERE ");
            sb.append(FUNCTION);
            sb.append("= ");
            sb.append(function);
            sb.append(" and ");
            sb.append(FLAG);
            sb.append("= ?");
            sb.append(" ORDER BY ");
            sb.append(CREATETIME);
            sb.append(" DESC");
            Cursor cursor = db.rawQuery(sb.toString(), new String[] { flag });
            while (cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndex(HISTORYID)));
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            CAMLog.v(TAG, t.toString());
        } finally {
            db.endTransaction();
        }
        return list;
    }
    /**
     * Inserts a new row whose id and createtime are both the current time in milliseconds; replace
     * calls this only when no existing row of the category holds the same text.
     */
    private synchronized void replaceHistory(String recode,int function,int flag) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(HISTORYID, System.currentTimeMillis());
            values.put(HISTROYRECODE, recode);
            values.put(FUNCTION, function);
            values.put(CREATETIME, System.currentTimeMillis());
            values.put(FLAG, flag);
            // SQLiteDatabase.replace is an insert-or-replace, so a row already holding the same
            // unique historyid is removed and replaced instead of the insert failing on the
            // conflict.
            db.replace(HISTORY_INFO_TB, null, values);
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            CAMLog.v(TAG, t.toString());
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * String-flag counterpart of the insert above, with the flag stored as given.
     */
    private synchronized void replaceHistory(String recode,int function,String flag) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(HISTORYID, System.currentTimeMillis());
            values.put(HISTROYRECODE, recode);
            values.put(FUNCTION, function);
            values.put(CREATETIME, System.currentTimeMillis());
            values.put(FLAG, flag);
            db.replace(HISTORY_INFO_TB, null, values);
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            CAMLog.v(TAG, t.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Rewrites an existing row under its old id with a fresh createtime, so a repeated entry moves
     * to the front of the newest-first lists instead of being stored twice.
     */
    private synchronized void replaceHistory(String id, String recode,int function,int flag) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(HISTORYID, id);
            values.put(HISTROYRECODE, recode);
            values.put(FUNCTION, function);
            values.put(CREATETIME, System.currentTimeMillis());
            values.put(FLAG, flag);
            db.replace(HISTORY_INFO_TB, null, values);
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            CAMLog.v(TAG, t.toString());
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * String-flag counterpart of the refresh above.
     */
    private synchronized void replaceHistory(String id, String recode,int function,String flag) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(HISTORYID, id);
            values.put(HISTROYRECODE, recode);
            values.put(FUNCTION, function);
            values.put(CREATETIME, System.currentTimeMillis());
            values.put(FLAG, flag);
            db.replace(HISTORY_INFO_TB, null, values);
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            CAMLog.v(TAG, t.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Builds one single-entry map per row, keyed by the entry text with the id as value, so
     * replace can test each row with map.get(recode). There is no ORDER BY here, since replace
     * only looks for a match and the order does not affect that.
     */
    private synchronized ArrayList<HashMap<String, Object>> getHistoryList(int function,int flag) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        db.beginTransaction();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT ");
            sb.append(HISTORYID);
            sb.append(",");
            sb.append(HISTROYRECODE);
            sb.append(" FROM ");
            sb.append(HISTORY_INFO_TB);
            sb.append(" WHERE ");
            sb.append(FUNCTION);
            sb.append("= ");
            sb.append(function);
            sb.append(" and ");
            sb.append(FLAG);
            sb.append("= ");
            sb.append(flag);
            Cursor cursor = db.rawQuery(sb.toString(), null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put(cursor.getString(cursor.getColumnIndex(HISTROYRECODE)),
                            cursor.getString(cursor.getColumnIndex(HISTORYID)));
                    list.add(map);
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            CAMLog.v(TAG, t.toString());
        } finally {
            db.endTransaction();
        }
        return list;
    }
    
    /**
     * String-flag version of the lookup, with the flag bound as a query argument.
     */
    private synchronized ArrayList<HashMap<String, Object>> getHistoryList(int function,String flag) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        db.beginTransaction();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT ");
            sb.append(HISTORYID);
            sb.append(",");
            sb.append(HISTROYRECODE);
            sb.append(" FROM ");
            sb.append(HISTORY_INFO_TB);
            sb.append(" WHERE ");
            sb.append(FUNCTION);
            sb.append("= ");
            sb.append(function);
            sb.append(" and ");
            sb.append(FLAG);
            sb.append("= ?");
            Cursor cursor = db.rawQuery(sb.toString(), new String[] { flag });
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put(cursor.getString(cursor.getColumnIndex(HISTROYRECODE)),
                            cursor.getString(cursor.getColumnIndex(HISTORYID)));
                    list.add(map);
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            CAMLog.v(TAG, t.toString());
        } finally {
            db.endTransaction();
        }
        return list;
    }

    /**
     * Blank or whitespace-only text is ignored. Otherwise the loop looks for a row whose map holds
     * this text: the first match is refreshed under its id and the loop stops. If no row matches,
     * the new row is inserted only once the last index is reached. Example: with rows {a→1},{b→2},
     * recode "b" misses at 0 and hits at 1, so row 2 is refreshed; recode "c" misses both, and at
     * i == 1 a new row is inserted.
     */
    public synchronized void replace(String recode,int function,int flag) {
        if (recode.trim().equals("")) {
            return;
        }
        ArrayList<HashMap<String, Object>> list = getHistoryList(function,flag);
        int size = list.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                HashMap<String, Object> map = list.get(i);
                String id = (String) map.get(recode);
                if (id != null && !(id.equals(""))) {
                    replaceHistory(id, recode, function,flag);
                    break;
                } else {
                    if (i == size - 1) {
                        replaceHistory(recode, function,flag);
                    }
                }
            }
        } else {
            // An empty category skips the loop entirely, so the entry is inserted directly.
            replaceHistory(recode, function,flag);
        }
        // Trimming runs after every write, with the row limit chosen inside deleteRecode from the
        // function value.
        deleteRecode(function,flag);
    }

    
    /**
     * Same add-or-refresh logic as the int version, but the flag is passed through as a string and
     * the trim limit is chosen here instead of inside deleteRecode.
     */
    public synchronized void replace(String recode,int function,String flag) {
        if (recode.trim().equals("")) {
            return;
        }
        ArrayList<HashMap<String, Object>> list = getHistoryList(function,flag);
        int size = list.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                HashMap<String, Object> map = list.get(i);
                String id = (String) map.get(recode);
                if (id != null && !(id.equals(""))) {
                    replaceHistory(id, recode, function,flag);
                    break;
                } else {
                    if (i == size - 1) {
                        replaceHistory(recode, function,flag);
                    }
                }
            }
        } else {
            replaceHistory(recode, function,flag);
        }
        // The caller picks the limit here: 10 rows for function 20 and 5 for any other value.
        if (function == 20) {
            deleteRecode(function, flag, 10);
        } else {
            deleteRecode(function, flag, 5);
        }
    }
    
    /**
     * Keeps the newest 5 rows of the category, or 10 when function is 19, deleting every id at
     * index size or above in the newest-first list. Example: with 7 rows and a limit of 5, indices
     * 5 and 6 (the two oldest) are deleted; with 5 or fewer rows nothing happens.
     */
    private synchronized void deleteRecode(int function,int flag) {
        ArrayList<String> list = getRecodeId(function,flag);
        int size = 5;
        if(function == 19){
            size = 10;
        }
        if (list.size() > size) {
            SQLiteDatabase db;
            for (int i = size, len = list.size(); i < len; i++) {
                String id = list.get(i);
                // Each delete gets its own transaction, so a failure on one id is logged and the
                // loop goes on to the next id.
                db = getWritableDatabase();
                db.beginTransaction();
                try {
                    db.delete(HISTORY_INFO_TB, HISTORYID + " =?",
                            new String[] { id });
                    db.setTransactionSuccessful();
                } catch (Throwable t) {
                    CAMLog.v(TAG, t.toString());
                } finally {
                    db.endTransaction();
                }
            }
        }
    }
    
    /**
     * Same trimming, with the limit supplied as size by replace. A size of 0 would delete every
     * row of the category, since the loop would then start at index 0.
     */
    private synchronized void deleteRecode(int function,String flag,int size) {
        ArrayList<String> list = getRecodeId(function,flag);
        if (list.size() > size) {
            SQLiteDatabase db;
            for (int i = size, len = list.size(); i < len; i++) {
                String id = list.get(i);
                db = getWritableDatabase();
                db.beginTransaction();
                try {
                    db.delete(HISTORY_INFO_TB, HISTORYID + " =?",
                            new String[] { id });
                    db.setTransactionSuccessful();
                } catch (Throwable t) {
                    CAMLog.v(TAG, t.toString());
                } finally {
                    db.endTransaction();
                }
            }
        }
    }
}
