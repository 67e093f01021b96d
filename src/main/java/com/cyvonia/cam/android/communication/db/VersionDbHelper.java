/*
 * Stores three long version numbers, for staff, departments and groups, in one SQLite row of the
 * userversion table, inside a database file named by the prefix given to the constructor plus
 * "version.db". Each getter reads its column and falls back to 0. Each replace method updates its
 * column in the row whose key is "1", or inserts that row when it is absent. All six accessors are
 * synchronized on the helper and run inside a transaction, logging and swallowing any Throwable.
 */
package com.cyvonia.cam.android.communication.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.cam.android.phone.util.CAMLog;

/*
 * 人员、部门、群组版本号数据库帮助
 */
public class VersionDbHelper extends SQLiteOpenHelper {

	public final static String VERSION_TB = "userversion";
	public final static String STAFF_VERSION= "staffversion";
	public final static String DEPT_VERSION= "deptversion";
	public final static String KEY= "key";
	public final static String TAG= "respone version";
	public final static String DB_SUFFIX= "version.db";
	private static final int DBVERSION = 1;
	/**
	 * Key of the only row the replace methods write: the schema version as text, so "1" while
	 * DBVERSION is 1.
	 */
	private static final String VERSION_KEY=String.valueOf(DBVERSION);
	public final static String GROUP_VERSION= "groupversion";
	
	
	/**
	 * Reads the staffversion column of every row and keeps the last value read; with no row, or
	 * when the query throws, the result stays 0.
	 */
	public synchronized long getStaffVersion(){
		SQLiteDatabase db = getReadableDatabase();
		long result=0L;
		db.beginTransaction();
		try{
			
			Cursor cursor = db.rawQuery("select " +STAFF_VERSION+ " from " +VERSION_TB, 
					null);
			
			
			while (cursor.moveToNext()) {
				result= cursor.getLong(cursor.getColumnIndex(STAFF_VERSION));
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch(Throwable e){
			CAMLog.v(TAG, e.toString());
		} finally {
            db.endTransaction();
        }
		return result;
	}
	
	/**
	 * Same read pattern as getStaffVersion, applied to the deptversion column.
	 */
	public synchronized long getDeptVerison(){
		SQLiteDatabase db = getReadableDatabase();
		long result=0L;
		db.beginTransaction();
		try{
			
			Cursor cursor = db.rawQuery("select " +DEPT_VERSION+ " from " +VERSION_TB, 
					null);
			
			while (cursor.moveToNext()) {
				result= cursor.getLong(cursor.getColumnIndex(DEPT_VERSION));
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch(Throwable e){
			CAMLog.v(TAG, e.toString());
		} finally {
            db.endTransaction();
        }
		return result;
	}
	
	/**
	 * Same read pattern as getStaffVersion, applied to the groupversion column.
	 */
	public synchronized long getGroupVersion(){
		SQLiteDatabase db = getReadableDatabase();
		long result=0;
		db.beginTransaction();
		try {
			
			Cursor cursor = db.rawQuery("select " +GROUP_VERSION+ " from " +VERSION_TB, 
					null);
			
			while (cursor.moveToNext()) {
				result= cursor.getLong(cursor.getColumnIndex(GROUP_VERSION));
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch(Throwable e){
			CAMLog.v(TAG, e.toString());
		} finally {
            db.endTransaction();
        }
		return result;
	}
	
	/**
	 * Looks up the key "1" row first. If it exists, update writes only key and staffversion and
	 * leaves the other two columns as they were. If not, replace inserts a row holding just key
	 * and staffversion, so deptversion and groupversion start as NULL. On any Throwable,
	 * endTransaction runs without setTransactionSuccessful, so the write is rolled back.
	 */
	public synchronized void replaceStaffVersion(long staffVersion){
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try{
			
			Cursor cursor = db.query(VERSION_TB, new String[]{ STAFF_VERSION }, KEY+" =?", 
					new String[]{VERSION_KEY}, null,null,null);
			
			ContentValues values = new ContentValues();
			values.put(KEY, VERSION_KEY);
			values.put(STAFF_VERSION, staffVersion);
			if(cursor.getCount()>0){
				db.update(VERSION_TB, values, KEY+" =?",  new String[]{VERSION_KEY});
			}else{
				db.replace(VERSION_TB, null, values);
			}
			cursor.close();
			db.setTransactionSuccessful();
			
		} catch(Throwable e){
			CAMLog.v(TAG, e.toString());
		} finally {
            db.endTransaction();
        }
		
	}
	
	/**
	 * Same lookup-then-update-or-insert pattern as replaceStaffVersion, touching only deptversion.
	 */
	public synchronized void replaceDeptVersion(long deptVersion){
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try{
			
			Cursor cursor = db.query(VERSION_TB, new String[]{ DEPT_VERSION }, KEY+" =?", 
					new String[]{VERSION_KEY}, null,null,null);
			
			ContentValues values = new ContentValues();
			values.put(KEY, VERSION_KEY);
			values.put(DEPT_VERSION, deptVersion);
			if(cursor.getCount()>0){
				db.update(VERSION_TB, values, KEY+" =?",  new String[]{VERSION_KEY});
			}else{
				db.replace(VERSION_TB, null, values);
			}
			cursor.close();
			db.setTransactionSuccessful();
			
		} catch(Throwable e){
			CAMLog.v(TAG, e.toString());
		} finally {
            db.endTransaction();
        }
	}
	
	/**
	 * Same lookup-then-update-or-insert pattern as replaceStaffVersion, touching only
	 * groupversion.
	 */
	public synchronized void replaceGroupVersion(long groupVersion){
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try{
			
			Cursor cursor = db.query(VERSION_TB, new String[]{ GROUP_VERSION }, KEY+" =?", 
					new String[]{VERSION_KEY}, null,null,null);
			
			ContentValues values = new ContentValues();
			values.put(KEY, VERSION_KEY);
			values.put(GROUP_VERSION, groupVersion);
			if(cursor.getCount()>0){
				db.update(VERSION_TB, values, KEY+" =?",  new String[]{VERSION_KEY});
			}else{
				db.replace(VERSION_TB, null, values);
			}
			cursor.close();
			db.setTransactionSuccessful();
			
		} catch(Throwable e){
			CAMLog.v(TAG, e.toString());
		} finally {
            db.endTransaction();
        }
	}
	
	/**
	 * The database name is the prefix followed by version.db; for example, prefix "abc" gives
	 * "abcversion.db", so each prefix gets its own file.
	 */
	public VersionDbHelper(Context context, SQLiteDatabase.CursorFactory factory, String serverURLMd5) {
		super(context, serverURLMd5 + DB_SUFFIX, factory, DBVERSION);
	}
	
	public VersionDbHelper(Context context, String serverURLMd5) {
		this(context, null, serverURLMd5);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();

		sb.setLength(0);
		sb.append("CREATE table IF NOT EXISTS ").append(VERSION_TB)
				.append(" (");
		// The key is the TEXT primary key, which lets replace overwrite rather than duplicate a
		// row with the same key; the three version columns stay NULL until written.
		sb.append(KEY).append(" TEXT unique PRIMARY KEY, ");
		sb.append(STAFF_VERSION).append(" LONG, ");
		sb.append(DEPT_VERSION).append(" LONG, ");
		sb.append(GROUP_VERSION).append(" LONG");
		sb.append(")");
		db.execSQL(sb.toString());
	}

	/**
	 * No upgrade steps exist. Raising DBVERSION would also change VERSION_KEY, so the existing row
	 * would no longer be found by the replace methods.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


	}

}
