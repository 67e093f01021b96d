/*
 * Stores and pages SysMsgBean records in a per-user SQLite file named userId + DB_SUFFIX, inside a
 * table named RECORD_TB + "_" + userId. onCreate and onUpgrade do nothing, so each save, update
 * and query method first runs the same CREATE TABLE IF NOT EXISTS, and any of them may be called
 * first. Writes go through saveMsg (one bean or a list, upserted by id via replace) and
 * updateHandleState. Reads map each row back into a SysMsgBean, fetch one page newest-first by
 * numeric version with LIMIT start,step, then reverse it. Every data method is synchronized on the
 * helper and wraps its work in one transaction whose inner exceptions are logged, not thrown.
 */
package com.cyvonia.cam.android.communication.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.cam.android.communication.bean.SysMsgBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.ArrayList;
import java.util.Collections;

public class SysMsgDbHelper extends SQLiteOpenHelper {
	// 数据库名
	public static final String DB_SUFFIX = "sysmsgrecord.db";
	/**
	 * Raising this only triggers the empty onUpgrade; the table layout actually comes from the
	 * CREATE TABLE IF NOT EXISTS statements, which leave an existing table untouched.
	 */
	private static final int DBVERSION = 1;
	// 表名
	public static final String RECORD_TB = "sysmsg";

	// 列名
	/** id */
	public static final String ID = "id";
	/** 标题 */
	public static final String TITLE = "title";
	/** 副标题 */
	public static final String SUBTITLE = "subtitle";
	/** list */
	public static final String LIST = "list";
	/** 来源 */
	public static final String SOURCE = "source";
	/** definedata */
	public static final String DEFINEDATA = "definedata";
	/** 记录id */
	public static final String RECOORDID = "recordid";
	/** url */
	public static final String URL = "url";
	/** 消息状态 */
	public static final String CATEGORY = "category";
	/** 消息状态的id */
	public static final String CATEGORYID = "categoryid";
	/** 处理状态 */
	public static final String HANDLESTATE = "handlestate";
	/** 消息发送时间 */
	public static final String TIME = "time";
	/** 版本 */
	public static final String VERSION = "version";
	/** 详情类型 为0时进入默认详情 */
	public static final String DETAILTYPE = "detailtype";
	/** 角色 用于区分某个角色下的消息 */
	public static final String ROLE = "role";
	/** 备注 */
	public static final String MEMO = "memo";

	public static final String TAG = "SysMsgRecordDbHelper";

	// 列名数组
	private final String[] allColumns = { ID, TITLE, SUBTITLE, LIST, SOURCE,
			DEFINEDATA, RECOORDID, URL, CATEGORY, CATEGORYID, HANDLESTATE,
			TIME, VERSION, DETAILTYPE, ROLE, MEMO };

	/**
	 * Uses the default cursor factory.
	 */
	public SysMsgDbHelper(Context context, String userId) {
		this(context, null, userId);
	}

	/**
	 * userId prefixes DB_SUFFIX to form the file name, e.g. userId "42" opens "42sysmsgrecord.db";
	 * the data methods repeat a user id in the table name as well.
	 */
	public SysMsgDbHelper(Context context, SQLiteDatabase.CursorFactory factory, String userId) {
		// 用以创建或者打开数据库
		super(context, userId + DB_SUFFIX, factory, DBVERSION);
	}

