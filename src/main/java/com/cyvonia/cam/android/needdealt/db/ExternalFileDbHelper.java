/*
 * Keeps a per-user SQLite table of file records keyed by URL, each holding a status, a name, a
 * size, a thread id and an extra text field, all read and written through FileBean. Every data
 * method except the list-taking updateFile is synchronized on the helper. Each runs its own
 * transaction and catches and logs errors raised inside it, so callers get a sentinel such as -1
 * or null, or nothing, instead of an exception. The list-taking updateFile is the only method that
 * chains others: it empties the table through deleteAll and then rewrites it through replaceFile.
 */
package com.cyvonia.cam.android.needdealt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.ArrayList;

/**
 * 描述 ： 存储下载信息
 * 
 */
public class ExternalFileDbHelper extends SQLiteOpenHelper {

	/**
	 * Table name. The database file name is the user id followed by DB_SUFFIX; for example, user
	 * "42" opens "42externalfileinfo.db".
	 */
	public static final String FILE_INFO_TB = "externalfile";
	public static final String DB_SUFFIX = "externalfileinfo.db";
	/**
	 * Version 1. Because onUpgrade is empty, raising this number alone alters no existing table.
	 */
	private static final int DBVERSION = 1;
	public static final String TAG = "externalfileDB";
	/**
	 * Columns fetched by the full-row query in getFileByUrl, in the same order as the table
	 * definition.
	 */
	private final String[] allColumns = { "url","state", "filename","filesize", "threadid","extend"};

	/**
	 * Passes a null factory, so SQLite uses its default cursors.
	 */
	public ExternalFileDbHelper(Context context, String userId) {
		this(context, null, userId);
	}

	public ExternalFileDbHelper(Context context,
			SQLiteDatabase.CursorFactory factory, String userId) {
		// Prefixing the file name with the user id keeps each user's rows in a separate database
		// file.
		super(context, userId + DB_SUFFIX, factory, DBVERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// url is the primary key, so there is at most one row per URL. Every column is declared
		// TEXT, so the getInt and getLong reads elsewhere rely on SQLite converting the stored
		// text back into numbers.
		db.execSQL("CREATE table IF NOT EXISTS " + FILE_INFO_TB
				+ " (url TEXT unique PRIMARY KEY, state TEXT, filename TEXT, "+
				"filesize TEXT, threadid TEXT, extend TEXT)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Returns the row for url as a FileBean, or null when no row matches. An empty threadid falls
	 * back to the url, so a found bean carries a runnable id. If a read throws, the error is
	 * logged and the partly filled bean is returned rather than null.
	 */
	public synchronized FileBean getFileByUrl(String url){
		FileBean bean = new FileBean();
		SQLiteDatabase database = getReadableDatabase();
		database.beginTransaction();
		try {
			Cursor cursor = database.query(FILE_INFO_TB, allColumns,
					"url =?", new String[]{url}, null,
					null, null);
			if (cursor.moveToFirst()) {
				bean.setUrl(cursor.getString(cursor
						.getColumnIndex("url")));
				bean.setStatus(cursor.getInt(cursor
						.getColumnIndex("state")));
				bean.setName(cursor.getString(cursor
						.getColumnIndex("filename")));
				bean.setSize(cursor.getLong(cursor
						.getColumnIndex("filesize")));
				bean.setRunnableId(cursor.getString(cursor
						.getColumnIndex("threadid")));
				bean.setExtend(cursor.getString(cursor
						.getColumnIndex("extend")));
				if(StringUtil.isEmpty(bean.getRunnableId())){
					bean.setRunnableId(bean
							.getUrl());
				}
			}else{
				cursor.close();
				// The cursor is closed before this early return. The transaction then ends without
				// being marked successful, which changes nothing for a read.
				return null;
			}
			cursor.close();
			database.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			database.endTransaction();
		}
		return bean;
	}

	/**
	 * 描述： 查询状态
	 * 
	 * @param recId
	 * @return 状态，未找到时为 -1
	 */
	public synchronized int getStatusByRecid(String recId) {
		// recId is matched against the url column. The result stays -1 both when no row matches
		// and when the query fails.
		int result = -1;
		SQLiteDatabase database = getReadableDatabase();
		database.beginTransaction();
		try {
			Cursor cursor = database.query(FILE_INFO_TB, new String[] {"url", "state" },
					"url =?", new String[] { recId }, null,
					null, null);
			if (cursor.moveToFirst()) {
				result = cursor.getInt(cursor
						.getColumnIndex("state"));
			}
			cursor.close();
			database.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			database.endTransaction();
		}
		return result;
	}

	/**
	 * 插入文件
	 * 
	 * @param fileBeans
	 */
	public synchronized void replaceFile(ArrayList<FileBean> fileBeans) {
		// A null list is ignored. All beans are written in one transaction, so an exception on any
		// of them rolls back the whole batch.
		if (fileBeans != null) {
			SQLiteDatabase database = getWritableDatabase();
			database.beginTransaction();
			try {
				for (FileBean bean : fileBeans) {
					ContentValues values = new ContentValues();
					values.put("url", bean.getUrl());
					values.put("state", bean.getStatus());
					values.put("filename", bean.getName());
					values.put("filesize", bean.getSize());
					values.put("threadid", bean.getRunnableId());
					values.put("extend", bean.getExtend());
					// replace acts as INSERT OR REPLACE on the url key. An existing row with the
					// same URL is removed and rewritten with all six columns.
					database.replace(FILE_INFO_TB, null, values);
				}
				database.setTransactionSuccessful();
			} catch (Throwable e) {
				CAMLog.v(TAG, e.toString());
			} finally {
				database.endTransaction();
			}
		}
	}

	/**
	 * 插入文件
	 * 
	 * @param fileBean
	 * @return long
	 * */
	public synchronized long replaceFile(FileBean fileBean) {
		// Ends up as the new row id from replace. It stays -1 when replace fails or when fileBean
		// is null, because the NullPointerException from getUrl is caught below.
		long flag = -1;
		SQLiteDatabase database = getWritableDatabase();
		database.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("url", fileBean.getUrl());
			values.put("state", fileBean.getStatus());
			values.put("filename", fileBean.getName());
			values.put("filesize", fileBean.getSize());
			values.put("threadid", fileBean.getRunnableId());
			values.put("extend", fileBean.getExtend());
			flag = database.replace(FILE_INFO_TB, null, values);
			database.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			database.endTransaction();
		}
		return flag;
	}

	/**
	 * 更新 文件
	 * 
	 * @param fileBeans
	 */
	public synchronized void updateFiles(ArrayList<FileBean> fileBeans) {
		// Only rows that already exist are changed. A bean whose URL has no row matches nothing
		// and is skipped without error.
		if (fileBeans != null) {
			SQLiteDatabase database = getWritableDatabase();
			database.beginTransaction();
			try {
				for (FileBean bean : fileBeans) {
					ContentValues values = new ContentValues();
					values.put("url", bean.getUrl());
					values.put("state", bean.getStatus());
					values.put("filename", bean.getName());
					values.put("filesize", bean.getSize());
					values.put("threadid", bean.getRunnableId());
					values.put("extend", bean.getExtend());
					database.update(FILE_INFO_TB, values, "url=?",
							new String[] { bean.getUrl() });
				}
				database.setTransactionSuccessful();
			} catch (Throwable e) {
				CAMLog.v(TAG, e.toString());
			} finally {
				database.endTransaction();
			}
		}
	}
	
	/**
	 * 更新 name 和 status
	 * @param fileId
	 * @param name
	 * @param status
	 * @return long
	 * */
	public synchronized long updateFile(String fileId,String name,int status) {
		// Returns the number of rows changed, which is 0 or 1 because url is unique, or -1 on
		// error.
		long flag = -1;
		SQLiteDatabase database = getWritableDatabase();
		database.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			// Writing url with its own value leaves the key unchanged. filesize, threadid and
			// extend keep their stored values.
			values.put("url", fileId);
			values.put("filename", name);
			values.put("state", status);
			flag = database.update(FILE_INFO_TB, values, "url=?",
					new String[] { fileId });
			database.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			database.endTransaction();
		}
		return flag;
	}

	/**
	 * 更新 status
	 * 
	 * @param url
	 * @param status
	 * @return long
	 * */
	public synchronized long updateFileStatus(String url, int status) {
		// Changes only the state column. It returns 0 when the URL has no row, or -1 on error.
		long flag = -1;
		SQLiteDatabase database = getWritableDatabase();
		database.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("state", status);
			flag = database.update(FILE_INFO_TB, values, "url=?", new String[] { url });
			database.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			database.endTransaction();
		}
		return flag;
	}

