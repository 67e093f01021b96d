/*
 * Stores splash-image records in one SQLite table keyed by name; the database has a fixed file
 * name, so it is not split by tenant. Callers upsert records singly or in a batch, read all rows
 * back as SplashImgBean objects, and remove rows by name, by a list of names, or by expiry against
 * a given time. Every method is synchronized and runs inside a transaction that is rolled back and
 * logged on any Throwable. The upgrade to version 2 rebuilds the table and gives existing rows
 * empty strings in the last three columns.
 */
package com.cyvonia.cam.android.communication.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.cam.android.communication.bean.SplashImgBean;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.ArrayList;

public class SplashImgInfoDbHelper extends SQLiteOpenHelper{

	public static final String TAG = "respone splashimgdb" ;
	
	public static final String DB_SUFFIX = "splashimg.db";
	
	private static final int DBVERSION = 2;
	
	private final String[] allColumns = {NAME, START_TIME, END_TIME, DURATION, 
			CREATE_TIME, URL, HEADS, MEMO};
	
	public static final String SPLASHIMG_TB = "splashimg" ;
	
	public static final String NAME = "name";
	
	public static final String START_TIME = "starttime";
	
	/**
	 * SQLite gives the LONG type NUMERIC affinity, so delOutTimeImg compares END_TIME numerically
	 * even though it binds a string.
	 */
	public static final String END_TIME = "endtime";
	
	public static final String DURATION = "duration";
	
	public static final String CREATE_TIME = "createtime";
	
	public static final String URL = "url";
	
	public static final String HEADS = "heads";
	
	public static final String MEMO = "memo";
	
	
	public SplashImgInfoDbHelper(Context context){
		this(context,null);
	}
	
	public SplashImgInfoDbHelper(Context context,SQLiteDatabase.CursorFactory factory){
		// The file name is fixed, so every instance opens the same database.
		super(context, DB_SUFFIX, factory, DBVERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE table IF NOT EXISTS " + SPLASHIMG_TB + " ("
        		+ NAME+ " TEXT unique PRIMARY KEY, " 
        		+ START_TIME+ " LONG, " 
        		+ END_TIME+ " LONG, " 
        		+ DURATION+ " TEXT, " 
        		+ CREATE_TIME+ " LONG, " 
        		+ URL+ " TEXT, "
        		+ HEADS+ " TEXT, " 
        		+ MEMO+ " TEXT)");  
	}

	@Override
	public void onUpgrade(SQLiteDatabase oldDb, int oldVersion, int newVersion) {
        // Only the step from 1 to 2 is handled; any other pair of versions leaves the schema as it
        // is.
        if(oldVersion==1 && newVersion==2){
        	updateTableFrom1To2(oldDb);
        }
	}
	
	private synchronized void updateTableFrom1To2(SQLiteDatabase db){
		db.beginTransaction();
		try {
			// Rebuilds by renaming, creating, copying and dropping, so existing rows survive the
			// change of schema.
			db.execSQL("alter table "+SPLASHIMG_TB+" rename to temp_"+SPLASHIMG_TB);
			
			db.execSQL("CREATE table IF NOT EXISTS " + SPLASHIMG_TB + " ("
	        		+ NAME+ " TEXT unique PRIMARY KEY, " 
	        		+ START_TIME+ " LONG, " 
	        		+ END_TIME+ " LONG, " 
	        		+ DURATION+ " TEXT, " 
	        		+ CREATE_TIME+ " LONG, " 
	        		+ URL+ " TEXT, "
	        		+ HEADS+ " TEXT, " 
	        		+ MEMO+ " TEXT)");
			
			// select * plus three empty strings fills URL, HEADS and MEMO for old rows. This
			// requires the old table to have exactly the first five columns in this order;
			// otherwise the insert fails and the whole rebuild rolls back.
			db.execSQL("insert into "+SPLASHIMG_TB +" select *,'','','' from temp_"+SPLASHIMG_TB);
			db.execSQL("drop table temp_"+SPLASHIMG_TB);
			
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * Returns every row in table order. On an error it returns whatever rows were read before the
	 * failure.
	 */
	public synchronized ArrayList<SplashImgBean> getAllImgInfo(){
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<SplashImgBean> list = new ArrayList<SplashImgBean>();
		Cursor cursor = null;
		db.beginTransaction();
		try {
			cursor = db.query(SPLASHIMG_TB, this.allColumns, null, null, null, null, null);
			while(cursor.moveToNext()){
				SplashImgBean bean = new SplashImgBean();
				bean.setName(cursor.getString(cursor.getColumnIndex(NAME)));
				bean.setStartTime(cursor.getLong(cursor.getColumnIndex(START_TIME)));
				bean.setEndTime(cursor.getLong(cursor.getColumnIndex(END_TIME)));
				// DURATION is a TEXT column read with getInt, which SQLite converts; a non-numeric
				// value reads as 0.
				bean.setDuration(cursor.getInt(cursor.getColumnIndex(DURATION)));
				bean.setCreateTime(cursor.getLong(cursor.getColumnIndex(CREATE_TIME)));
				bean.setUrl(cursor.getString(cursor.getColumnIndex(URL)));
				bean.setHeads(cursor.getString(cursor.getColumnIndex(HEADS)));
				bean.setMemo(cursor.getString(cursor.getColumnIndex(MEMO)));
				list.add(bean);
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		}finally{
			db.endTransaction();
		}
		return list;
	}
	
	/**
	 * Inserts the bean, or replaces the whole row when one with the same name already exists.
	 */
	public synchronized void replaceImgInfo(SplashImgBean bean){
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(NAME,bean.getName());
			values.put(START_TIME,bean.getStartTime());
			values.put(END_TIME,bean.getEndTime());
			values.put(DURATION,bean.getDuration());
			values.put(CREATE_TIME,bean.getCreateTime());
			values.put(URL,bean.getUrl());
			values.put(HEADS,bean.getHeads());
			values.put(MEMO,bean.getMemo());
			db.replace(SPLASHIMG_TB, null, values);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * All beans are written in one transaction, so a failure on any one discards the whole batch.
	 * When names repeat, the later bean wins.
	 */
	public synchronized void replaceImgInfoList(ArrayList<SplashImgBean> beans){
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			for (SplashImgBean bean : beans) {
				ContentValues values = new ContentValues();
				values.put(NAME,bean.getName());
				values.put(START_TIME,bean.getStartTime());
				values.put(END_TIME,bean.getEndTime());
				values.put(DURATION,bean.getDuration());
				values.put(CREATE_TIME,bean.getCreateTime());
				values.put(URL,bean.getUrl());
				values.put(HEADS,bean.getHeads());
				values.put(MEMO,bean.getMemo());
				db.replace(SPLASHIMG_TB, null, values);
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Names with no row are ignored. Any failure rolls back every delete in the list.
	 */
	public synchronized void delImgInfos(ArrayList<String> names){
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			for (String name : names) {
				db.delete(SPLASHIMG_TB, NAME+" =?", new String[]{name});
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		} finally {
			db.endTransaction();
		}
	}
	
	public synchronized void delImgInfo(String name){
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(SPLASHIMG_TB, NAME+" =?", new String[]{name});
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Deletes records whose END_TIME is strictly before nowTime. With nowTime 1500, a row ending
	 * at 1000 is removed and one ending at 1500 stays.
	 */
	public synchronized void delOutTimeImg(long nowTime){
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(SPLASHIMG_TB, END_TIME+" <?", new String[]{String.valueOf(nowTime)});
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		} finally {
			db.endTransaction();
		}
	}
	
}
