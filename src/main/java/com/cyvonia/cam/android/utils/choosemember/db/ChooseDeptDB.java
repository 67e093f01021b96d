/*
 * Records which departments a user has picked, in one SQLite database per tenant, and reads them
 * back. replaceHistory upserts a department by id with the current time, so picking it again moves
 * it to the front. getHistoryList returns the rows newest first, and each entry also gets whole
 * and simple spellings built from its name through PinYin and SearchDeptUtil. Both methods are
 * synchronized and log failures instead of throwing.
 */
package com.cyvonia.cam.android.utils.choosemember.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.utils.choosemember.bean.SelectDept;
import com.cyvonia.cam.android.utils.choosemember.util.SearchDeptUtil;

import java.util.ArrayList;

public class ChooseDeptDB extends SQLiteOpenHelper{
	public static final String DB_SUFFIX = "choosededept.db";
	public static final String TAG = "respone";
	public static final String HISTORY_INFO_TB = "histroy";
	public static final String DEPARTMENT_NAME = "deptname";
	public static final String DEPARTMENT_ID = "deptid";
	public static final String CREATETIME = "createtime";
	public static final String MEMO = "demo";
	private final String[] allColumns = { DEPARTMENT_ID,
			DEPARTMENT_NAME, CREATETIME, MEMO};
	private static final int DBVERSION = 1;
	
	public ChooseDeptDB(Context context, SQLiteDatabase.CursorFactory factory, String tenant) {
		super(context, tenant + DB_SUFFIX, factory, DBVERSION);
	}
	
	public ChooseDeptDB(Context context, String tenant) {
		this(context, null, tenant);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The department id is the primary key, so the table holds one row per department.
		String createsql = "CREATE table IF NOT EXISTS " + HISTORY_INFO_TB
				+ " (" + DEPARTMENT_ID + " TEXT unique PRIMARY KEY, " + DEPARTMENT_NAME
				+ " TEXT, " + CREATETIME + " TEXT, " + MEMO + " TEXT)";
		db.execSQL(createsql);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
		
	}
	
	/**
	 * A repeated id replaces its old row, updating the name and timestamp; on failure the error is
	 * logged and nothing is written.
	 */
	public synchronized void replaceHistory(String id,String name) {
		SQLiteDatabase db = null;
		db = getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(DEPARTMENT_ID, id);
			values.put(DEPARTMENT_NAME, name);
			values.put(CREATETIME, System.currentTimeMillis());
			db.replace(HISTORY_INFO_TB, null, values);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Only the id and name are read from the table; the spellings are derived from the name for
	 * each row. A failure part way through the read is logged and the rows built so far are
	 * returned.
	 */
	public synchronized ArrayList<SelectDept> getHistoryList() {
		SQLiteDatabase db = null;
		ArrayList<SelectDept> deptList = new ArrayList<SelectDept>();
		db = getReadableDatabase();
		db.beginTransaction();
		try {
			Cursor cur = db.rawQuery("SELECT " + DEPARTMENT_ID + ","
					+ DEPARTMENT_NAME + " FROM " + HISTORY_INFO_TB
					+ " ORDER BY " + CREATETIME + " DESC", null);

			if (cur != null) {
				while (cur.moveToNext()) {
					SelectDept selectDept = new SelectDept();
					selectDept.setId(cur.getString(cur
							.getColumnIndex(DEPARTMENT_ID)));
					selectDept.setName(cur.getString(cur
							.getColumnIndex(DEPARTMENT_NAME)));
					selectDept.setWholeSpell(SearchDeptUtil
							.getWholeSpell(PinYin.transform(selectDept
									.getName())));
					selectDept.setSimpleSpell(SearchDeptUtil
							.getSimpleSpell(PinYin.transform(selectDept
									.getName())));
					deptList.add(selectDept);
				}
				cur.close();
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
		return deptList;
	}
}
