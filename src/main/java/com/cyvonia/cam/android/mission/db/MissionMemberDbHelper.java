/*
 * Keeps, for each tenant, a separate SQLite file holding one table that links mission ids to staff
 * ids, each row flagged as a mate (1) or a cc (0). Every public method is synchronized on the
 * helper and works inside its own transaction. Failures are caught and logged, so a failed write
 * is rolled back instead of being thrown to the caller. Read methods turn the rows into
 * MissionMember objects or into lists of staff ids. Write methods either add a row only when that
 * mission/staff pair is not stored yet, or delete all of a mission's rows and insert its members
 * again.
 */
package com.cyvonia.cam.android.mission.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.cam.android.mission.bean.MissionMember;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.ArrayList;

/**
 * One instance owns one tenant's database file, and the synchronized methods serialise callers
 * that share that instance.
 */
public class MissionMemberDbHelper extends SQLiteOpenHelper {

    /**
     * Shared tag for every error logged in the catch blocks below.
     */
    public static final String TAG = "respone mission";
    /** 数据库文件名后缀 */
    public static final String DB_SUFFIX = "mission.db";
    /** 数据库版本号 */
    private static final int DBVERSION = 1;
    /** 任务成员表 */
    public static final String MISSION_MEMBER_TB = "mission";
    // 任务ID
    public static final String MISSION_ID = "missionid";
    // 成员ID
    public static final String STAFF_ID = "staffid";
    // 是否执行人
    public static final String IS_MATE = "ismate";

    /**
     * Columns read whenever a full row is mapped; the methods look each one up by name, so the
     * order here does not matter.
     */
    private final String[] allColumns = { MISSION_ID, STAFF_ID, IS_MATE };

    /**
     * Uses no custom cursor factory, so SQLite's default cursors are used.
     */
    public MissionMemberDbHelper(Context context, String tenantName) {
        this(context, null, tenantName);
    }

    public MissionMemberDbHelper(Context context, SQLiteDatabase.CursorFactory factory,
            String tenantName) {
        // The file name is the tenant name followed by the suffix, so tenant "t1" gets
        // "t1mission.db" and each tenant's members stay in their own file.
        super(context, tenantName + DB_SUFFIX, factory, DBVERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All three columns are TEXT with no key or unique constraint, so duplicate pairs are kept
        // out only by the existence checks in the add and update methods.
        String sql = "CREATE table IF NOT EXISTS " + MISSION_MEMBER_TB + " ("
                + MISSION_ID + " TEXT, " + STAFF_ID + " TEXT, " + IS_MATE
                + " TEXT)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 获取任务的所有成员
     * 
     * @param missionId
     */
    public synchronized ArrayList<MissionMember> getMissionMembers(
            String missionId) {
        ArrayList<MissionMember> list = new ArrayList<MissionMember>();
        // Even reads run inside a transaction, and the finally block always ends it.
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = db.query(MISSION_MEMBER_TB, allColumns,
                    MISSION_ID + " =?", new String[] { missionId }, null, null,
                    null);
            while (cursor.moveToNext()) {
                MissionMember mission = new MissionMember();
                mission.setMessionId(cursor.getString(cursor
                        .getColumnIndex(MISSION_ID)));
                mission.setStaffId(cursor.getString(cursor
                        .getColumnIndex(STAFF_ID)));
                // The flag is written as the integer 1 or 0 into a TEXT column, so SQLite stores
                // "1" or "0"; getInt reads that back as a number, and any value other than 1
                // counts as not a mate.
                boolean isMate = cursor.getInt(cursor.getColumnIndex(IS_MATE)) == 1 ? true
                        : false;
                mission.setMate(isMate);
                list.add(mission);
            }
            db.setTransactionSuccessful();

        } catch (Throwable e) {
            // If a row fails, the rows mapped so far are still returned, so a partial list looks
            // the same as a full one to the caller.
            CAMLog.v(TAG, e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
            db.endTransaction();
        }
        return list;
    }

    public synchronized ArrayList<String> getMateMembers(String missionId) {
        // An empty or null mission id gives null rather than an empty list, so callers have to
        // tell the two apart.
        if (StringUtil.isEmpty(missionId))
            return null;
        ArrayList<String> list = new ArrayList<String>();
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = db.query(MISSION_MEMBER_TB, new String[] { STAFF_ID },
                    MISSION_ID + " =?  and " + IS_MATE + " =? ", new String[] {
                            missionId, String.valueOf(1) }, null, null, null);
            while (cursor.moveToNext()) {
                String staffId = cursor.getString(cursor
                        .getColumnIndex(STAFF_ID));
                // A staff id is kept only if the current tenant's staff map holds it, so members
                // who are no longer known to the app are left out of the result.
                boolean isExist = CAMApp.getInstance()
                        .getStaffMap(
                                CAMApp.getInstance().getTenant(),
                                false).containsKey(staffId);
                if (isExist) {
                    list.add(staffId);
                }
            }
            db.setTransactionSuccessful();

        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            cursor.close();
            db.endTransaction();
        }
        return list;
    }

    public synchronized ArrayList<String> getCCMembers(String missionId) {
        // Same null return for a missing mission id as getMateMembers.
        if (StringUtil.isEmpty(missionId))
            return null;
        ArrayList<String> list = new ArrayList<String>();
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = db.query(MISSION_MEMBER_TB, new String[] { STAFF_ID },
                    MISSION_ID + " =?  and " + IS_MATE + " =? ", new String[] {
                            missionId, String.valueOf(0) }, null, null, null);
            while (cursor.moveToNext()) {
                String staffId = cursor.getString(cursor
                        .getColumnIndex(STAFF_ID));
                boolean isExist = CAMApp.getInstance()
                        .getStaffMap(
                                CAMApp.getInstance().getTenant(),
                                false).containsKey(staffId);
                if (isExist) {
                    list.add(staffId);
                }
            }
            db.setTransactionSuccessful();

        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            cursor.close();
            db.endTransaction();
        }
        return list;
    }

