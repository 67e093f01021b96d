/*
 * Keeps two per-tenant SQLite tables of staff ids: a recently used list held to 20 rows and a
 * manager list that is replaced as a whole. Each id also serves as the primary key, so storing an
 * id again overwrites its row and refreshes its timestamp, and the read methods return ids newest
 * first by that timestamp. The public replace methods store an id and then trim the table, so
 * after each call the recent table holds at most 20 rows. Each data method is synchronized on the
 * instance. Most methods catch and log failures; a write then rolls back, and a read returns what
 * it had read so far.
 */
package com.cyvonia.cam.android.utils.choosemember.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.ArrayList;

public class ChooseDB extends SQLiteOpenHelper {
	public static final String DB_SUFFIX = "choose.db";
	public static final String TAG = "respone aa";
	public static final String USALUSE_INFO_TB = "recenty_use";
	public static final String MANAGER_INFO_TB = "manager_info";
	public static final String TABLEID = "recentyid";
	public static final String STAFFID = "staffid";
	public static final String CREATETIME = "createtime";
	public static final String EXTENDS = "extends";
	public static final String MANAGERID = "mangerid";
	private static final int DBVERSION = 1;

	public ChooseDB(Context context, SQLiteDatabase.CursorFactory factory, String tenant) {
		// The tenant prefix gives each tenant its own database file.
		super(context, tenant + DB_SUFFIX, factory, DBVERSION);
	}

	public ChooseDB(Context context, String tenant) {
		this(context, null, tenant);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// In this table the key column and the staff id column always hold the same value, as
		// written by replaceStaff.
		String createsql = "CREATE table IF NOT EXISTS " + USALUSE_INFO_TB
				+ " (" + TABLEID + " TEXT unique PRIMARY KEY, " + STAFFID
				+ " TEXT, " + CREATETIME + " TEXT, " + EXTENDS + " TEXT)";
		db.execSQL(createsql);
		
		String createsql2 = "CREATE table IF NOT EXISTS " + MANAGER_INFO_TB
				+ " (" + TABLEID + " TEXT unique PRIMARY KEY, " + MANAGERID
				+ " TEXT, " + CREATETIME + " TEXT, " + EXTENDS + " TEXT)";
		db.execSQL(createsql2);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Returns recent staff ids newest first; on a query failure the error is logged and the list
	 * holds whatever was read.
	 */
	public synchronized ArrayList<String> getUsualuseStaffId() {
		ArrayList<String> staffId = new ArrayList<String>();
		SQLiteDatabase db = null;
		db = getReadableDatabase();
		db.beginTransaction();
		try {
			Cursor cur = db.rawQuery("SELECT " + STAFFID + " FROM "
					+ USALUSE_INFO_TB + " ORDER BY " + CREATETIME + " DESC",
					null);
			while (cur.moveToNext()) {
				staffId.add(cur.getString(cur.getColumnIndex(STAFFID)));
			}
			cur.close();
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
		return staffId;
	}
	
	/**
	 * Same ordering as getUsualuseStaffId but reads the key column; deleteStaff uses it to find
	 * the rows past the cap.
	 */
	public synchronized ArrayList<String> getTableId() {
		ArrayList<String> staffId = new ArrayList<String>();
		SQLiteDatabase db = null;
		db = getReadableDatabase();
		db.beginTransaction();
		try {
			Cursor cur = db.rawQuery("SELECT " + TABLEID + " FROM "
					+ USALUSE_INFO_TB + " ORDER BY " + CREATETIME + " DESC",
					null);
			while (cur.moveToNext()) {
				staffId.add(cur.getString(cur.getColumnIndex(TABLEID)));
			}
			cur.close();
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
		return staffId;
	}

	private synchronized void replaceStaff(String id) {
		SQLiteDatabase db = null;
		db = getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(TABLEID, id);
			values.put(STAFFID, id);
			// The millisecond time goes into a TEXT column, so the ORDER BY clauses compare
			// strings, which matches time order while the values have the same number of digits.
			values.put(CREATETIME, System.currentTimeMillis());
			// replace deletes any row with the same key first, so a repeated id moves to the top
			// instead of failing on the unique key.
			db.replace(USALUSE_INFO_TB, null, values);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}
	
	
	/**
	 * Unlike the other reads this one has no catch, so a query failure propagates to the caller.
	 */
	public synchronized ArrayList<String> getManagerId() {
		ArrayList<String> staffId = new ArrayList<String>();
		SQLiteDatabase db = null;
		db = getReadableDatabase();
		db.beginTransaction();
			Cursor cur = db.rawQuery("SELECT " + MANAGERID + " FROM "
					+ MANAGER_INFO_TB + " ORDER BY " + CREATETIME + " DESC",
					null);
			while (cur.moveToNext()) {
				staffId.add(cur.getString(cur.getColumnIndex(MANAGERID)));
			}
			cur.close();
			db.setTransactionSuccessful();
		db.endTransaction();
		return staffId;
	}

	
	private synchronized void replaceManager(String id) {
		SQLiteDatabase db = null;
		db = getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(TABLEID, id);
			values.put(MANAGERID, id);
			values.put(CREATETIME, System.currentTimeMillis());
			db.replace(MANAGER_INFO_TB, null, values);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * A null or empty list leaves the stored managers untouched rather than clearing them.
	 * Otherwise all rows are deleted and each id is inserted in its own transaction, so a failure
	 * part way keeps the ids inserted so far.
	 */
	public synchronized void replaceManager(ArrayList<String> ids) {
		if (ids!= null&&ids.size()>0) {
		deleteManger();
		for (int i = 0; i < ids.size(); i++) {
			replaceManager(ids.get(i));
			}
		}
	}

	public synchronized void deleteManger() {
		SQLiteDatabase db = null;
		db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(MANAGER_INFO_TB, null, null);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Storing before trimming means the new id is counted among the newest rows, and an older row
	 * is dropped instead.
	 */
	public synchronized void replace(String id) {
		replaceStaff(id);
		deleteStaff();
	}
	
	/**
	 * Each staff id is stored and trimmed in turn; a null or empty list does nothing.
	 */
	public synchronized void replace(ArrayList<Staff>  staffIds) {
		if(staffIds != null &&staffIds.size() >0){
			for (int i = 0; i < staffIds.size(); i++) {
				replace(staffIds.get(i).getId());
			}
		}
		
	}

	// Keeps only the 20 most recent entries
	private synchronized void deleteStaff() {
		ArrayList<String> tableId = getTableId();
		if (tableId.size() > 20) {
			// Rows from index 20 on are the oldest; with 23 rows, indexes 20, 21 and 22 are
			// deleted, each in its own transaction.
			for (int i = 20; i < tableId.size(); i++) {
				String id = tableId.get(i);
				SQLiteDatabase db = null;
				db = getWritableDatabase();
				db.beginTransaction();
				try {
					db.delete(USALUSE_INFO_TB, TABLEID + " =?",
							new String[] { id });
					db.setTransactionSuccessful();
				} catch (Throwable e) {
					CAMLog.v(TAG, e.toString());
				} finally {
					db.endTransaction();
				}
			}
		}
	}

}
