/*
 * Keeps one row of estimate data per mission id in a SQLite database whose file name depends on a
 * caller-given prefix. Writes store each mission's estimate as a JSON string, and reads turn that
 * string back into EstimateDone objects through MissionUtil. Every public method is synchronized
 * on the helper, so calls on one instance run one at a time. Each method runs inside a transaction
 * and logs and swallows any Throwable, so callers never see exceptions, only unchanged data or
 * empty results.
 */
package com.cyvonia.cam.android.mission.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.cam.android.mission.bean.EstimateDone;
import com.cyvonia.cam.android.mission.bean.EstimateDoneDB;
import com.cyvonia.cam.android.mission.util.MissionUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.ArrayList;

import org.json.JSONArray;

public class MissionEstimateDbHelper extends SQLiteOpenHelper {
    private final String MISSION_ID = "mymissionid";
    private final String ESTIMATE = "myestimate";
    private final String EXTEND = "myextend";
    private final static int DBVERSION = 1;
    public static final String DB_SUFFIX = "missionestimate.db";
    /**
     * Only used as the query projection; reads look columns up with getColumnIndex, so the order
     * here does not matter.
     */
    private final String[] allColumns = new String[] { MISSION_ID, ESTIMATE,
            EXTEND };

    public static final String MISSION_ESTIMATE_INFO_TB = "missionestimate";

    public static final String TAG = "respone MissionEstimateDbHelper";

    public MissionEstimateDbHelper(Context context,
            SQLiteDatabase.CursorFactory factory,
            String prefixName) {
        // The file name is prefixName followed by the suffix, so prefix "u1" opens
        // "u1missionestimate.db" and each prefix gets a separate database.
        super(context, prefixName + DB_SUFFIX, factory,
                DBVERSION);

    }

    public MissionEstimateDbHelper(Context context,
            String prefixName) {
        this(context, null, prefixName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The mission id is the primary key, so a table holds at most one row per id and replace()
        // overwrites that row.
        String sql =
                "CREATE table IF NOT EXISTS " + MISSION_ESTIMATE_INFO_TB + " ("
                        + MISSION_ID + " TEXT unique PRIMARY KEY, "
                        + ESTIMATE + " TEXT, "
                        + EXTEND + " TEXT" + ")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 获取pid的估计用时
     */
    public synchronized ArrayList<EstimateDone> getEstById(String pid) {
        // An empty id returns null, while an id with no stored row still returns the list produced
        // by addNameBlank.
        if (StringUtil.isEmpty(pid)) {
            return null;
        }
        ArrayList<EstimateDone> esmList = new ArrayList<EstimateDone>();

        SQLiteDatabase db = getReadableDatabase();
        String where = MISSION_ID + " =?";
        String[] selectionArgs = { pid };
        db.beginTransaction();
        try {
            Cursor cursor = db.query(MISSION_ESTIMATE_INFO_TB,
                    allColumns, where, selectionArgs, null, null, null);

            // Only the first row is read; the primary key allows no second one.
            if (cursor.moveToFirst()) {/* 只要一条 */
                String esmStr = cursor.getString(cursor
                        .getColumnIndex(ESTIMATE));
                if (!StringUtil.isEmpty(esmStr)) {
                    CAMLog.e("mitagest", "esmStr=" + esmStr);

                    // If the stored text is not a valid JSON array, the exception is caught below
                    // and esmList stays the empty list made above.
                    esmList = MissionUtil.parEstimateJSON(new JSONArray(esmStr),
                            pid);
                }

            }

            cursor.close();
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, "getEsmListById" + e.toString());
        } finally {
            db.endTransaction();
        }
        // Both the found and the not-found case pass through addNameBlank before returning.
        return MissionUtil.addNameBlank(esmList);
    }

    /**
     * 批量替换数据库中的记录
     */

    public synchronized void replaceEsts(ArrayList<EstimateDoneDB> estList) {
        if (estList == null || estList.size() == 0) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Only the id and estimate columns are set, so a replaced row keeps no earlier EXTEND
            // value, since SQLite REPLACE deletes the old row and inserts a new one.
            for (EstimateDoneDB est : estList) {
                ContentValues values = new ContentValues();
                values.put(MISSION_ID, est.getMissionId());
                values.put(ESTIMATE, est.getEstimateJSONStr());
                db.replace(MISSION_ESTIMATE_INFO_TB, null, values);
            }

            // If any replace throws, this line is skipped and endTransaction rolls back every row
            // in the batch, not just the failing one.
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, "replaceEsts" + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 从数据库中删除对应记录
     */
    public synchronized void delEsmById(String pid) {
        // An empty id returns before the database is opened.
        if (StringUtil.isEmpty(pid)) {
            return;
        }
        String where = MISSION_ID + " =?";
        String[] whereArgs = { pid };
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(MISSION_ESTIMATE_INFO_TB, where, whereArgs);
            db.setTransactionSuccessful();
        } catch (Throwable e1) {
            CAMLog.v(TAG, "delEsmById" + e1.toString());
        } finally {
            db.endTransaction();
        }

    }

    /**
     * 从数据库中删除对应记录们
     */
    public synchronized void delEsmsByIds(ArrayList<String> pids) {
        if (pids == null || pids.size() == 0) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (String pid : pids) {
                // Empty ids are skipped without ending the loop, so one blank entry does not stop
                // the others from being deleted.
                if (StringUtil.isEmpty(pid)) {
                    continue;
                }
                String where1 = MISSION_ID + " =?";
                String[] whereArgs1 = { pid };

                db.delete(MISSION_ESTIMATE_INFO_TB, where1, whereArgs1);
            }
            // All deletes commit together; an exception in any one rolls back the whole list.
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, "delEsmsByIds" + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 删除所有数据
     */
    public synchronized void deleteAll() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Removes every row but keeps the table, so later reads and writes need no onCreate
            // call.
            String delSQL = "delete from " + MISSION_ESTIMATE_INFO_TB;
            db.execSQL(delSQL);
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, "deleteAll" + e.toString());
        } finally {
            db.endTransaction();
        }
    }
}