	/**
	 * Creates nothing, so a fresh file starts empty; each data method creates its user's table on
	 * demand.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Inserts or overwrites one message keyed by item.id. Returns true only if a row with that id
	 * existed before the write; returns false for an empty userId, a null item or a new id. The
	 * check and the replace share one transaction, and the method is synchronized, so no other
	 * call on this helper runs between them.
	 */
	public synchronized boolean saveMsg(String userId, SysMsgBean item) {
		boolean isExist = false;
		if (StringUtil.isEmpty(userId) || item == null) {
			return false;
		}
		SQLiteDatabase db = getWritableDatabase();
		// The outer try catches failures of beginTransaction or endTransaction. The inner one
		// catches schema, query and write failures, after which endTransaction rolls back because
		// setTransactionSuccessful was skipped.
		try {
			db.beginTransaction();
			try {
				// E.g. userId "42" gives table sysmsg_42 inside 42sysmsgrecord.db.
				String tableName = RECORD_TB + "_" + userId;
				// Same column list as the other four CREATE statements; every column is TEXT, and
				// id being the unique primary key is what makes replace act as an upsert.
				db.execSQL("CREATE table IF NOT EXISTS " + tableName + " ("
						+ ID + " TEXT unique PRIMARY KEY, " + TITLE
						+ " TEXT, " + SUBTITLE + " TEXT, " + LIST + " TEXT, "
						+ SOURCE + " TEXT, " + DEFINEDATA + " TEXT, "
						+ RECOORDID + " TEXT, " + URL + " TEXT, " + CATEGORY
						+ " TEXT, " + CATEGORYID + " TEXT, " + HANDLESTATE
						+ " TEXT, " + TIME + " TEXT, " + VERSION + " TEXT, "
						+ DETAILTYPE + " TEXT, " + ROLE + " TEXT, " + MEMO
						+ " TEXT" + ")");
				// 需要判断是新增还是修改，最后返回一个boolean
				Cursor cursor = db.query(tableName, allColumns, ID + " =?",
						new String[] { item.id }, null, null, null);
				// Any matching row sets isExist; since id is the primary key there is at most one.
				while (cursor.moveToNext()) {
					isExist = true;
				}
				cursor.close();

				ContentValues cv = new ContentValues();
				cv.put(ID, item.id);
				cv.put(TITLE, item.title);
				cv.put(SUBTITLE, item.subtitle);
				cv.put(LIST, item.getListStr());
				cv.put(SOURCE, item.source);
				cv.put(DEFINEDATA, item.definedata);
				cv.put(RECOORDID, item.recordid);
				cv.put(URL, item.url);
				cv.put(CATEGORY, item.category);
				cv.put(CATEGORYID, item.categoryid);
				cv.put(HANDLESTATE, item.handleState);
				cv.put(TIME, item.time);
				cv.put(VERSION, item.version);
				cv.put(DETAILTYPE, item.detailtype);
				cv.put(ROLE, item.role);
				cv.put(MEMO, item.memo);

				// replace is SQLite INSERT OR REPLACE: an existing row with the same id is deleted
				// and the new one inserted, so every column is overwritten, handlestate included.
				db.replace(tableName, null, cv);
				// Without this call endTransaction rolls the write back.
				db.setTransactionSuccessful();
			} catch (Throwable e) {
				CAMLog.v(TAG, e.toString());
			} finally {
				db.endTransaction();
			}
		} catch (Throwable t) {
			CAMLog.e(TAG, "消息数据库异常");
		}
		// Says only whether the id existed beforehand; it does not tell whether the write itself
		// succeeded.
		return isExist;
	}

