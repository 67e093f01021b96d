/*
 * Keeps a per-user SQLite table of mission pictures, keyed by file id, that records each picture's
 * record id, oss id, upload progress, extend data and whether its upload is finished. Callers save
 * pending pictures with saveWaitUploadPics, then update progress, id or upload state by file id.
 * They mark rows finished through replaceMiPic, read rows back by record id or file id, and delete
 * them by record id, by file id or all at once. Each query and update method is synchronized on
 * the helper and runs inside one transaction that is committed only when no exception is thrown.
 * Failures are only logged, so callers get empty or default results rather than exceptions.
 */
package com.cyvonia.cam.android.mission.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;

public class MissionPicDbHelper extends SQLiteOpenHelper{
	public static final String TAG = "respone MissionPicDbHelper";
	public static final String PIC_INFO_TB = "missionpic";
	public final static String DB_SUFFIX = "missionpicinfo.db";
	/**
	 * Values for the is_uploading column: UPLOADING_UNFINISH (1) is written for pending pictures
	 * and UPLOADING_FINISH (0) for finished ones, and delPicsByRecrodIdButUploading keeps rows
	 * still at 1.
	 */
	public static final String IS_UPLOADING = "is_uploading";
	public static final int UPLOADING_FINISH = 0;
	public static final int UPLOADING_UNFINISH = 1;
	private static final int DBVERSION = 1;// 数据库版本号
	/**
	 * is_uploading is not in this projection, so the read methods never return upload state.
	 */
	private final String[] allColumns = { "recordid", "fileid", "ossid",
			"progress", "extend" };
	
	public MissionPicDbHelper(Context context, String uid) {
		this(context, null, uid);
	}