    public synchronized MissionMember getMissionMember(String missionId,
            String staffId) {
        // Starts from an empty member, so when no row matches the caller gets an object with unset
        // fields and never null.
        MissionMember member = new MissionMember();
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = db.query(MISSION_MEMBER_TB, allColumns, MISSION_ID
                    + " =? and " + STAFF_ID + " =?", new String[] { missionId,
                    staffId }, null, null, null);
            // If the same pair were stored twice, each row overwrites the fields and the last row
            // read wins.
            while (cursor.moveToNext()) {
                member.setMessionId(cursor.getString(cursor
                        .getColumnIndex(MISSION_ID)));
                member.setStaffId(cursor.getString(cursor
                        .getColumnIndex(STAFF_ID)));
                boolean isMate = cursor.getInt(cursor.getColumnIndex(IS_MATE)) == 1 ? true
                        : false;
                member.setMate(isMate);
            }
            db.setTransactionSuccessful();

        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
            db.endTransaction();
        }
        return member;
    }

    public synchronized void addMissionMemeber(String missionId,
            String staffId, boolean isMate) {
        // Nothing is written when either id is empty, and the caller gets no signal of this.
        if (StringUtil.isEmpty(missionId) || StringUtil.isEmpty(staffId))
            return;
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = db.query(MISSION_MEMBER_TB, allColumns, MISSION_ID
                    + " =? and " + STAFF_ID + " =?", new String[] { missionId,
                    staffId }, null, null, null);
            // This loop runs at most once because of the break, so it works as an if: a row is
            // inserted only when moveToFirst finds no existing row for this pair, and the stored
            // flag of an existing pair is left unchanged.
            while (!cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put(MISSION_ID, missionId);
                values.put(STAFF_ID, staffId);
                // The boolean is stored as 1 or 0 so that the "=?" lookups with "1" and "0" can
                // match it.
                values.put(IS_MATE, isMate ? 1 : 0);
                db.insert(MISSION_MEMBER_TB, null, values);
                break;
            }
            db.setTransactionSuccessful();

        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            cursor.close();
            db.endTransaction();
        }
    }

    public synchronized void addMissionMemebers(String missionId,
            ArrayList<String> staffIds, boolean isMate) {
        if (StringUtil.isEmpty(missionId) || staffIds == null)
            return;
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        try {
            for (String staffId : staffIds) {
                // Every staff id gets its own existence check, and the cursor is closed before the
                // next id is queried. Only the last cursor can still be open when the finally
                // block runs.
                cursor = db.query(MISSION_MEMBER_TB, allColumns, MISSION_ID
                        + " =? and " + STAFF_ID + " =?", new String[] {
                        missionId, staffId }, null, null, null);
                while (!cursor.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put(MISSION_ID, missionId);
                    values.put(STAFF_ID, staffId);
                    // All ids in one call get the same mate or cc flag.
                    values.put(IS_MATE, isMate ? 1 : 0);
                    db.insert(MISSION_MEMBER_TB, null, values);
                    break;
                }
                cursor.close();
            }
            // The inserts commit together; if one fails, endTransaction rolls them all back, so
            // the list is stored completely or not at all.
            db.setTransactionSuccessful();

        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            // an empty list leaves no cursor behind
            if (cursor != null)
                cursor.close();
            db.endTransaction();
        }
    }

    public synchronized void delMission(String missionId) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Removes every member row of the mission whether it is a mate or a cc.
            db.execSQL("delete from " + MISSION_MEMBER_TB + " where "
                    + MISSION_ID + " =?", new Object[] { missionId });
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }

    }

    public synchronized void delMission(ArrayList<String> ids) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // All deletes share one transaction. If one of them fails, or ids is null, nothing is
            // committed.
            for (int i = 0; i < ids.size(); i++) {
                db.delete(
                        MISSION_MEMBER_TB,
                        MISSION_ID + " =?",
                        new String[] { ids.get(i) });
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, "delMission=" + e.toString());
        } finally {
            db.endTransaction();
        }

    }

    public synchronized void updateMems(String missionId,
            ArrayList<String> mates, ArrayList<String> ccs) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Removes the mission's old rows first, so the two lists fully replace its membership
            // instead of being merged into it.
            db.execSQL("delete from " + MISSION_MEMBER_TB + " where "
                    + MISSION_ID + " =?", new Object[] { missionId });
            for (String staffId : mates) {
                Cursor cur = db
                        .query(MISSION_MEMBER_TB, allColumns, MISSION_ID
                                + " =? and " + STAFF_ID + " =?",
                                new String[] { missionId, staffId }, null,
                                null, null);
                // The check runs after the delete, so it only catches duplicates within this call.
                // For example, mates ["a","a"] stores "a" once.
                if (!cur.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put(MISSION_ID, missionId);
                    values.put(STAFF_ID, staffId);
                    values.put(IS_MATE, 1);
                    db.insert(MISSION_MEMBER_TB, null, values);
                }
                cur.close();
            }
            // Ccs are inserted after mates, so a staff id found in both lists stays a mate: with
            // mates ["a"] and ccs ["a","b"], "a" gets flag 1 and only "b" gets flag 0.
            for (String staffId : ccs) {
                Cursor cur = db
                        .query(MISSION_MEMBER_TB, allColumns, MISSION_ID
                                + " =? and " + STAFF_ID + " =?",
                                new String[] { missionId, staffId }, null,
                                null, null);
                if (!cur.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put(MISSION_ID, missionId);
                    values.put(STAFF_ID, staffId);
                    values.put(IS_MATE, 0);
                    db.insert(MISSION_MEMBER_TB, null, values);
                }
                cur.close();
            }
            // A null mates or ccs list throws inside the try, so the transaction rolls back and
            // the old rows, including those the delete removed, are kept.
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }

    }

    /**
     * 更新任务成员
     * 
     * @param list
     */
    public synchronized void updateMems(ArrayList<MissionMember> list) {
        // Logs the list reference first, so a null list is visible in the log before the null
        // check.
        CAMLog.i("mission", "---updateMems--- list=" + list);
        if (list != null) {
            CAMLog.i("mission", "---updateMems--- list=" + list.size());
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                for (MissionMember mm : list) {
                    // Entries without a mission id are skipped and leave the stored rows
                    // untouched.
                    if (!StringUtil.isEmpty(mm.getMessionId())) {
                        // Each entry replaces its mission's rows. If two entries share a mission
                        // id, the later entry's members replace the earlier one's.
                        db.execSQL("delete from " + MISSION_MEMBER_TB
                                + " where " + MISSION_ID + " =?",
                                new Object[] { mm.getMessionId() });
                        // A null mate or cc list is skipped after the delete, so that group of the
                        // mission ends up empty.
                        if (mm.getMate() != null) {
                            for (String staffId : mm.getMate()) {
                                Cursor cur = db.query(MISSION_MEMBER_TB,
                                        allColumns, MISSION_ID + " =? and "
                                                + STAFF_ID + " =?",
                                        new String[] { mm.getMessionId(),
                                                staffId }, null, null, null);
                                if (!cur.moveToFirst()) {
                                    ContentValues values = new ContentValues();
                                    values.put(MISSION_ID, mm.getMessionId());
                                    values.put(STAFF_ID, staffId);
                                    values.put(IS_MATE, 1);
                                    // SQLiteDatabase.insert returns the new row id, or -1 on
                                    // failure; only this value is logged, and the loop goes on
                                    // either way.
                                    long insertRes = db.insert(MISSION_MEMBER_TB,
                                            null, values);
                                    CAMLog.i("mission", "updateMems insert="
                                            + insertRes);
                                }
                                cur.close();
                            }
                        }
                        // Cc ids are inserted after mate ids, so an id in both lists keeps its
                        // mate row, as in the two-list updateMems.
                        if (mm.getCc() != null) {
                            for (String staffId : mm.getCc()) {
                                Cursor cur = db.query(MISSION_MEMBER_TB,
                                        allColumns, MISSION_ID + " =? and "
                                                + STAFF_ID + " =?",
                                        new String[] { mm.getMessionId(),
                                                staffId }, null, null, null);
                                if (!cur.moveToFirst()) {
                                    ContentValues values = new ContentValues();
                                    values.put(MISSION_ID, mm.getMessionId());
                                    values.put(STAFF_ID, staffId);
                                    values.put(IS_MATE, 0);
                                    db.insert(MISSION_MEMBER_TB, null, values);
                                }
                                cur.close();
                            }
                        }
                    }
                }
                db.setTransactionSuccessful();
            } catch (Throwable e) {
                CAMLog.v(TAG, e.toString());
            } finally {
                db.endTransaction();
            }
        }

    }

    public synchronized void delStaffs(String missionId,
            ArrayList<String> staffs) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // The guard sits inside the try, so bad input still ends with an empty transaction
            // that commits nothing.
            if (missionId != null && staffs != null && staffs.size() > 0) {
                // Each listed staff id is deleted on its own, and a failure rolls back the earlier
                // deletes of the same call.
                for (int i = 0; i < staffs.size(); i++) {
                    db.execSQL("delete from " + MISSION_MEMBER_TB + " where "
                            + MISSION_ID + " =? and " + STAFF_ID + " =?",
                            new Object[] { missionId, staffs.get(i) });
                }
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void delStaff(String missionId, String staffId) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Empty ids skip the delete but still mark the transaction successful, so the call has
            // no effect and gives no error.
            if (!StringUtil.isEmpty(missionId) && !StringUtil.isEmpty(staffId)) {
                db.execSQL("delete from " + MISSION_MEMBER_TB + " where "
                        + MISSION_ID + " =? and " + STAFF_ID + " =?",
                        new Object[] { missionId, staffId });
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void delete() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Clears every mission's rows in this tenant's file while keeping the table, so later
            // calls still work without recreating it.
            db.execSQL("delete from " + MISSION_MEMBER_TB);
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }

    }

}