	/**
	 * 插入文件
	 * 
	 * @param fileBeans
	 */
	public synchronized void insertFiles(ArrayList<FileBean> fileBeans) {
		// Unlike replaceFile, insert keeps an existing row. A duplicate URL makes insert return
		// -1, which is logged, and the loop carries on, so the other beans are still committed.
		if (fileBeans != null) {
			SQLiteDatabase database = getWritableDatabase();
			database.beginTransaction();
			try {
				for (FileBean bean : fileBeans) {
					ContentValues values = new ContentValues();
					values.put("url", bean.getUrl());
					values.put("state", bean.getStatus());
					values.put("filename", bean.getName());
					values.put("filesize", bean.getSize());
					values.put("threadid", bean.getRunnableId());
					values.put("extend", bean.getExtend());
					long result = database.insert(FILE_INFO_TB, null, values);
					CAMLog.e("mcloud", "insertFiles result=" + result);
				}
				database.setTransactionSuccessful();
			} catch (Throwable e) {
				CAMLog.v(TAG, e.toString());
			} finally {
				database.endTransaction();
			}
		}
	}

	/**
	 * 删除文件
	 * 
	 */
	public synchronized void deleFile(String id) {
		// An empty id returns before the database is opened.
		if (StringUtil.isEmpty(id)) {
			return;
		}
		SQLiteDatabase database = getWritableDatabase();
		database.beginTransaction();
		try {
			database.delete(FILE_INFO_TB, "url =?", new String[]{id});
			database.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * 更新数据库
	 * 
	 * @param fileBeans
	 */
    public void updateFile(ArrayList<FileBean> fileBeans) {
        // This method is not synchronized and does not run as one transaction. deleteAll commits
        // first and replaceFile then writes the list, so another thread's call can run between the
        // two. An empty list leaves the table untouched, and a null list throws a
        // NullPointerException here.
        if (fileBeans.size() > 0) {
            deleteAll();
            replaceFile(fileBeans);
        }
    }

    /**
     * 删除数据
     * 
     * @param url
     */
    public synchronized void delFileById(String url) {
        // Has the same effect as deleFile, but issues raw SQL and skips the empty-id check.
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            database.execSQL("delete from " + FILE_INFO_TB + " where url =?",
                    new String[] { url });
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 删除所有数据
     */
    public synchronized void deleteAll() {
		SQLiteDatabase database = getWritableDatabase();
		database.beginTransaction();
		try {
			// Removes every row but keeps the table, so later writes need no onCreate.
			database.execSQL("delete from " + FILE_INFO_TB);
			database.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			database.endTransaction();
		}
	}

}