	public MissionPicDbHelper(Context context, SQLiteDatabase.CursorFactory factory,
			String uid) {
		// The uid prefixes the file name, for example uid "42" opens "42missionpicinfo.db", so
		// each user's pictures live in a separate database file.
		super(context, uid + DB_SUFFIX, factory, DBVERSION); 
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Because fileid is the primary key, replace() deletes any row with the same file id
		// before inserting. Every column is TEXT, so integers are stored as text and getInt
		// converts them back.
		String sql = "CREATE table IF NOT EXISTS "
				+ PIC_INFO_TB
				+ " (fileid TEXT unique PRIMARY KEY, recordid TEXT, is_uploading TEXT, ossid TEXT, progress TEXT, extend TEXT)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 根据任务id获取图片信息
	 * 
	 * @param id
	 * @return
	 */
	public synchronized ArrayList<PicInfo> getPicsByRecordId(String id) {
		// An empty id (as judged by StringUtil.isEmpty) returns null, while a valid id with no
		// rows returns an empty list.
		if (StringUtil.isEmpty(id)) {
			return null;
		}
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<PicInfo> pieInfos = new ArrayList<PicInfo>();
		db.beginTransaction();
		try {
			Cursor cursor = db.query(PIC_INFO_TB, allColumns, "recordid =?",
					new String[] { id }, null, null, null);
			while (cursor.moveToNext()) {
				PicInfo pic = new PicInfo();
				// The record id comes from the argument, and the name and directory are derived
				// from the file id and a fixed mission path rather than read from the table.
				pic.setRecordId(id);
				pic.setFileid(cursor.getString(cursor.getColumnIndex("fileid")));
				pic.setOssid(cursor.getString(cursor.getColumnIndex("ossid")));
				pic.setUpload_progress(cursor.getInt(cursor.getColumnIndex("progress")));
				pic.setExtend(cursor.getString(cursor.getColumnIndex("extend")));
				pic.setPicName(PhotoTransfer.getCamSuffixPicName(pic.getFileId()));
				pic.setImgeDirectory(FileUtils.getMissionFilePathDir());
				pic.setAddImg(false);
				pieInfos.add(pic);
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG,"getPicsByRecordId"+e.toString());
		} finally {
			db.endTransaction();
		}
		return pieInfos;
	}
	
	/**
	 * 根据任务id获取图片id
	 * 
	 * @param id
	 * @return
	 */
	public synchronized ArrayList<String> getPicIdsByRecordId(String id) {
		if (StringUtil.isEmpty(id)) {
			return null;
		}
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<String> list = new ArrayList<String>();
		db.beginTransaction();
		try {
			Cursor cursor = db.query(PIC_INFO_TB,new String[]{"fileid"}, "recordid =?",
					new String[] { id }, null, null, null);
			while (cursor.moveToNext()) {
				String fileid = cursor.getString(cursor.getColumnIndex("fileid"));
				list.add(fileid);
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable e){
			CAMLog.v(TAG,"getPicIdsByRecordId"+e.toString());
		} finally {
			db.endTransaction();
		}
		return list;
	}
	
	/**
	 * 根据文件Id获取文件信息，未找到时返回null
	 * 
	 * @param id
	 * @return
	 */
	public synchronized PicInfo getPicByFileId(String id) {
		if (StringUtil.isEmpty(id)) {
			return null;
		}
		PicInfo pieInfo = new PicInfo();
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = db.query(PIC_INFO_TB, allColumns, "fileid =?",
					new String[] { id }, null, null, null);
			// A match returns the filled PicInfo and no match falls through to null. If an
			// exception is thrown, the possibly partly filled object is returned and the
			// transaction is not committed.
			if(cursor.moveToFirst()) {
				pieInfo.setFileid(id);
				pieInfo.setOssid(cursor.getString(cursor.getColumnIndex("ossid")));
				pieInfo.setUpload_progress(cursor.getInt(cursor.getColumnIndex("progress")));
				pieInfo.setRecordId(cursor.getString(cursor.getColumnIndex("recordid")));
				pieInfo.setExtend(cursor.getString(cursor.getColumnIndex("extend")));
				cursor.close();
				db.setTransactionSuccessful();
				return pieInfo;
			}
		} catch (Throwable e){
			CAMLog.v(TAG,"getPicByFileId"+e.toString());
			return pieInfo;
		} finally {
			db.endTransaction();
		}
		return null;
	}

	/**
	 * 根据文件id获取上传进度
	 * 
	 * @param fileId
	 * @return
	 */
	public synchronized int getProgressByFileId(String fileId) {
		if (StringUtil.isEmpty(fileId)) {
			return 0;
		}
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		int progress = 0;
		try {
			Cursor cursor = db.query(PIC_INFO_TB,new String[]{"progress"}, "fileid =?",
					new String[] { fileId }, null, null, null);
			// A missing row leaves progress at 0, the same result as an empty id or a failed
			// query, so 0 does not prove that a row exists.
			if(cursor.moveToFirst()) {
				progress = cursor.getInt(cursor.getColumnIndex("progress"));
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable e){
			CAMLog.v(TAG,"getProgressByFileId"+e.toString());
		} finally {
			db.endTransaction();
		}
		return progress;
	}
	
	/**
	 * 保存待上传的图片情况
	 * @param picInfos
	 */
	public synchronized void saveWaitUploadPics(ArrayList<PicInfo> picInfos){
		if(picInfos == null) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for(PicInfo pic : picInfos){
				ContentValues values2 = new ContentValues();
				values2.put("recordid", pic.getRecordId());
				CAMLog.v(TAG,"saveWaitUploadPics id="+pic.getPicName());
				// The fileid column receives the picture name, so later lookups and updates by
				// file id must use that name until updPicId changes it.
				values2.put("fileid", pic.getPicName());
				values2.put("ossid", pic.getOssid());
				// Saving a name that already exists replaces that row, which resets its progress
				// to 0 and its state to unfinished.
				values2.put("progress", 0);
				values2.put(IS_UPLOADING, UPLOADING_UNFINISH);
				values2.put("extend", pic.getExtend());
				// All pictures share one transaction: if the third of three inserts throws, the
				// first two are rolled back as well.
				db.replace(PIC_INFO_TB, null, values2);
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG,"saveWaitUploadPics"+e.toString());
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * 将图片信息保存到数据库，标记为上传完成
	 * 
	 * @param pics
	 */
	public synchronized void replaceMiPic(ArrayList<PicInfo> pics) {
		if(pics == null || pics.size() == 0) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (PicInfo pieInfo : pics) {
				ContentValues values2 = new ContentValues();
				values2.put("recordid", pieInfo.getRecordId());
				values2.put("fileid", pieInfo.getFileId());
				values2.put("ossid", pieInfo.getOssid());
				values2.put("progress", pieInfo.getUpload_progress());
				values2.put("extend", pieInfo.getExtend());
				// Unlike saveWaitUploadPics, the caller's file id and progress are stored as given
				// and the row is marked finished.
				values2.put(IS_UPLOADING, UPLOADING_FINISH);
				db.replace(PIC_INFO_TB, null, values2);
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG,"replaceMiPic"+e.toString());
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * 根据文件id更新进度
	 * 
	 * @param fileId
	 * @param progress
	 */
	public synchronized void updPicProgress(String fileId, int progress) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("progress", progress);
			// An update that matches no row changes nothing and throws nothing.
			db.update(PIC_INFO_TB, values, "fileid=?", new String[] { fileId });
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG,"updPicProgress"+e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 根据文件id更新id
	 * 
	 * @param oldId
	 * @param newId
	 */
	public synchronized void updPicId(String oldId, String newId) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("fileid", newId);
			// Renaming to a file id that already exists breaks the unique key; the exception is
			// logged and the rename is rolled back.
			db.update(PIC_INFO_TB, values, "fileid=?", new String[] { oldId });
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG,"updPicId"+e.toString());
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * 根据文件id更新上传状态
	 * 
	 * @param fileId
	 * @param uploading
	 */
	public synchronized void updUploading(String fileId, int uploading) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			// Callers pass UPLOADING_FINISH or UPLOADING_UNFINISH, and the value is stored as text
			// in the TEXT column.
			values.put(IS_UPLOADING, uploading);
			db.update(PIC_INFO_TB, values, "fileid=?", new String[] { fileId });
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG,"updPicId"+e.toString());
		} finally {
			db.endTransaction();
		}
	}


