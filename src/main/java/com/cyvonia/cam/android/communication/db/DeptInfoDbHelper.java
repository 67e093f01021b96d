/*
 * Keeps a local SQLite cache of department records in a database file per prefix, and maps rows to
 * and from Dept objects. Writes go through replace, which inserts or overwrites by department id
 * and always marks the row not deleted. Deletes by id only set the isdelete text to "true", while
 * delete() empties the table. A department's sort order has no column of its own: it is written as
 * JSON under the key "order" in the memo column and parsed back on each read. Every data method is
 * synchronized on the helper and runs in a transaction whose failures are logged and swallowed, so
 * callers get null, empty or default results instead of exceptions.
 */
package com.cyvonia.cam.android.communication.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeptInfoDbHelper extends SQLiteOpenHelper {

	/*********************数据库版本*********************/
	private static final int DBVERSION = 1;

	/*********************后缀名*********************/
	public static final String DB_SUFFIX = "deptinfo.db";

	public static final String DEPTINFO_TB = "deptinfo";
	public static final String DEPT = "deptid";
	public static final String DEPTNAME = "deptname";
	public static final String PARENT = "parentid";
	/**
	 * JSON key inside the memo column, not a table column, which is why allColumns leaves it out.
	 */
	public static final String ORDER = "order";
	/**
	 * Stored as the text "true" or "false"; reads use Boolean.valueOf, so null or any other text
	 * reads as false.
	 */
	public static final String ISDELETE = "isdelete";
	public static final String MEMO = "memo";

	public static final String TAG = "respone deptinfo";

	/**
	 * Projection for full-row reads; the order value is recovered from MEMO rather than selected.
	 */
	private final String[] allColumns = { DEPT, DEPTNAME, PARENT, ISDELETE,
			MEMO };

	/**
	 * A null factory, as the two-argument constructor passes, gives the default cursor.
	 */
	public DeptInfoDbHelper(Context context, SQLiteDatabase.CursorFactory factory,
			String dbPrefix) {
		super(context, dbPrefix + DB_SUFFIX, factory, DBVERSION);
	}

	public DeptInfoDbHelper(Context context, String dbPrefix) {
		this(context, null, dbPrefix);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// deptid is the primary key, so replace() in the write methods overwrites an existing row
		// with the same id instead of adding a second one.
		StringBuffer sb = new StringBuffer();

		sb.append("CREATE table IF NOT EXISTS ");
		sb.append(DEPTINFO_TB);
		sb.append(" (");
		sb.append(DEPT);
		sb.append(" TEXT unique PRIMARY KEY");
		sb.append(", ");
		sb.append(PARENT);
		sb.append(" TEXT");
		sb.append(", ");
		sb.append(DEPTNAME);
		sb.append(" TEXT");
		sb.append(", ");
		sb.append(ISDELETE);
		sb.append(" TEXT");
		sb.append(", ");
		sb.append(MEMO);
		sb.append(" TEXT");
		sb.append(")");

		sqLiteDatabase.execSQL(sb.toString());
	}

	/**
	 * Does nothing; it would only run if DBVERSION rose above the version stored in an existing
	 * file.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

	}

	/**
	 * 获取部门信息
	 * 
	 * @param deptId
	 * @return
	 */
	public synchronized Dept getDept(String deptId) {
		// Stays null when no row matches deptId or the query throws.
		Dept dept = null;
		SQLiteDatabase db = getReadableDatabase();
		// setTransactionSuccessful is reached only if every step succeeds, and the finally block
		// always ends the transaction, so a failure rolls back.
		db.beginTransaction();

		try {
			Cursor cursor = db.query(DEPTINFO_TB, allColumns, DEPT + " =?",
					new String[] { deptId }, null, null, null);
			if (cursor.moveToFirst()) {
				String id = cursor.getString(cursor.getColumnIndex(DEPT));
				String deptname = cursor.getString(cursor
						.getColumnIndex(DEPTNAME));
				String parentid = cursor
						.getString(cursor.getColumnIndex(PARENT));
				String memo = cursor.getString(cursor.getColumnIndex(MEMO));
				boolean isDelete = Boolean.valueOf(cursor.getString(cursor
						.getColumnIndex(ISDELETE)));
				// -1 means no order and is kept when memo is empty, not valid JSON, or lacks the
				// key; memo {"order":5} gives 5, memo {} gives -1.
				long order = -1;
				if (!StringUtil.isEmpty(memo)) {
					try {
						order = new JSONObject(memo).optLong(ORDER, -1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				dept = new Dept(id, deptname, parentid, order);
				dept.setMemo(memo);
				dept.setDelete(isDelete);
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable tl) {
			// Any Throwable, including a cursor failure, is only logged; the caller then gets the
			// default result.
			CAMLog.v(TAG, tl.toString());
		} finally {
			db.endTransaction();
		}
		return dept;
	}

	/**
	 * 获取部门名
	 * 
	 * @param deptId
	 * @return
	 */
	public synchronized String getDeptName(String deptId) {
		// Returned unchanged when no row matches or the query fails, so a missing department and a
		// failed read both yield "".
		String deptName = "";

		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();

		try {
			Cursor cursor = db.query(DEPTINFO_TB, new String[] { DEPTNAME },
					DEPT + " =?", new String[] { deptId }, null, null, null);
			if (cursor.moveToFirst()) {
				deptName = cursor.getString(cursor.getColumnIndex(DEPTNAME));
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable tl) {
			CAMLog.v(TAG, tl.toString());
		} finally {
			db.endTransaction();
		}
		return deptName;
	}

	/**
	 * 添加多条部门信息
	 * 
	 * @param depts
	 */
	public synchronized void replaceDept(List<Dept> depts) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// All departments share one transaction: an exception on any item skips
			// setTransactionSuccessful and rolls back the whole batch.
			for (Dept dept : depts) {
				ContentValues values = new ContentValues();
				values.put(DEPT, dept.getId());
				values.put(DEPTNAME, dept.getName());
				values.put(PARENT, dept.getSuperId());
				// Each write resets the flag, so replacing a soft-deleted department makes it
				// visible to filtered reads again.
				values.put(ISDELETE, String.valueOf(false));
				// Memo is rebuilt holding only the order, e.g. {"order":3}; whatever memo the row
				// held before is overwritten.
				JSONObject object = new JSONObject();
				try {
					object.put(ORDER, dept.getOrder());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				values.put(MEMO, object.toString());
				// INSERT OR REPLACE keyed on deptid, so the whole existing row is rewritten with
				// these values.
				db.replace(DEPTINFO_TB, null, values);
				CAMLog.v(TAG, StringUtil.isEmpty(dept.getName()) ? ""
						: dept.getName());
			}
			db.setTransactionSuccessful();
		} catch (Throwable tl) {
			CAMLog.v(TAG, tl.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 添加单条部门信息
	 * 
	 * @param dept
	 */
	public synchronized void replaceDept(Dept dept) {
		// Same mapping as the list version for one department, without the per-item log.
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(DEPT, dept.getId());
			values.put(DEPTNAME, dept.getName());
			values.put(PARENT, dept.getSuperId());
			values.put(ISDELETE, String.valueOf(false));
			JSONObject object = new JSONObject();
			try {
				object.put(ORDER, dept.getOrder());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			values.put(MEMO, object.toString());
			db.replace(DEPTINFO_TB, null, values);
			db.setTransactionSuccessful();
		} catch (Throwable tl) {
			CAMLog.v(TAG, tl.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 获取部门信息
	 * 
	 * @return
	 */
	public synchronized List<Dept> getDepts(boolean needDeleted) {
		SQLiteDatabase db = getReadableDatabase();
		List<Dept> depts = new ArrayList<Dept>();
		db.beginTransaction();
		try {
			Cursor cursor = null;
			// true returns every row, soft-deleted ones included; false keeps only rows whose flag
			// is exactly "false", so a null flag is excluded.
			if (needDeleted) {
				cursor = db.query(DEPTINFO_TB, allColumns, null, null, null,
						null, null);
			} else {
				cursor = db.query(DEPTINFO_TB, allColumns, ISDELETE + " =?",
						new String[] { String.valueOf(false) }, null, null,
						null);
			}
			// moveToNext from the position before the first row visits each row once; an empty
			// result gives an empty list.
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex(DEPT));
				String deptname = cursor.getString(cursor
						.getColumnIndex(DEPTNAME));
				String parentid = cursor
						.getString(cursor.getColumnIndex(PARENT));
				boolean isDelete = Boolean.valueOf(cursor.getString(cursor
						.getColumnIndex(ISDELETE)));
				String memo = cursor.getString(cursor.getColumnIndex(MEMO));
				long order = -1;
				if (!StringUtil.isEmpty(memo)) {
					try {
						order = new JSONObject(memo).optLong(ORDER, -1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Dept dept = new Dept(id, deptname, parentid, order);
				dept.setMemo(memo);
				dept.setDelete(isDelete);
				depts.add(dept);
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable tl) {
			CAMLog.v(TAG, tl.toString());
		} finally {
			db.endTransaction();
		}
		return depts;
	}

	/**
	 * 获取最后一个部门
	 * 
	 * @return
	 */
	public synchronized Dept getLastDept() {
		// Only rows flagged "false" are considered, and with no ORDER BY "last" is whichever
		// matching row the cursor returns last.
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		Dept dept = null;
		try {
			Cursor cursor = db.query(DEPTINFO_TB, allColumns, ISDELETE + " =?",
					new String[] { String.valueOf(false) }, null, null, null);
			// moveToLast is false on an empty result, leaving dept null.
			if (cursor.moveToLast()) {
				String id = cursor.getString(cursor.getColumnIndex(DEPT));
				String deptname = cursor.getString(cursor
						.getColumnIndex(DEPTNAME));
				String parentid = cursor
						.getString(cursor.getColumnIndex(PARENT));
				boolean isDelete = Boolean.valueOf(cursor.getString(cursor
						.getColumnIndex(ISDELETE)));
				String memo = cursor.getString(cursor.getColumnIndex(MEMO));
				long order = -1;
				if (!StringUtil.isEmpty(memo)) {
					try {
						order = new JSONObject(memo).optLong(ORDER, -1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				dept = new Dept(id, deptname, parentid, order);
				dept.setDelete(isDelete);
				dept.setMemo(memo);
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable tl) {
			CAMLog.v(TAG, tl.toString());
		} finally {
			db.endTransaction();
		}
		return dept;
	}

	/**
	 * 删除部门信息
	 * 
	 * @param dept
	 */
	public synchronized void delDept(Dept dept) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();

		try {
			ContentValues values = new ContentValues();
			// Soft delete: the row stays, so getDept and getDeptName still find it, while
			// getDepts(false) and getLastDept skip it.
			values.put(ISDELETE, String.valueOf(true));
			// An unknown id is not an error; update just changes zero rows.
			db.update(DEPTINFO_TB, values, DEPT + " =?",
					new String[] { dept.getId() });
			db.setTransactionSuccessful();
		} catch (Throwable tl) {
			CAMLog.v(TAG, tl.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 删除部门信息
	 * 
	 * @param deptid
	 */
	public synchronized void delDept(String deptid) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();

		try {
			ContentValues values = new ContentValues();
			values.put(ISDELETE, String.valueOf(true));
			db.update(DEPTINFO_TB, values, DEPT + " =?",
					new String[] { deptid });
			db.setTransactionSuccessful();
		} catch (Throwable tl) {
			CAMLog.v(TAG, tl.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 批量删除部门信息
	 * 
	 * @param deptids
	 */
	public synchronized void delDepts(ArrayList<String> deptids) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();

		try {
			ContentValues values = new ContentValues();
			values.put(ISDELETE, String.valueOf(true));
			// Every id is flagged in one transaction; one failure rolls back all updates made so
			// far in the batch.
			for (int i = 0; i < deptids.size(); i++) {
				db.update(DEPTINFO_TB, values, DEPT + " =?",
						new String[] { deptids.get(i) });
				CAMLog.v(TAG,
						StringUtil.isEmpty(deptids.get(i)) ? "" : deptids.get(i));
			}
			db.setTransactionSuccessful();
		} catch (Throwable tl) {
			CAMLog.v(TAG, tl.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 批量删除部门信息
	 * 
	 * @param deptList
	 */
	public synchronized void delDeptList(ArrayList<Dept> deptList) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();

		try {
			ContentValues values = new ContentValues();
			values.put(ISDELETE, String.valueOf(true));
			// Same batch soft delete as delDepts, keyed on each Dept's getId().
			for (int i = 0; i < deptList.size(); i++) {
				db.update(DEPTINFO_TB, values, DEPT + " =?",
						new String[] { deptList.get(i).getId() });
			}
			db.setTransactionSuccessful();
		} catch (Throwable tl) {
			CAMLog.v(TAG, tl.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 清空表里所有数据
	 */
	public synchronized void delete() {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// Removes every row, soft-deleted ones included; the table and file remain.
			db.execSQL("delete from " + DEPTINFO_TB);
			db.setTransactionSuccessful();
		} catch (Throwable tl) {
			CAMLog.v(TAG, tl.toString());
		} finally {
			db.endTransaction();
		}

	}
}