	/**
	 * 保存并覆盖
	 * 
	 * @param userId
	 * @param records
	 */
	public synchronized void saveMsg(String userId,
			ArrayList<SysMsgBean> records) {
		// A null list or empty userId returns without touching the database; an empty list still
		// goes on and creates the table.
		if (StringUtil.isEmpty(userId) || records == null) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		try {
			// The whole list is written in one transaction, so if any row fails, e.g. on a null
			// element, none of the list is kept.
			db.beginTransaction();
			try {
				String tableName = RECORD_TB + "_" + userId;
				db.execSQL("CREATE table IF NOT EXISTS " + tableName + " ("
						+ ID + " TEXT unique PRIMARY KEY, " + TITLE
						+ " TEXT, " + SUBTITLE + " TEXT, " + LIST + " TEXT, "
						+ SOURCE + " TEXT, " + DEFINEDATA + " TEXT, "
						+ RECOORDID + " TEXT, " + URL + " TEXT, " + CATEGORY
						+ " TEXT, " + CATEGORYID + " TEXT, " + HANDLESTATE
						+ " TEXT, " + TIME + " TEXT, " + VERSION + " TEXT, "
						+ DETAILTYPE + " TEXT, " + ROLE + " TEXT, " + MEMO
						+ " TEXT" + ")");

				// A later element with the same id as an earlier one overwrites it, since replace
				// keys on id.
				for (int i = 0; i < records.size(); i++) {
					SysMsgBean item = records.get(i);
					ContentValues cv = new ContentValues();
					cv.put(ID, item.id);
					cv.put(TITLE, item.title);
					cv.put(SUBTITLE, item.subtitle);
					cv.put(LIST, item.getListStr());
					cv.put(SOURCE, item.source);
					cv.put(DEFINEDATA, item.definedata);
					cv.put(RECOORDID, item.recordid);
					cv.put(URL, item.url);
					cv.put(CATEGORY, item.category);
					cv.put(CATEGORYID, item.categoryid);
					cv.put(HANDLESTATE, item.handleState);
					cv.put(TIME, item.time);
					cv.put(VERSION, item.version);
					cv.put(DETAILTYPE, item.detailtype);
					cv.put(ROLE, item.role);
					cv.put(MEMO, item.memo);
					db.replace(tableName, null, cv);
				}
				db.setTransactionSuccessful();
			} catch (Throwable e) {
				CAMLog.v(TAG, e.toString());
			} finally {
				db.endTransaction();
			}
		} catch (Throwable t) {
			CAMLog.e(TAG, "消息数据库异常");
		}
	}