	/**
	 * 根据任务id删除对应的图片信息
	 * 
	 * @param recordId
	 */
	public synchronized void delPicsByRecrodId(String recordId) {
		if (StringUtil.isEmpty(recordId)) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(PIC_INFO_TB, "recordid =?", new String[] { recordId });
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG,"delePicsByRecrodId"+e.toString());
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * 根据任务id删除对应的图片信息
	 * 
	 * @param recordId
	 */
	public synchronized void delPicsByRecrodId(ArrayList<String> recordId) {
		if (recordId == null || recordId.size() == 0) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for(String str : recordId) {
				// Empty entries are skipped and the rest are still deleted in the same
				// transaction.
				if(!StringUtil.isEmpty(str)) {
					db.delete(PIC_INFO_TB, "recordid =?", new String[] { str });
				}
				
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG,"delePicsByRecrodId"+e.toString());
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * 根据任务id删除对应的图片信息，未上传完成的除外
	 * 
	 * @param recordId
	 */
	public synchronized void delPicsByRecrodIdButUploading(ArrayList<String> recordId) {
		if (recordId == null || recordId.size() == 0) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for(String str : recordId) {
				if(!StringUtil.isEmpty(str)) {
					// The finished flag was stored as the integer 0 into a TEXT column and kept as
					// '0', so it matches String.valueOf(0); rows with '1' survive.
					db.delete(PIC_INFO_TB, "recordid =? and "+IS_UPLOADING+" =?", new String[] { str,String.valueOf(UPLOADING_FINISH) });
				} 
				
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG,"delePicsByRecrodId"+e.toString());
		} finally {
			db.endTransaction();
		}
	}


	/**
	 * 根据文件id,删除文件信息
	 * 
	 * @param fileId
	 */
	public synchronized void delPicByFileId(String fileId) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("delete from " + PIC_INFO_TB + " where fileid =?",
					new String[] { fileId });
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG,"delPicByFileId"+e.toString());
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * 根据文件id,删除文件信息
	 * 
	 * @param fileIds
	 */
	public synchronized void delPicsByFileId(ArrayList<String> fileIds) {
		if (fileIds == null || fileIds.size() == 0) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for(String str : fileIds) {
				if(!StringUtil.isEmpty(str)) {
					db.delete(PIC_INFO_TB, "fileid =?", new String[] { str });
				}
				
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG,"delPicsByFileId"+e.toString());
		} finally {
			db.endTransaction();
		}
	}


	/**
	 * 删除表中的所有内容
	 */
	public synchronized void deleteAll(){
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// Removes every row for this user but keeps the table, so later inserts need no
			// onCreate.
			db.execSQL("delete from " + PIC_INFO_TB);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG,"deleteAll"+e.toString());
		} finally {
			db.endTransaction();
		}
	}

}
