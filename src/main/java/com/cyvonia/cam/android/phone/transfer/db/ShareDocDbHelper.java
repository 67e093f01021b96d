/*
 * Keeps the file listings of shared folders in an SQLite database, one database file per tenant.
 * Each operation is synchronized on the helper, builds its table name from the tenant and a type
 * tag, and creates that table if it does not exist, because onCreate and onUpgrade do nothing.
 * Every operation then runs inside a transaction that is committed only if no Throwable was
 * thrown. On failure the error is only logged, the transaction is rolled back, and the method
 * returns its default value. Rows are read back into FileBean objects; the folder listing also
 * joins in a path and original name from the app's recent-file helper.
 */
package com.cyvonia.cam.android.phone.transfer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.cam.android.communication.db.DbConst;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers pass the same tenant and tag to every call so that reads and writes reach the same
 * table. All ten columns are declared TEXT, so numbers written through ContentValues are stored as
 * text under SQLite's affinity rules, and getInt and getLong convert them back.
 */
public class ShareDocDbHelper extends SQLiteOpenHelper {

	/**
	 * Stays at 1 with empty create and upgrade hooks, because the schema is applied lazily by each
	 * method's CREATE TABLE IF NOT EXISTS rather than at open time.
	 */
	private static final int DBVERSION = 1;
	public static final String DB_SUFFIX = "sharedfile.db";
	/**
	 * Boolean flags (isfolder, myshare) are written as 1 or 0, and readers treat only the value 1
	 * as true.
	 */
	private static final int TRUE = 1;
	private static final int FALSE = 0;
	private String tenant;
	public static final String SHARED_FILE_TB = "sharedfile";
	/**
	 * Used as the log tag for the swallowed exceptions in every method and for the per-row name
	 * log in replaceFile.
	 */
	public static final String TAG = "respone sharedfile";
	/**
	 * Projection shared by both list queries; the readers look each column up by name through
	 * getColumnIndex, so the order here does not matter.
	 */
	private final String[] allColumns = new String[] { "fileid", "state",
			"filename", "spell", "filesize", "fileparent", "isfolder",
			"createtime", "threadid", "myshare", "extend" };

	public ShareDocDbHelper(Context context, SQLiteDatabase.CursorFactory factory, String tenant) {
        // The file name is the tenant glued directly to the suffix, e.g. tenant "t1" opens
        // "t1sharedfile.db". Table names inside it use the tenant argument of each method, not
        // this field.
        super(context, tenant + DB_SUFFIX, factory, DBVERSION);
        this.tenant = tenant;
    }
    
