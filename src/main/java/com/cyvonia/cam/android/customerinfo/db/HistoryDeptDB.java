/*
 * Keeps two per-tenant lists of departments in a local SQLite database: one of history entries and
 * one of recently visited departments, each with one row per department id. Writers upsert a
 * department with the current time in milliseconds, so adding an existing id again overwrites its
 * name and time. Readers return id and name pairs, newest first. Every public method is
 * synchronized on the helper instance and wraps its work in a transaction, and errors are only
 * logged, so callers never see an exception.
 */
package com.cyvonia.cam.android.customerinfo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.ArrayList;

public class HistoryDeptDB extends SQLiteOpenHelper
{
	/**
	 * Schema version passed to SQLiteOpenHelper; raising it makes the framework call onUpgrade on
	 * existing database files.
	 */
	private static final int DBVERSION = 1;
	/**
	 * Appended to the tenant name, so each tenant gets its own database file, e.g. tenant "acme"
	 * opens "acmedepthistory.db".
	 */
	public static final String DB_SUFFIX = "depthistory.db";

	public static final String TAG = "respone";

	public static final String HISTORY_INFO_TB = "histroy";
	public static final String DEPARTMENT_ID = "deptid";
	public static final String DEPARTMENT_NAME = "deptname";
	public static final String CREATETIME = "createtime";
	public static final String MEMO = "demo";

	public static final String HISTORY_VISIT_TB = "visit";

	private final String[] allColumns = { DEPARTMENT_ID, DEPARTMENT_NAME,
			CREATETIME, MEMO };

	public HistoryDeptDB(Context context, SQLiteDatabase.CursorFactory factory,
			String tenantName)
	{
		super(context, tenantName + DB_SUFFIX, factory, DBVERSION);
	}

	public HistoryDeptDB(Context context, String tenantName)
	{
		this(context, null, tenantName);
	}
	
	/********** 历史记录表 ************/

	private static final String SQL_CREATE_HISTROY_TB = "CREATE table IF NOT EXISTS "
			+ HISTORY_INFO_TB
			+ " ("
			+ DEPARTMENT_ID
			+ " TEXT unique PRIMARY KEY, "
			+ DEPARTMENT_NAME
			+ " TEXT, "
			+ CREATETIME
			+ " TEXT, " + MEMO + " TEXT)";

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Runs only when the database file is first created; both tables share the same columns,
		// with deptid as the unique key that replace() matches on.
		db.execSQL(SQL_CREATE_HISTROY_TB);
		db.execSQL(SQL_CREATE_VISIT_TB);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	public synchronized void replaceHistory(String deptId, String deptname)
	{
		SQLiteDatabase sqliteDB = getWritableDatabase();
		sqliteDB.beginTransaction();
		try
		{
			ContentValues values = new ContentValues();
			values.put(DEPARTMENT_ID, deptId);
			values.put(DEPARTMENT_NAME, deptname);
			values.put(CREATETIME, System.currentTimeMillis());
			// replace() is SQLite INSERT OR REPLACE: an existing row with the same deptid is
			// deleted and the new one inserted, which also clears any memo value that row held.
			sqliteDB.replace(HISTORY_INFO_TB, null, values);

			// Only reached when replace() did not throw; without this call endTransaction rolls
			// the write back.
			sqliteDB.setTransactionSuccessful();
		}
		catch (Throwable throwable)
		{
			// The failure is swallowed after logging, so the caller cannot tell whether the row
			// was stored.
			CAMLog.v(TAG, throwable.toString());
		}
		finally
		{
			sqliteDB.endTransaction();
		}
	}

	public synchronized ArrayList<Dept> getHistoryList()
	{
		SQLiteDatabase sqliteDB = getReadableDatabase();

		ArrayList<Dept> list = new ArrayList<Dept>();
		// A transaction is opened even for this read-only query; the finally block ends it whether
		// or not it was marked successful.
		sqliteDB.beginTransaction();

		Cursor cursor = null;

		try
		{
			String sql = "SELECT " + DEPARTMENT_ID + "," + DEPARTMENT_NAME
					+ " FROM " + HISTORY_INFO_TB + " ORDER BY " + CREATETIME
					+ " DESC";
			cursor = sqliteDB.rawQuery(sql, null);

			if (null != cursor)
			{
				while (cursor.moveToNext())
				{
					Dept dbean = new Dept();

					dbean.setId(cursor.getString(cursor
							.getColumnIndex(DEPARTMENT_ID)));
					dbean.setName(cursor.getString(cursor
							.getColumnIndex(DEPARTMENT_NAME)));

					list.add(dbean);
				}

				// If an exception occurs mid-loop, the rows already read stay in the list, so a
				// partial list can be returned instead of an error.
				cursor.close();

			}
			sqliteDB
					.setTransactionSuccessful();
		}
		catch (Throwable throwable)
		{
			CAMLog.v(TAG, throwable.toString());
		}
		finally
		{
			sqliteDB.endTransaction();
		}

		return list;
	}
	
	/********* 这个table专门存储最近访问的部门 *******/
	private static final String SQL_CREATE_VISIT_TB = "CREATE table IF NOT EXISTS "
			+ HISTORY_VISIT_TB
			+ " ("
			+ DEPARTMENT_ID
			+ " TEXT unique PRIMARY KEY, "
			+ DEPARTMENT_NAME
			+ " TEXT, "
			+ CREATETIME
			+ " TEXT, " + MEMO + " TEXT)";
	
	/**
	 * Same upsert as replaceHistory but into the visit table; the two tables are independent, so a
	 * department can appear in either or both.
	 */
	public synchronized void replaceVisitHistory(String deptId, String deptname)
	{
		SQLiteDatabase sqliteDB = getWritableDatabase();
		sqliteDB.beginTransaction();
		try
		{
			ContentValues values = new ContentValues();
			values.put(DEPARTMENT_ID, deptId);
			values.put(DEPARTMENT_NAME, deptname);
			values.put(CREATETIME, System.currentTimeMillis());
			sqliteDB.replace(HISTORY_VISIT_TB, null, values);

			sqliteDB.setTransactionSuccessful();
		}
		catch (Throwable throwable)
		{
			CAMLog.v(TAG, throwable.toString());
		}
		finally
		{
			sqliteDB.endTransaction();
		}
	}
	
	/**
	 * Mirror of getHistoryList for the visit table: newest visit first, and an empty list when the
	 * table is empty or the query fails before any row is read.
	 */
	public synchronized ArrayList<Dept> getVisitHistoryDeptList()
	{
		SQLiteDatabase sqliteDB = getReadableDatabase();

		ArrayList<Dept> list = new ArrayList<Dept>();
		sqliteDB.beginTransaction();

		Cursor cursor = null;

		try
		{
			String sql = "SELECT " + DEPARTMENT_ID + "," + DEPARTMENT_NAME
					+ " FROM " + HISTORY_VISIT_TB + " ORDER BY " + CREATETIME
					+ " DESC";
			cursor = sqliteDB.rawQuery(sql, null);

			if (null != cursor)
			{
				while (cursor.moveToNext())
				{
					Dept dbean = new Dept();

					dbean.setId(cursor.getString(cursor
							.getColumnIndex(DEPARTMENT_ID)));
					dbean.setName(cursor.getString(cursor
							.getColumnIndex(DEPARTMENT_NAME)));

					list.add(dbean);
				}

				cursor.close();

			}
			sqliteDB
					.setTransactionSuccessful();
		}
		catch (Throwable throwable)
		{
			CAMLog.v(TAG, throwable.toString());
		}
		finally
		{
			sqliteDB.endTransaction();
		}

		return list;
	}
}