	/**
	 * 修改消息状态
	 * 
	 * @param userId
	 * @param id
	 * @param handlestate
	 */
	public synchronized void updateHandleState(String userId, String id,
			final int handlestate) {
		// Unlike saveMsg there is no check on userId or id; an id that matches no row makes update
		// change nothing, and the transaction still commits.
		SQLiteDatabase db = getWritableDatabase();
		// beginTransaction sits outside the try here, so a failure to start the transaction is
		// thrown to the caller instead of logged.
		db.beginTransaction();
		try {
			String tableName = RECORD_TB + "_" + userId;
			db.execSQL("CREATE table IF NOT EXISTS " + tableName + " (" + ID
					+ " TEXT unique PRIMARY KEY, " + TITLE + " TEXT, "
					+ SUBTITLE + " TEXT, " + LIST + " TEXT, " + SOURCE
					+ " TEXT, " + DEFINEDATA + " TEXT, " + RECOORDID
					+ " TEXT, " + URL + " TEXT, " + CATEGORY + " TEXT, "
					+ CATEGORYID + " TEXT, " + HANDLESTATE + " TEXT, " + TIME
					+ " TEXT, " + VERSION + " TEXT, " + DETAILTYPE + " TEXT, "
					+ ROLE + " TEXT, " + MEMO + " TEXT" + ")");
			ContentValues cv = new ContentValues();
			// handlestate is an int but the column has TEXT affinity, so SQLite stores it as text;
			// the readers convert it back with getInt.
			cv.put(HANDLESTATE, handlestate);
			// Only handlestate changes; the row's other columns keep their values.
			db.update(tableName, cv, ID + " =?", new String[] { id });
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 分页
	 * 
	 * @param userId
	 * @param categoryId
	 * @param start
	 * @param step
	 * @return
	 */
	public synchronized ArrayList<SysMsgBean> getMsgByCategory(String userId,
			String categoryId, int start, int step, boolean isread,
			long version) {
		// Returns one page of at most step rows. When isread is true, categoryId is ignored and
		// rows with version >= the given version are taken; otherwise version is ignored and rows
		// are filtered by categoryid alone.
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<SysMsgBean> result = new ArrayList<SysMsgBean>();
		db.beginTransaction();
		try {
			String tableName = RECORD_TB + "_" + userId;
			db.execSQL("CREATE table IF NOT EXISTS " + tableName + " (" + ID
					+ " TEXT unique PRIMARY KEY, " + TITLE + " TEXT, "
					+ SUBTITLE + " TEXT, " + LIST + " TEXT, " + SOURCE
					+ " TEXT, " + DEFINEDATA + " TEXT, " + RECOORDID
					+ " TEXT, " + URL + " TEXT, " + CATEGORY + " TEXT, "
					+ CATEGORYID + " TEXT, " + HANDLESTATE + " TEXT, " + TIME
					+ " TEXT, " + VERSION + " TEXT, " + DETAILTYPE + " TEXT, "
					+ ROLE + " TEXT, " + MEMO + " TEXT" + ")");

			Cursor cursor = null;
			if (isread) {
				// CAST makes comparison and ordering numeric: as text "10" sorts before "9", as
				// integers 10 comes after 9. start and step become LIMIT offset,count, e.g. start
				// 20, step 10 skips 20 rows and returns up to 10.
				cursor = db.rawQuery("SELECT id,title,subtitle,"
						+ "list,source,definedata,recordid,url,"
						+ "category,categoryid,handlestate,time,version,"
						+ "detailtype,role,memo from " + tableName
						+ " WHERE CAST(version AS INTEGER) >= CAST(? AS INTEGER)  ORDER BY CAST(version AS INTEGER) " + "DESC "
						+ "LIMIT " + start + "," + step, new String[] { String
						.valueOf(version) });
			} else {
				cursor = db.rawQuery("SELECT id,title,subtitle,"
						+ "list,source,definedata,recordid,url,"
						+ "category,categoryid,handlestate,time,version,"
						+ "detailtype,role,memo from "
						+ tableName
						+ " WHERE categoryid =?  ORDER BY CAST(version AS INTEGER) " + "DESC "
						+ "LIMIT " + start + "," + step,
						new String[] { categoryId });
			}

			// Columns are looked up by name, so the SELECT order does not matter; numeric fields
			// use getInt or getLong, which SQLite converts from the stored text.
			while (cursor.moveToNext()) {

				SysMsgBean item = new SysMsgBean();
				item.id = cursor.getString(cursor.getColumnIndex(ID));
				item.title = cursor.getString(cursor.getColumnIndex(TITLE));
				item.subtitle = cursor.getString(cursor
						.getColumnIndex(SUBTITLE));
				item.list = item.setList(cursor.getString(cursor.getColumnIndex(LIST)));
				item.source = cursor.getInt(cursor.getColumnIndex(SOURCE));
				item.definedata = cursor.getString(cursor
						.getColumnIndex(DEFINEDATA));
				item.recordid = cursor.getString(cursor
						.getColumnIndex(RECOORDID));
				item.url = cursor.getString(cursor.getColumnIndex(URL));
				item.category = cursor
						.getString(cursor.getColumnIndex(CATEGORY));
				item.categoryid = cursor.getString(cursor
						.getColumnIndex(CATEGORYID));
				item.handleState = cursor.getInt(cursor
						.getColumnIndex(HANDLESTATE));
				item.time = cursor.getLong(cursor.getColumnIndex(TIME));
				item.version = cursor.getLong(cursor.getColumnIndex(VERSION));
				item.detailtype = cursor.getInt(cursor
						.getColumnIndex(DETAILTYPE));
				item.role = cursor.getInt(cursor.getColumnIndex(ROLE));
				item.memo = cursor.getString(cursor.getColumnIndex(MEMO));
				result.add(item);
			}
			cursor.close();
			// The query takes the newest versions first so LIMIT picks the newest rows; reversing
			// returns them oldest first, e.g. versions 30, 29, 28 become 28, 29, 30.
			Collections.reverse(result);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			// On failure the error is only logged and the list built so far is returned, possibly
			// empty and not reversed.
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
		return result;
	}

	/**
	 * 分页（筛选）
	 * 
	 * @param userId
	 * @param categoryids
	 * @param start
	 * @param step
	 * @return
	 */
	public synchronized ArrayList<SysMsgBean> getMsgByCategoryScreen(
			String userId, ArrayList<String> categoryids, int start, int step,
			long version) {
		// Like getMsgByCategory, but matches any of several category ids and always requires
		// version >= the given version; a null or empty id list keeps only the version filter.
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<SysMsgBean> result = new ArrayList<SysMsgBean>();
		db.beginTransaction();
		try {
			String tableName = RECORD_TB + "_" + userId;
			db.execSQL("CREATE table IF NOT EXISTS " + tableName + " (" + ID
					+ " TEXT unique PRIMARY KEY, " + TITLE + " TEXT, "
					+ SUBTITLE + " TEXT, " + LIST + " TEXT, " + SOURCE
					+ " TEXT, " + DEFINEDATA + " TEXT, " + RECOORDID
					+ " TEXT, " + URL + " TEXT, " + CATEGORY + " TEXT, "
					+ CATEGORYID + " TEXT, " + HANDLESTATE + " TEXT, " + TIME
					+ " TEXT, " + VERSION + " TEXT, " + DETAILTYPE + " TEXT, "
					+ ROLE + " TEXT, " + MEMO + " TEXT" + ")");

			Cursor cursor = null;
			if (categoryids != null && categoryids.size() != 0) {
				// 分类id依次绑定到 in (...)，最后一个参数绑定 version
				String[] ids = new String[categoryids.size() + 1];
				// The placeholder string starts with one "?" and gets ",?" for each further id,
				// e.g. ids [a, b, c] give "?,?,?" and arguments [a, b, c, version], matching the
				// order of the ? marks in the SQL.
				StringBuilder sb2 = new StringBuilder();
				sb2.append("?");
				for (int i = 0; i < categoryids.size(); i++) {
					CAMLog.d(TAG, "categoryIds.get(" + i + "):"
							+ categoryids.get(i));
					ids[i] = categoryids.get(i);
					if (i > 0) {
						sb2.append(",?");
					}
				}
				ids[categoryids.size()] = String.valueOf(version);
				String sql_Str = sb2.toString();
				CAMLog.d(TAG, "getMsgByCategoryScreen rawStr:" + sql_Str);
				cursor = db.rawQuery(
						"SELECT id,title,subtitle," + "list,source,"
								+ "definedata,recordid,url,"
								+ "category,categoryid,handlestate,time,"
								+ "version," + "detailtype,role,memo from "
								+ tableName + " WHERE categoryid in ("
								+ sql_Str + ") AND CAST(version AS INTEGER) >= CAST(? AS INTEGER)  ORDER BY "
								+ "CAST(version AS INTEGER) " + "DESC " + "LIMIT " + start
								+ "," + step, ids);
			} else {
				// Same query as the isread branch of getMsgByCategory.
				cursor = db.rawQuery("SELECT id,title,subtitle,"
						+ "list,source,definedata,recordid,url,"
						+ "category,categoryid,handlestate,time,version,"
						+ "detailtype,role,memo from " + tableName
						+ " WHERE CAST(version AS INTEGER) >= CAST(? AS INTEGER)  ORDER BY CAST(version AS INTEGER) " + "DESC "
						+ "LIMIT " + start + "," + step, new String[] { String
						.valueOf(version) });
			}
			while (cursor.moveToNext()) {

				SysMsgBean item = new SysMsgBean();
				item.id = cursor.getString(cursor.getColumnIndex(ID));
				item.title = cursor.getString(cursor.getColumnIndex(TITLE));
				item.subtitle = cursor.getString(cursor
						.getColumnIndex(SUBTITLE));
				item.list = item.setList(cursor.getString(cursor.getColumnIndex(LIST)));
				item.source = cursor.getInt(cursor.getColumnIndex(SOURCE));
				item.definedata = cursor.getString(cursor
						.getColumnIndex(DEFINEDATA));
				item.recordid = cursor.getString(cursor
						.getColumnIndex(RECOORDID));
				item.url = cursor.getString(cursor.getColumnIndex(URL));
				item.category = cursor
						.getString(cursor.getColumnIndex(CATEGORY));
				item.categoryid = cursor.getString(cursor
						.getColumnIndex(CATEGORYID));
				item.handleState = cursor.getInt(cursor
						.getColumnIndex(HANDLESTATE));
				item.time = cursor.getLong(cursor.getColumnIndex(TIME));
				item.version = cursor.getLong(cursor.getColumnIndex(VERSION));
				item.detailtype = cursor.getInt(cursor
						.getColumnIndex(DETAILTYPE));
				item.role = cursor.getInt(cursor.getColumnIndex(ROLE));
				item.memo = cursor.getString(cursor.getColumnIndex(MEMO));
				result.add(item);
			}
			cursor.close();
			// Same reversal as getMsgByCategory: fetched newest first, returned oldest first
			// within the page.
			Collections.reverse(result);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
		return result;
	}

	/**
	 * 分页（全部消息）
	 * 
	 * @param userId
	 * @param start
	 * @param step
	 * @return
	 */
	public synchronized ArrayList<SysMsgBean> getMsgAll(String userId,
			int start, int step) {
		// Pages through all of the user's messages with no filter, using the same LIMIT
		// offset,count and reversal as the other queries; e.g. start 0, step 20 gives the 20
		// highest versions in ascending order.
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<SysMsgBean> result = new ArrayList<SysMsgBean>();
		db.beginTransaction();
		try {
			String tableName = RECORD_TB + "_" + userId;
			db.execSQL("CREATE table IF NOT EXISTS " + tableName + " (" + ID
					+ " TEXT unique PRIMARY KEY, " + TITLE + " TEXT, "
					+ SUBTITLE + " TEXT, " + LIST + " TEXT, " + SOURCE
					+ " TEXT, " + DEFINEDATA + " TEXT, " + RECOORDID
					+ " TEXT, " + URL + " TEXT, " + CATEGORY + " TEXT, "
					+ CATEGORYID + " TEXT, " + HANDLESTATE + " TEXT, " + TIME
					+ " TEXT, " + VERSION + " TEXT, " + DETAILTYPE + " TEXT, "
					+ ROLE + " TEXT, " + MEMO + " TEXT" + ")");

			Cursor cursor = null;
			// No ? marks in this SQL, so null is passed as the selection arguments.
			cursor = db.rawQuery("SELECT id,title,subtitle,"
					+ "list,source,definedata,recordid,url,"
					+ "category,categoryid,handlestate,time,version,"
					+ "detailtype,role,memo from " + tableName
					+ " ORDER BY CAST(version AS INTEGER) " + "DESC " + "LIMIT " + start + ","
					+ step, null);

			while (cursor.moveToNext()) {

				SysMsgBean item = new SysMsgBean();
				item.id = cursor.getString(cursor.getColumnIndex(ID));
				item.title = cursor.getString(cursor.getColumnIndex(TITLE));
				item.subtitle = cursor.getString(cursor
						.getColumnIndex(SUBTITLE));
				item.list = item.setList(cursor.getString(cursor.getColumnIndex(LIST)));
				item.source = cursor.getInt(cursor.getColumnIndex(SOURCE));
				item.definedata = cursor.getString(cursor
						.getColumnIndex(DEFINEDATA));
				item.recordid = cursor.getString(cursor
						.getColumnIndex(RECOORDID));
				item.url = cursor.getString(cursor.getColumnIndex(URL));
				item.category = cursor
						.getString(cursor.getColumnIndex(CATEGORY));
				item.categoryid = cursor.getString(cursor
						.getColumnIndex(CATEGORYID));
				item.handleState = cursor.getInt(cursor
						.getColumnIndex(HANDLESTATE));
				item.time = cursor.getLong(cursor.getColumnIndex(TIME));
				item.version = cursor.getLong(cursor.getColumnIndex(VERSION));
				item.detailtype = cursor.getInt(cursor
						.getColumnIndex(DETAILTYPE));
				item.role = cursor.getInt(cursor.getColumnIndex(ROLE));
				item.memo = cursor.getString(cursor.getColumnIndex(MEMO));

				result.add(item);
			}
			cursor.close();
			Collections.reverse(result);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}

		return result;
	}

}