    public ShareDocDbHelper(Context context, String tenant){
    	this(context, null, tenant);
    }
    
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * 获取所有文件
	 * 
	 * @param tenant
	 * @param tag
	 * @return ArrayList<FileBean>
	 */
	public synchronized ArrayList<FileBean> getAllSharedFiles(String tenant, int tag) {
		// Runs the CREATE TABLE below through this handle, so a first read against a new tag or
		// tenant leaves an empty table and returns an empty list.
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<FileBean> filelist = new ArrayList<FileBean>();
		
		db.beginTransaction();
		Cursor cursor = null;
		try {
			// Table name pattern is sharedfile_<type>_<tenant>; for tenant "t1" it is
			// "sharedfile_" + getSharedFileType(tag) + "_t1". The same expression is repeated in
			// every method and must stay identical.
			String tablename = SHARED_FILE_TB + "_"
					+ DbConst.getSharedFileType(tag) + "_" + tenant;
				db.execSQL("CREATE table IF NOT EXISTS " + tablename
						+ " (fileid TEXT unique PRIMARY KEY, state TEXT, filename TEXT, spell TEXT, "
						+ "filesize TEXT, fileparent TEXT, isfolder TEXT, createtime TEXT, threadid TEXT, myshare TEXT, extend TEXT)");
			// Newest entries first. The column has TEXT affinity, so the sort applies to the
			// stored values of createtime.
			String orderBy = "createtime DESC";
			cursor = db.query(tablename, allColumns, null, null, null, null,
					orderBy);
			// Maps every row of the table, across all folders, into a FileBean. If an exception is
			// thrown mid-loop, the beans already added are still returned.
			while (cursor.moveToNext()) {
				FileBean fileBean = new FileBean();
				fileBean.setId(cursor.getString(cursor
						.getColumnIndex("fileid")));
				fileBean.setStatus(cursor.getInt(cursor.getColumnIndex("state")));
				fileBean.setName(cursor.getString(cursor
						.getColumnIndex("filename")));
				fileBean.setPhonetic(cursor.getString(cursor
						.getColumnIndex("spell")));
				fileBean.setSize(cursor.getLong(cursor
						.getColumnIndex("filesize")));
				fileBean.setParent(cursor.getString(cursor
						.getColumnIndex("fileparent")));
				CAMLog.i("mcloud", "getAllSharedFiles parent=" + fileBean.getParent());
				int isfolder = cursor.getInt(cursor
						.getColumnIndex("isfolder"));
				// The stored flag comes from TRUE or FALSE in the write methods, so 1 means folder
				// and anything else, including a missing value, means a plain file.
				fileBean.setDirectory(isfolder == 1);
				fileBean.setDate(cursor.getLong(cursor
						.getColumnIndex("createtime")));
				fileBean.setRunnableId(cursor.getString(cursor
						.getColumnIndex("threadid")));
				fileBean.setShared(cursor.getInt(cursor.getColumnIndex("myshare")) == 1);
				String extendData = cursor.getString(cursor
						.getColumnIndex("extend"));
				fileBean.setExtend(extendData);
				
				filelist.add(fileBean);
			}
			cursor.close();
			// Nothing is written here besides the possible table creation; marking the transaction
			// successful keeps that CREATE TABLE.
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			CAMLog.v(TAG, t.toString());
		} finally {
			db.endTransaction();
		}
		return filelist;
	}
	
	/**
	 * 获取文件夹下的文件列表
	 * 
	 * @param recId
	 *            父文件夹ID
	 * @param tenant
	 * @param tag
	 */
	public synchronized ArrayList<FileBean> getFilesByFolderId(String recId, String tenant, int tag) {
		CAMLog.i("mcloud", "getFilesByFolderId folderId=" + recId);
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<FileBean> filelist = new ArrayList<FileBean>();
		
		db.beginTransaction();
		Cursor cursor = null;
		try {
			String tablename = SHARED_FILE_TB + "_"
					+ DbConst.getSharedFileType(tag) + "_" + tenant;
				db.execSQL("CREATE table IF NOT EXISTS " + tablename
						+ " (fileid TEXT unique PRIMARY KEY, state TEXT, filename TEXT, spell TEXT, "
						+ "filesize TEXT, fileparent TEXT, isfolder TEXT, createtime TEXT, threadid TEXT, myshare TEXT, extend TEXT)");
			// Only direct children of recId match; deeper descendants have their own fileparent
			// values and are not returned.
			String selection = "fileparent =?";
			String[] selectionArgs = new String[] { recId };
			String orderBy = "createtime DESC";
			cursor = db.query(tablename, allColumns, selection, selectionArgs, null, null,
					orderBy);
			while (cursor.moveToNext()) {
				FileBean fileBean = new FileBean();
				fileBean.setId(cursor.getString(cursor
						.getColumnIndex("fileid")));
				fileBean.setStatus(cursor.getInt(cursor.getColumnIndex("state")));
				fileBean.setName(cursor.getString(cursor
						.getColumnIndex("filename")));
				CAMLog.i("mcloud", "getFilesByFolderId name=" + fileBean.getName());
				fileBean.setPhonetic(cursor.getString(cursor
						.getColumnIndex("spell")));
				fileBean.setSize(cursor.getLong(cursor
						.getColumnIndex("filesize")));
				fileBean.setParent(cursor.getString(cursor
						.getColumnIndex("fileparent")));
				int isfolder = cursor.getInt(cursor
						.getColumnIndex("isfolder"));
				fileBean.setDirectory(isfolder == 1);
				fileBean.setDate(cursor.getLong(cursor
						.getColumnIndex("createtime")));
				fileBean.setRunnableId(cursor.getString(cursor
						.getColumnIndex("threadid")));
				int myShare = cursor.getInt(cursor.getColumnIndex("myshare"));
				fileBean.setShared(myShare == 1);
				String extendData = cursor.getString(cursor
						.getColumnIndex("extend"));
				fileBean.setExtend(extendData);
				
				// Path and original name come from a separate helper keyed by fileId, and it is
				// opened for the tenant held by CAMApp, not the tenant argument. A file unknown
				// there gets whatever that helper returns for a missing id.
				fileBean.setPath(CAMApp.getInstance()
						.getLatelyFileDbHelper(CAMApp.getInstance().getTenant())
						.getFilepath(fileBean.getId()));
				fileBean.setOriName(CAMApp.getInstance()
						.getLatelyFileDbHelper(CAMApp.getInstance().getTenant())
						.getOriName(fileBean.getId()));
				CAMLog.e("msort", "extend=" + fileBean.getExtend());
				// extend is expected to hold a JSON object. Only a non-empty "ossid" member is
				// copied into the bean. Malformed JSON is printed and skipped, and the row is
				// still added to the list.
				if(!StringUtil.isEmpty(fileBean.getExtend())){
					JSONObject extendJson;
					try {
						extendJson = new JSONObject(fileBean.getExtend());
						String ossId = extendJson.optString("ossid");
						if(!StringUtil.isEmpty(ossId)){
							fileBean.setOssid(ossId);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				filelist.add(fileBean);
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			CAMLog.v(TAG, t.toString());
		} finally {
			db.endTransaction();
		}
		return filelist;
	}
	
	/**
	 * 插入文件
	 */
	public synchronized void replaceFile(ArrayList<FileBean> filelist, String tenant, int tag) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			String tablename = SHARED_FILE_TB + "_"
					+ DbConst.getSharedFileType(tag) + "_" + tenant;
				db.execSQL("CREATE table IF NOT EXISTS " + tablename + "(fileid TEXT unique PRIMARY KEY, state TEXT, filename TEXT, spell TEXT, filesize TEXT, fileparent TEXT, "
						+ "isfolder TEXT, createtime TEXT, threadid TEXT, myshare TEXT, extend TEXT)");
			for(FileBean fileBean : filelist){
				ContentValues values = new ContentValues();
				values.put("fileid", fileBean.getId());
				values.put("state", fileBean.getStatus());
				values.put("filename", fileBean.getName());
				values.put("spell", fileBean.getPhonetic());
				values.put("filesize", fileBean.getSize());
				values.put("fileparent", fileBean.getParent());
				values.put("isfolder", fileBean.isDirectory() ? TRUE : FALSE);
				values.put("createtime", fileBean.getDate());
				values.put("threadid", fileBean.getRunnableId());
				values.put("myshare", fileBean.isShared() ? TRUE : FALSE);
				values.put("extend", fileBean.getExtend());
				
				db.replace(tablename, null, values);
				CAMLog.v(TAG,
						StringUtil.isEmpty(fileBean.getName()) ? "" : fileBean.getName());
			}			
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			CAMLog.v(TAG, t.toString());
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * 更新文件
	 */
	public synchronized void updateFiles(ArrayList<FileBean> filelist, String tenant, int tag) {
		long returnVal = -1;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			String tablename = SHARED_FILE_TB + "_"
					+ DbConst.getSharedFileType(tag) + "_" + tenant;
				db.execSQL("CREATE table IF NOT EXISTS " + tablename + "(fileid TEXT unique PRIMARY KEY, state TEXT, filename TEXT, spell TEXT, filesize TEXT, fileparent TEXT, "
						+ "isfolder TEXT, createtime TEXT, threadid TEXT, myshare TEXT, extend TEXT)");
			for(FileBean fileBean : filelist){
				ContentValues values = new ContentValues();
				values.put("fileid", fileBean.getId());
				values.put("state", fileBean.getStatus());
				values.put("filename", fileBean.getName());
				values.put("spell", fileBean.getPhonetic());
				values.put("filesize", fileBean.getSize());
				values.put("fileparent", fileBean.getParent());
				values.put("isfolder", fileBean.isDirectory() ? TRUE : FALSE);
				values.put("createtime", fileBean.getDate());
				values.put("threadid", fileBean.getRunnableId());
				values.put("myshare", fileBean.isShared() ? TRUE : FALSE);
				values.put("extend", fileBean.getExtend());
				
				String whereClause = "fileid=?";
				String[] whereArgs = new String[] { fileBean.getId() };
				returnVal = db.update(tablename, values, whereClause,
						whereArgs);
				CAMLog.v("mcloud", "updateFiles result=" + returnVal);
			}			
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			CAMLog.v(TAG, t.toString());
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * 新增
	 */
	public synchronized void insertFiles(ArrayList<FileBean> filelist, String tenant, int tag) {
		long returnVal = -1;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			String tablename = SHARED_FILE_TB + "_"
					+ DbConst.getSharedFileType(tag) + "_" + tenant;
				db.execSQL("CREATE table IF NOT EXISTS " + tablename + "(fileid TEXT unique PRIMARY KEY, state TEXT, filename TEXT, spell TEXT, filesize TEXT, fileparent TEXT, "
						+ "isfolder TEXT, createtime TEXT, threadid TEXT, myshare TEXT, extend TEXT)");
			for(FileBean fileBean : filelist){
				ContentValues values = new ContentValues();
				values.put("fileid", fileBean.getId());
				values.put("state", fileBean.getStatus());
				values.put("filename", fileBean.getName());
				values.put("spell", fileBean.getPhonetic());
				values.put("filesize", fileBean.getSize());
				values.put("fileparent", fileBean.getParent());
				values.put("isfolder", fileBean.isDirectory() ? TRUE : FALSE);
				values.put("createtime", fileBean.getDate());
				values.put("threadid", fileBean.getRunnableId());
				values.put("myshare", fileBean.isShared() ? TRUE : FALSE);
				values.put("extend", fileBean.getExtend());
				
				// "fileid" is the null-column hack, which is used only if values were empty; here
				// every column is always put.
				returnVal = db.insert(tablename, "fileid", values);
				CAMLog.v("mcloud", "insertFiles result=" + returnVal);
			}			
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			CAMLog.v(TAG, t.toString());
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * 删除文件
	 * 
	 * @param folderId 文件ID
	 * @param  tag 
	 */
	public synchronized void deleteFile(String folderId, String tenant, int tag) {
		long returnVal = -1;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			String tablename = SHARED_FILE_TB + "_"
					+ DbConst.getSharedFileType(tag) + "_" + tenant;
				db.execSQL("CREATE table IF NOT EXISTS " + tablename + "(fileid TEXT unique PRIMARY KEY, state TEXT, filename TEXT, spell TEXT, filesize TEXT, fileparent TEXT, "
						+ "isfolder TEXT, createtime TEXT, threadid TEXT, myshare TEXT, extend TEXT)");
			String whereClause = "fileid =? ";
			String[] whereArgs = new String[] { folderId };

			returnVal = db.delete(tablename, whereClause, whereArgs);
			CAMLog.e("sharedeleteFile", "db delefile a=" + returnVal);
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			CAMLog.v(TAG, t.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 删除文件夹下的文件
	 * 
	 * @param id 父文件夹ID
	 * @param tag 
	 */
	public synchronized void deleteFilesByFolderId(String id, String tenant, int tag) {
		long returnVal = -1;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			String tablename = SHARED_FILE_TB + "_"
					+ DbConst.getSharedFileType(tag) + "_" + tenant;
				db.execSQL("CREATE table IF NOT EXISTS " + tablename + "(fileid TEXT unique PRIMARY KEY, state TEXT, filename TEXT, spell TEXT, filesize TEXT, fileparent TEXT, "
						+ "isfolder TEXT, createtime TEXT, threadid TEXT, myshare TEXT, extend TEXT)");
			String whereClause = "fileparent =? ";
			String[] whereArgs = new String[] { id };

			returnVal = db.delete(tablename, whereClause,
					whereArgs);
			CAMLog.e("mcloud", "db deleteFilesByFolderId result=" + returnVal);
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			CAMLog.v(TAG, t.toString());
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * 插入文件
	 */
	public synchronized void replaceFile(FileBean mFile, String tenant, int tag) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			String tablename = SHARED_FILE_TB + "_"
					+ DbConst.getSharedFileType(tag) + "_" + tenant;
				db.execSQL("CREATE table IF NOT EXISTS " + tablename + "(fileid TEXT unique PRIMARY KEY, state TEXT, filename TEXT, spell TEXT, filesize TEXT, fileparent TEXT, "
						+ "isfolder TEXT, createtime TEXT, threadid TEXT, myshare TEXT, extend TEXT)");

			ContentValues values = new ContentValues();
			values.put("fileid", mFile.getId());
			values.put("state", mFile.getStatus());
			values.put("filename", mFile.getName());
			values.put("spell", mFile.getPhonetic());
			values.put("filesize", mFile.getSize());
			values.put("fileparent", mFile.getParent());
			values.put("isfolder", mFile.isDirectory() ? TRUE : FALSE);
			values.put("createtime", mFile.getDate());
			values.put("threadid", mFile.getRunnableId());
			values.put("myshare", mFile.isShared() ? TRUE : FALSE);
			values.put("extend", mFile.getExtend());
			
			db.replace(tablename, null, values);
			CAMLog.v(TAG,
					StringUtil.isEmpty(mFile.getName()) ? "" : mFile.getName());
			
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			CAMLog.v(TAG, t.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 更新文件状态
	 * 
	 * @param recId
	 *            文件ID
	 * @param status
	 *            文件状态
	 * @return long 更新的行数，失败：-1
	 */
	public synchronized long updateFileStatus(String recId, int status, String tenant, int tag) {
		long returnVal = -1;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {

			String tablename = SHARED_FILE_TB + "_"
					+ DbConst.getSharedFileType(tag) + "_" + tenant;
			db.execSQL("CREATE table IF NOT EXISTS " + tablename + "(fileid TEXT unique PRIMARY KEY, state TEXT, filename TEXT, spell TEXT, filesize TEXT, fileparent TEXT, "
					+ "isfolder TEXT, createtime TEXT, threadid TEXT, myshare TEXT, extend TEXT)");
			ContentValues values = new ContentValues();
			values.put("state", status);
			String whereClause = "fileid=?";
			String[] whereArgs = new String[] { recId };
			returnVal = db.update(tablename, values, whereClause, whereArgs);
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			CAMLog.v(TAG, t.toString());
		} finally {
			db.endTransaction();
		}
		return returnVal;
	}
	
	/**
	 * Reads the state of one file. Returns -1 both when no row has recId and when the query
	 * failed, so callers cannot tell these apart from the result.
	 */
	public synchronized int getStatusByRecid(String recId, String tenant, int tag) {
		int status = -1;
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		Cursor cursor = null;
		try {
			String tablename = SHARED_FILE_TB + "_"
					+ DbConst.getSharedFileType(tag) + "_" + tenant;
			db.execSQL("CREATE table IF NOT EXISTS " + tablename + "(fileid TEXT unique PRIMARY KEY, state TEXT, filename TEXT, spell TEXT, filesize TEXT, fileparent TEXT, "
					+ "isfolder TEXT, createtime TEXT, threadid TEXT, myshare TEXT, extend TEXT)");
			String[] colums = new String[]{"state"};
			String selection = "fileid =?";
			String[] selectionArgs = new String[] { recId };
			String orderBy = null;
			cursor = db.query(tablename, colums, selection, selectionArgs, null, null,
					orderBy);
			// fileid is unique, so at most one row can match and only the first is read.
			if (cursor.moveToFirst()) {
				status = cursor.getInt(cursor
						.getColumnIndex("state"));
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			CAMLog.v(TAG, t.toString());
		} finally {
			db.endTransaction();
		}
		return status;
	}
	
	/**
	 * Returns true only when a row with recId exists and its myshare equals 1. A missing row or a
	 * failed query yields false.
	 */
	public synchronized boolean getMyShareByRecid(String recId, String tenant, int tag) {
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		Cursor cursor = null;
		boolean myShare = false;
		try {
			String tablename = SHARED_FILE_TB + "_"
					+ DbConst.getSharedFileType(tag) + "_" + tenant;
			db.execSQL("CREATE table IF NOT EXISTS " + tablename + "(fileid TEXT unique PRIMARY KEY, state TEXT, filename TEXT, spell TEXT, filesize TEXT, fileparent TEXT, "
					+ "isfolder TEXT, createtime TEXT, threadid TEXT, myshare TEXT, extend TEXT)");
			String[] colums = new String[]{"fileid", "myshare"};
			String selection = "fileid =?";
			String[] selectionArgs = new String[] { recId };
			String orderBy = null;
			cursor = db.query(tablename, colums, selection, selectionArgs, null, null,
					orderBy);
			if (cursor.moveToFirst()) {
				int state = cursor.getInt(cursor
						.getColumnIndex("myshare"));
				myShare = (state == 1);
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			CAMLog.v(TAG, t.toString());
		} finally {
			db.endTransaction();
		}
		return myShare;
	}
	
	/**
	 * Sets only the myshare flag of one row; fileid is rewritten with the same value, so the key
	 * is unchanged. The return value follows updateFileStatus: 1, 0 for an unknown id, or -1 on
	 * error.
	 */
	public synchronized long updateMyShare(String recId, boolean myShare, String tenant, int tag) {
		long returnVal = -1;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {

			String tablename = SHARED_FILE_TB + "_"
					+ DbConst.getSharedFileType(tag) + "_" + tenant;
			db.execSQL("CREATE table IF NOT EXISTS " + tablename + "(fileid TEXT unique PRIMARY KEY, state TEXT, filename TEXT, spell TEXT, filesize TEXT, fileparent TEXT, "
					+ "isfolder TEXT, createtime TEXT, threadid TEXT, myshare TEXT, extend TEXT)");
			ContentValues values = new ContentValues();
			values.put("fileid", recId);
			values.put("myshare", myShare ? 1 : 0);
			String whereClause = "fileid=?";
			String[] whereArgs = new String[] { recId };
			returnVal = db.update(tablename, values, whereClause, whereArgs);
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			CAMLog.v(TAG, t.toString());
		} finally {
			db.endTransaction();
		}
		return returnVal;
	}
	
	/**
	 * Applies the same flag to every id in one transaction. The returned count is that of the last
	 * id only, e.g. ids [a, b] with only a present returns 0. An empty list leaves the result at
	 * -1, while the transaction still commits.
	 */
	public synchronized long updateMyShare(ArrayList<String> recIds, boolean myShare, String tenant, int tag) {
		long returnVal = -1;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			String tablename = SHARED_FILE_TB + "_"
					+ DbConst.getSharedFileType(tag) + "_" + tenant;
			db.execSQL("CREATE table IF NOT EXISTS " + tablename + "(fileid TEXT unique PRIMARY KEY, state TEXT, filename TEXT, spell TEXT, filesize TEXT, fileparent TEXT, "
					+ "isfolder TEXT, createtime TEXT, threadid TEXT, myshare TEXT, extend TEXT)");
			for(String recId : recIds){
				ContentValues values = new ContentValues();
				values.put("fileid", recId);
				values.put("myshare", myShare ? 1 : 0);
				String whereClause = "fileid=?";
				String[] whereArgs = new String[] { recId };
				returnVal = db.update(tablename, values, whereClause, whereArgs);
			}			
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			CAMLog.v(TAG, t.toString());
		} finally {
			db.endTransaction();
		}
		return returnVal;
	}
}
