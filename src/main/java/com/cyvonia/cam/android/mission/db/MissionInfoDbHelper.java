/*
 * Stores one tenant's tasks in a single SQLite table and turns its rows back into Mission objects
 * for list screens, badge counters and creator filters. Nearly every query and update opens the
 * database from this helper, runs inside a transaction, logs and swallows any Throwable, and
 * returns a fallback (empty list, 0, -1, empty string or a partly filled object) when something
 * fails. Paged list methods ask for 21 rows starting at page*20, use a 21st row to flag that
 * another page exists, and fill at most 20 Missions with members, files, pictures, recent log
 * entries and sometimes an estimate, read through sibling helpers that CAMApp returns for its
 * current tenant. Which tasks count as in progress, overdue, focused or carbon-copied is decided
 * by the status, cc and focus flags and by comparing the end time with CAMApp's server time. The
 * data methods are synchronized on the helper, so callers that share one instance run them one at
 * a time.
 */
package com.cyvonia.cam.android.mission.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.mission.bean.Mission;
import com.cyvonia.cam.android.mission.util.MissionUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.modle.Todobean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance is bound to one database file, so two tenants never share a table; callers obtain
 * instances through CAMApp, which the enrichment code below also uses to reach the member, file,
 * picture, log and estimate helpers.
 */
public class MissionInfoDbHelper extends SQLiteOpenHelper {
	/**
	 * Set only by the tenant constructor; it stays null when the name-and-version constructor is
	 * used.
	 */
	private String tenant;
	public static final String TAG = "respon missioninfo";
	public static final String MISSIONINFO_TB = "missioninfo";
	public static final String MISSION_ID = "missionid";// 任务唯一标识
	public static final String TITLE = "title";// 任务标题
	public static final String CONTENT = "content";// 任务内容
	public static final String START = "starttime";// 任务开始时间
	public static final String END = "endtime";// 任务结束时间
	public static final String CREATE = "createtime";// 任务创建时间
	public static final String REMIND = "alarmtime";// 任务提醒被请求的时间
	public static final String IS_IMPORTANT = "important";// 是否重要
	public static final String IS_FOCUS = "focus";// 是否关注
	public static final String IS_CC = "cc";// 是否抄送任务
	public static final String IS_UNREAD = "unreadlog";// 是否有未读评论
	public static final String STATUS = "status";// 任务状态(0:已完成,1:进行中 2:已取消)
	public static final String PROGRESS = "progress";// 任务进度
	public static final String CREATOR = "creator";// 创建者
	public static final String LOG_VERSION = "logversion";// 最新评论时间
	public static final String MEMO = "memo";// 备注
	public static final String IS_READ = "read";// 是否已读
	public static final String FINISH = "finishtime";// 任务完成时间

	/**
	 * Passes the file name and schema version straight to SQLiteOpenHelper, bypassing the
	 * tenant-based file name and DBVERSION, and leaves tenant null.
	 */
	public MissionInfoDbHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * SQLiteOpenHelper compares this with the version stored in the file; a file still at 1
	 * triggers onUpgrade(db, 1, 2), and a new file goes through onCreate.
	 */
	private static final int DBVERSION = 2;

	/**
	 * The file name is the tenant string followed by DB_SUFFIX, so tenant "t1" opens
	 * "t1missioninfo.db"; a null tenant becomes "nullmissioninfo.db" through Java string
	 * concatenation.
	 */
	public MissionInfoDbHelper(Context context, SQLiteDatabase.CursorFactory factory,
			String tenant) {
		super(context, tenant + DB_SUFFIX,
				factory, DBVERSION);
		this.tenant = tenant;
	}

	/**
	 * Shortcut for the tenant constructor with the default cursor factory.
	 */
	public MissionInfoDbHelper(final Context context, final String tenant) {
		this(context, null, tenant);
	}

	private static final String DB_SUFFIX = "missioninfo.db";
	/**
	 * Projection for the db.query calls; the order does not matter because every value is read
	 * back by name through getColumnIndex, but it must list all 18 table columns or getColumnIndex
	 * returns -1 for the missing one.
	 */
	private final String[] allColumns = { MISSION_ID, TITLE,
			CONTENT, START, END, FINISH, REMIND, CREATE, IS_IMPORTANT, IS_FOCUS,
			IS_CC, IS_UNREAD, STATUS, PROGRESS, CREATOR, LOG_VERSION, MEMO,
			IS_READ };

	/**
	 * Builds the version-2 table: 18 TEXT columns, with MISSION_ID as unique primary key, which is
	 * what lets db.replace in replaceMission overwrite a task by id instead of adding a duplicate.
	 * IF NOT EXISTS makes a repeated call harmless.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE table IF NOT EXISTS " + MISSIONINFO_TB + " ("
				+ MISSION_ID + " TEXT unique PRIMARY KEY, " + TITLE + " TEXT, "
				+ CONTENT + " TEXT, " + START + " TEXT, " + END + " TEXT, "
				+ CREATE + " TEXT, " + REMIND + " TEXT, " + IS_FOCUS + " TEXT, "
				+ IS_IMPORTANT + " TEXT, " + IS_CC + " TEXT, " + IS_UNREAD
				+ " TEXT, " + STATUS + " TEXT, " + PROGRESS + " TEXT, "
				+ CREATOR + " TEXT, " + LOG_VERSION + " TEXT, " + FINISH
				+ " TEXT, " + MEMO + " TEXT, " + IS_READ + " TEXT)");
	}

	/**
	 * Only the exact step from 1 to 2 is migrated; any other pair of versions leaves the schema as
	 * it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion == 1 && newVersion == 2) {
			CAMLog.i("mission", "---onUpgrade--");
			updateTableFrom1To2(db);
		}
	}

	/**
	 * Rebuilds the table in four steps inside one transaction: rename the old table, create the
	 * new one under the original name, copy the rows over, drop the renamed copy. If any step
	 * throws, the Throwable is only logged and setTransactionSuccessful is skipped, so none of the
	 * steps is committed.
	 */
	private synchronized void updateTableFrom1To2(SQLiteDatabase db) {
		CAMLog.i("mission", "---updateTableFrom1To2--");
		db.beginTransaction();
		try {
			// Renaming first frees the original table name for the new definition while the old
			// rows are kept under temp_missioninfo.
			String updateTableFrom1To2Query_old = "alter table "
					+ MISSIONINFO_TB + " rename to temp_" + MISSIONINFO_TB;
			db.execSQL(updateTableFrom1To2Query_old);
			String createTable = "CREATE table IF NOT EXISTS "
					+ MISSIONINFO_TB + " (" + MISSION_ID + " TEXT unique PRIMARY KEY, "
					+ TITLE + " TEXT, " + CONTENT + " TEXT, " + START
					+ " TEXT, " + END + " TEXT, " + CREATE + " TEXT, " + REMIND
					+ " TEXT, " + IS_FOCUS + " TEXT, " + IS_IMPORTANT
					+ " TEXT, " + IS_CC + " TEXT, " + IS_UNREAD + " TEXT, "
					+ STATUS + " TEXT, " + PROGRESS + " TEXT, " + CREATOR
					+ " TEXT, " + LOG_VERSION + " TEXT, " + FINISH + " TEXT, "
					+ MEMO + " TEXT, " + IS_READ + " TEXT)";
			db.execSQL(createTable);
			// The insert has no column list, so values map by position: the old table must have
			// exactly 16 columns in the same order as the first 16 here, and the two appended
			// empty strings land in the last two columns, MEMO and IS_READ.
			String updateTableFrom1To2Query_new = "insert into "
					+ MISSIONINFO_TB + " select *,'','' from temp_"
					+ MISSIONINFO_TB;
			db.execSQL(updateTableFrom1To2Query_new);
			// Dropped only after the copy, so a failed copy never loses the old rows inside this
			// transaction.
			String dropTemp = "drop table temp_" + MISSIONINFO_TB;
			db.execSQL(dropTemp);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns the task with the given id, filled from its row plus members, CC members, files,
	 * pictures and recent log entries from the sibling helpers. Returns null when no row matches;
	 * if anything throws, the Mission built so far is returned, so a non-null result does not
	 * prove the read succeeded.
	 */
	public synchronized Mission selectMission(String missionid) {
		Mission mission = new Mission();
		SQLiteDatabase db = this.getReadableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = db.query(MISSIONINFO_TB, allColumns, MISSION_ID
					+ " =?", new String[] { missionid }, null, null, null);
			// The primary key allows at most one row, so only the first is read; when there is
			// none the method skips to the final return null.
			if (cursor.moveToFirst()) {
				mission.setId(cursor.getString(cursor
						.getColumnIndex(MISSION_ID)));
				mission.setTitle(cursor.getString(cursor
						.getColumnIndex(TITLE)));
				mission.setContent(cursor.getString(cursor
						.getColumnIndex(CONTENT)));
				// Times are stored in TEXT columns and read back with getLong, which parses the
				// stored digits; a NULL or empty value reads as 0.
				mission.setStart(cursor.getLong(cursor
						.getColumnIndex(START)));
				mission.setEnd(cursor.getLong(cursor
						.getColumnIndex(END)));
				mission.setRemind(cursor.getLong(cursor
						.getColumnIndex(REMIND)));
				mission.setCreate(cursor.getLong(cursor
						.getColumnIndex(CREATE)));
				// Flags are written as 1 or 0 and only an exact 1 reads as true; rows copied from
				// version 1 hold an empty IS_READ, which getInt turns into 0, so they come back
				// with read false.
				mission.setImportant(cursor.getInt(cursor
						.getColumnIndex(IS_IMPORTANT)) == 1);
				mission.setFocus(cursor.getInt(cursor
						.getColumnIndex(IS_FOCUS)) == 1);
				mission.setCc(cursor.getInt(cursor.getColumnIndex(IS_CC)) == 1);
				mission.setLogUnread(cursor.getInt(cursor
						.getColumnIndex(IS_UNREAD)) == 1);
				mission.setStatus(cursor.getInt(cursor
						.getColumnIndex(STATUS)));
				mission.setProgress(cursor.getDouble(cursor
						.getColumnIndex(PROGRESS)));
				mission.setCreator(cursor.getString(cursor
						.getColumnIndex(CREATOR)));
				mission.setLogVision(cursor.getLong(cursor
						.getColumnIndex(LOG_VERSION)));
				mission.setFinish(cursor.getLong(cursor
						.getColumnIndex(FINISH)));
				mission.setMemo(cursor.getString(cursor.getColumnIndex(MEMO)));
				mission.setRead(cursor.getInt(cursor.getColumnIndex(IS_READ)) == 1);

				// Related records are looked up by mission id through helpers for CAMApp's current
				// tenant, not through this helper's own tenant field.
				mission.setMate(CAMApp.getInstance()
						.getMissionMemberDbHelper(CAMApp.getInstance().getTenant())
						.getMateMembers(mission.getId()));

				// This is the setCc overload that takes the CC member list, not the boolean flag
				// set a few lines above.
				mission.setCc(CAMApp.getInstance()
						.getMissionMemberDbHelper(CAMApp.getInstance().getTenant())
						.getCCMembers(mission.getId()));

				mission.setFile(CAMApp.getInstance()
						.getMissionFileDbHelper(CAMApp.getInstance().getTenant())
						.getFilesByRecordId(mission.getId()));

				mission.setPic(CAMApp.getInstance()
						.getMissionPicDbHelper(CAMApp.getInstance().getTenant())
						.getPicsByRecordId(mission.getId()));
				// Passes what the log helper's getLast2Log returns for this id to
				// MissionUtil.setLast2Log, which attaches it to the mission.
				MissionUtil.setLast2Log(
						mission,
						CAMApp.getInstance()
								.getMissionLogDbHelper(CAMApp.getInstance().getTenant())
								.getLast2Log(mission.getId()));
				cursor.close();
				db.setTransactionSuccessful();
				return mission;
			}
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
			return mission;
		} finally {
			db.endTransaction();
		}
		return null;
	}

	/**
	 * Reads every row, newest CREATE first, into plain Missions; unlike selectMission it loads no
	 * members, files, pictures or logs, so these objects carry only the table's own columns.
	 */
	public synchronized ArrayList<Mission> seleMission() {
		ArrayList<Mission> mlist = new ArrayList<Mission>();
		SQLiteDatabase db = this.getReadableDatabase();
		db.beginTransaction();
		Cursor cursor = null;
		try {
			cursor = db.query(MISSIONINFO_TB, allColumns, null, null, null,
					null, CREATE + " DESC");
			// moveToNext from the initial before-first position visits each row once; an empty
			// table yields an empty list.
			while (cursor.moveToNext()) {
				Mission mission = new Mission();
				mission.setId(cursor.getString(cursor
						.getColumnIndex(MISSION_ID)));
				mission.setTitle(cursor.getString(cursor
						.getColumnIndex(TITLE)));
				mission.setContent(cursor.getString(cursor
						.getColumnIndex(CONTENT)));
				mission.setStart(cursor.getLong(cursor
						.getColumnIndex(START)));
				mission.setEnd(cursor.getLong(cursor
						.getColumnIndex(END)));
				mission.setRemind(cursor.getLong(cursor
						.getColumnIndex(REMIND)));
				mission.setCreate(cursor.getLong(cursor
						.getColumnIndex(CREATE)));
				mission.setImportant(cursor.getInt(cursor
						.getColumnIndex(IS_IMPORTANT)) == 1);
				mission.setFocus(cursor.getInt(cursor
						.getColumnIndex(IS_FOCUS)) == 1);
				mission.setCc(cursor.getInt(cursor.getColumnIndex(IS_CC)) == 1);
				mission.setLogUnread(cursor.getInt(cursor
						.getColumnIndex(IS_UNREAD)) == 1);
				mission.setStatus(cursor.getInt(cursor
						.getColumnIndex(STATUS)));
				mission.setProgress(cursor.getDouble(cursor
						.getColumnIndex(PROGRESS)));
				mission.setCreator(cursor.getString(cursor
						.getColumnIndex(CREATOR)));
				mission.setLogVision(cursor.getLong(cursor
						.getColumnIndex(LOG_VERSION)));
				mission.setFinish(cursor.getLong(cursor
						.getColumnIndex(FINISH)));
				mission.setMemo(cursor.getString(cursor.getColumnIndex(MEMO)));
				mission.setRead(cursor.getInt(cursor.getColumnIndex(IS_READ)) == 1);
				mlist.add(mission);
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			cursor.close();
			db.endTransaction();
		}
		return mlist;
	}

	/**
	 * Writes a whole batch in one transaction: if any row throws, setTransactionSuccessful is
	 * skipped and none of the batch is committed. A null list throws inside the try and is only
	 * logged.
	 */
	public synchronized void replaceMission(List<Mission> dataList) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			for (Mission mission : dataList) {
				ContentValues values = new ContentValues();
				values.put(MISSION_ID, mission.getId());
				values.put(TITLE, mission.getTitle());
				values.put(CONTENT, mission.getContent());
				values.put(START, mission.getStart());
				values.put(END, mission.getEnd());
				values.put(REMIND, mission.getRemind());
				values.put(CREATE, mission.getCreate());
				// Booleans become 1 or 0 so the == 1 checks in the readers map them back.
				values.put(IS_IMPORTANT, mission.isImportant() ? 1 : 0);
				values.put(IS_FOCUS, mission.isFocus() ? 1 : 0);
				values.put(IS_CC, mission.isCc() ? 1 : 0);
				values.put(IS_UNREAD, mission.isLogUnread() ? 1 : 0);
				values.put(STATUS, mission.getStatus());
				values.put(PROGRESS, mission.getProgress());
				values.put(CREATOR, mission.getCreator());
				values.put(LOG_VERSION, mission.getLogVision());
				values.put(FINISH, mission.getFinish());
				values.put(MEMO, mission.getMemo());
				values.put(IS_READ, mission.isRead() ? 1 : 0);
				CAMLog.i("mission", "replaceMission finish="+mission.getTitle());
				values.put(MEMO, mission.getMemo());
				// Because MISSION_ID is the primary key, replace deletes any existing row with
				// that id and inserts this one, so every column takes the value supplied here.
				db.replace(MISSIONINFO_TB, null, values);
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Single-task version of the batch write above; a null mission returns before the database is
	 * opened.
	 */
	public synchronized void replaceMission(Mission mission) {
		if (mission == null) {
			return;
		}
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(MISSION_ID, mission.getId());
			values.put(TITLE, mission.getTitle());
			values.put(CONTENT, mission.getContent());
			values.put(START, mission.getStart());
			values.put(END, mission.getEnd());
			values.put(REMIND, mission.getRemind());
			values.put(CREATE, mission.getCreate());
			values.put(IS_IMPORTANT, mission.isImportant() ? 1 : 0);
			values.put(IS_FOCUS, mission.isFocus() ? 1 : 0);
			values.put(IS_CC, mission.isCc() ? 1 : 0);
			values.put(IS_UNREAD, mission.isLogUnread() ? 1 : 0);
			values.put(STATUS, mission.getStatus());
			values.put(PROGRESS, mission.getProgress());
			values.put(CREATOR, mission.getCreator());
			values.put(LOG_VERSION, mission.getLogVision());
			values.put(FINISH, mission.getFinish());
			values.put(MEMO, mission.getMemo());
			values.put(IS_READ, mission.isRead() ? 1 : 0);
			db.replace(MISSIONINFO_TB, null, values);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Pages through in-progress tasks: status 1, not carbon-copied, end time after the server
	 * time. Fills up to 20 Missions with related data and sets the append flag when a further page
	 * exists. An empty creator means no creator filter.
	 */
	public synchronized ListData<Mission> selectMissionGoing(int page,
			String createor, int sortType) {
		ListData<Mission> mlist = new ListData<Mission>();
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			// The server time is read once and written into the SQL as a number, so the whole page
			// uses one instant.
			String queryStr = "SELECT " + MISSION_ID + "," + TITLE + ","
					+ CONTENT + "," + START + "," + END + "," + FINISH + ","
					+ CREATE + "," + REMIND + "," + IS_FOCUS + ","
					+ IS_IMPORTANT + "," + IS_CC + "," + IS_UNREAD + ","
					+ STATUS + "," + PROGRESS + "," + CREATOR + ","
					+ LOG_VERSION + "," + MEMO + "," + IS_READ + " FROM "
					+ MISSIONINFO_TB + " WHERE " + STATUS + " = "
					+ 1 + " and " + IS_CC + " = "
					+ 0 + " and " + END + " > "
					+ CAMApp.getInstance().getServerTimeLong();
			// The creator goes in as a bound parameter; the rawQuery call below passes an argument
			// array only when this clause was added, keeping the placeholder count and the
			// arguments in step.
			if (!StringUtil.isEmpty(createor)) {
				CAMLog.i(TAG, "创建者查询=" + createor);
				queryStr += " and " + CREATOR + " = ?";
				CAMLog.i(TAG, "queryStr=" + queryStr);
			}
			// Sort codes: 0 newest created first, 1 oldest created first, 3 earliest end first, 4
			// latest end first. Any other code, 2 included, adds neither ORDER BY nor LIMIT, so
			// all matching rows come back unsorted and only the first 20 are kept.
			switch (sortType) {
			case 0:
				// LIMIT offset,count skips page*20 rows and fetches 21. For page 2 that is LIMIT
				// 40,21, rows 41 to 61; a 21st row means more exist.
				queryStr += " ORDER BY " + CREATE + " DESC" + " LIMIT "
						+ page * 20 + ",";
				queryStr += String.valueOf(21);
				break;
			case 1:
				queryStr += " ORDER BY " + CREATE + " ASC" + " LIMIT " + page
						* 20 + ",";
				queryStr += String.valueOf(21);
				break;
			case 3:
				queryStr += " ORDER BY " + END + " ASC" + " LIMIT " + page
						* 20 + ",";
				queryStr += String.valueOf(21);
				break;
			case 4:
				queryStr += " ORDER BY " + END + " DESC" + " LIMIT " + page
						* 20 + ",";
				queryStr += String.valueOf(21);
				break;
			default:
				break;
			}
			Cursor cursor = db.rawQuery(queryStr,
					StringUtil.isEmpty(createor) ? null : new String[] { createor });
			if (cursor != null) {
				// Example: 21 rows returned gives append true; exactly 20 or fewer gives false,
				// telling the caller this is the last page.
				if (cursor.getCount() > 20) {// 达到数据分页的条数
																// 需要append
					mlist.setAppend(true);
				} else {
					mlist.setAppend(false);
				}
				int index = 0;// 序数 控制 序数 到 最大数  也就是 前20 记录
				while (cursor.moveToNext()) {
					// Stops before the 21st row, which was fetched only to decide the append flag.
					if(index >= 20){
						break;
					}
					Mission mission = new Mission();
					mission.setId(cursor.getString(cursor
							.getColumnIndex(MISSION_ID)));
					mission.setTitle(cursor.getString(cursor
							.getColumnIndex(TITLE)));
					mission.setContent(cursor.getString(cursor
							.getColumnIndex(CONTENT)));
					mission.setStart(cursor.getLong(cursor
							.getColumnIndex(START)));
					mission.setEnd(cursor.getLong(cursor
							.getColumnIndex(END)));
					mission.setRemind(cursor.getLong(cursor
							.getColumnIndex(REMIND)));
					mission.setCreate(cursor.getLong(cursor
							.getColumnIndex(CREATE)));
					mission.setImportant(cursor.getInt(cursor
							.getColumnIndex(IS_IMPORTANT)) == 1);
					mission.setFocus(cursor.getInt(cursor
							.getColumnIndex(IS_FOCUS)) == 1);
					mission.setCc(cursor.getInt(cursor.getColumnIndex(IS_CC)) == 1);
					mission.setLogUnread(cursor.getInt(cursor
							.getColumnIndex(IS_UNREAD)) == 1);
					mission.setStatus(cursor.getInt(cursor
							.getColumnIndex(STATUS)));
					mission.setProgress(cursor.getDouble(cursor
							.getColumnIndex(PROGRESS)));
					mission.setCreator(cursor.getString(cursor
							.getColumnIndex(CREATOR)));
					mission.setLogVision(cursor.getLong(cursor
							.getColumnIndex(LOG_VERSION)));
					mission.setMate(CAMApp.getInstance()
							.getMissionMemberDbHelper(CAMApp.getInstance().getTenant())
							.getMateMembers(mission.getId()));
					mission.setCc(CAMApp.getInstance()
							.getMissionMemberDbHelper(CAMApp.getInstance().getTenant())
							.getCCMembers(mission.getId()));
					mission.setFinish(cursor.getLong(cursor
							.getColumnIndex(FINISH)));
					mission.setMemo(cursor.getString(cursor
							.getColumnIndex(MEMO)));
					mission.setRead(cursor.getInt(cursor
							.getColumnIndex(IS_READ)) == 1);
					mission.setFile(CAMApp.getInstance()
							.getMissionFileDbHelper(CAMApp.getInstance().getTenant())
							.getFilesByRecordId(mission.getId()));
					mission.setPic(CAMApp.getInstance()
							.getMissionPicDbHelper(CAMApp.getInstance().getTenant())
							.getPicsByRecordId(mission.getId()));
					MissionUtil.setLast2Log(
							mission,
							CAMApp.getInstance()
									.getMissionLogDbHelper(CAMApp.getInstance().getTenant())
									.getLast2Log(mission.getId()));
					// Logs how many files and pictures were attached, or "null" when a helper
					// returned no list.
					CAMLog.v(TAG, "setfile="
							+ (mission.getFile() == null ? "null" : ""
									+ (mission.getFile().size())));
					CAMLog.v(TAG, "setpic="
							+ (mission.getPic() == null ? "null" : ""
									+ (mission.getPic().size())));
					CAMLog.i(TAG, "创建者=" + mission.getCreator());
					mlist.add(mission);
					index++;
				}
				cursor.close();
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
		return mlist;
	}

	/**
	 * Unpaged in-progress list with the same filter as the paged version: ordered newest created
	 * first, with no LIMIT in the SQL, and the loop keeps only the first 20.
	 */
	public synchronized ArrayList<Mission> selectMissionGoing() {

		ArrayList<Mission> mlist = new ArrayList<Mission>();
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			String queryStr = "SELECT " + MISSION_ID + "," + TITLE + ","
					+ CONTENT + "," + START + "," + END + "," + FINISH + ","
					+ CREATE + "," + REMIND + "," + IS_FOCUS + ","
					+ IS_IMPORTANT + "," + IS_CC + "," + IS_UNREAD + ","
					+ STATUS + "," + PROGRESS + "," + CREATOR + ","
					+ LOG_VERSION + "," + MEMO + "," + IS_READ + " FROM "
					+ MISSIONINFO_TB + " WHERE " + STATUS + " = "
					+ 1 + " and " + IS_CC + " = "
					+ 0 + " and " + END + " > "
					+ CAMApp.getInstance().getServerTimeLong()
					+ " ORDER BY " + CREATE + " DESC";
			Cursor cursor = db.rawQuery(queryStr, null);
			if (cursor != null) {
				int index = 0;// 序数 控制 序数 到 最大数  也就是 前20 记录
				while (cursor.moveToNext()) {
					if(index >= 20){
						break;
					}
					Mission mission = new Mission();
					mission.setId(cursor.getString(cursor
							.getColumnIndex(MISSION_ID)));
					mission.setTitle(cursor.getString(cursor
							.getColumnIndex(TITLE)));
					mission.setContent(cursor.getString(cursor
							.getColumnIndex(CONTENT)));
					mission.setStart(cursor.getLong(cursor
							.getColumnIndex(START)));
					mission.setEnd(cursor.getLong(cursor
							.getColumnIndex(END)));
					mission.setRemind(cursor.getLong(cursor
							.getColumnIndex(REMIND)));
					mission.setCreate(cursor.getLong(cursor
							.getColumnIndex(CREATE)));
					mission.setImportant(cursor.getInt(cursor
							.getColumnIndex(IS_IMPORTANT)) == 1);
					mission.setFocus(cursor.getInt(cursor
							.getColumnIndex(IS_FOCUS)) == 1);
					mission.setCc(cursor.getInt(cursor.getColumnIndex(IS_CC)) == 1);
					mission.setLogUnread(cursor.getInt(cursor
							.getColumnIndex(IS_UNREAD)) == 1);
					mission.setStatus(cursor.getInt(cursor
							.getColumnIndex(STATUS)));
					mission.setProgress(cursor.getDouble(cursor
							.getColumnIndex(PROGRESS)));
					mission.setCreator(cursor.getString(cursor
							.getColumnIndex(CREATOR)));
					mission.setLogVision(cursor.getLong(cursor
							.getColumnIndex(LOG_VERSION)));
					mission.setMate(CAMApp.getInstance()
							.getMissionMemberDbHelper(CAMApp.getInstance().getTenant())
							.getMateMembers(mission.getId()));
					mission.setCc(CAMApp.getInstance()
							.getMissionMemberDbHelper(CAMApp.getInstance().getTenant())
							.getCCMembers(mission.getId()));
					mission.setFinish(cursor.getLong(cursor
							.getColumnIndex(FINISH)));
					mission.setMemo(cursor.getString(cursor
							.getColumnIndex(MEMO)));
					mission.setRead(cursor.getInt(cursor
							.getColumnIndex(IS_READ)) == 1);
					mission.setFile(CAMApp.getInstance()
							.getMissionFileDbHelper(CAMApp.getInstance().getTenant())
							.getFilesByRecordId(mission.getId()));
					mission.setPic(CAMApp.getInstance()
							.getMissionPicDbHelper(CAMApp.getInstance().getTenant())
							.getPicsByRecordId(mission.getId()));
					MissionUtil.setLast2Log(
							mission,
							CAMApp.getInstance()
									.getMissionLogDbHelper(CAMApp.getInstance().getTenant())
									.getLast2Log(mission.getId()));
					CAMLog.v(TAG, "setfile="
							+ (mission.getFile() == null ? "null" : ""
									+ (mission.getFile().size())));
					CAMLog.v(TAG, "setpic="
							+ (mission.getPic() == null ? "null" : ""
									+ (mission.getPic().size())));
					mlist.add(mission);
					index++;
				}
				cursor.close();
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
		return mlist;
	}

	/**
	 * Lists the distinct creators of in-progress tasks as Staff objects, for a creator filter over
	 * the same rows the in-progress list shows.
	 */
	public synchronized ArrayList<Staff> selectCreatorGoing() {
		ArrayList<Staff> slist = new ArrayList<Staff>();
		HashMap<String, String> createorMap = new HashMap<String, String>();
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			String queryStr = "SELECT " + CREATOR + " FROM " + MISSIONINFO_TB
					+ " WHERE " + STATUS + " = " + 1 + " and "
					+ IS_CC + " = " + 0 + " and " + END + " > "
					+ CAMApp.getInstance().getServerTimeLong();

			Cursor cursor = db.rawQuery(queryStr, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String createor = cursor.getString(cursor
							.getColumnIndex(CREATOR));
					if (!StringUtil.isEmpty(createor)) {
						// Using the creator as map key removes duplicates, so a creator with ten
						// tasks appears once.
						createorMap.put(createor, createor);
					}
				}
				Staff staff;
				// The result follows HashMap iteration order, not any sort.
				for (Map.Entry<String, String> entry : createorMap.entrySet()) {
					String key = entry.getKey();
					if (!StringUtil.isEmpty(key)) {
						// Creators missing from CAMApp's staff map for the current tenant are left
						// out, so the list can be shorter than the number of distinct creators.
						staff = CAMApp.getInstance()
								.getStaffMap(CAMApp.getInstance().getTenant(), false)
								.get(key);
						if (staff != null) {
							slist.add(staff);
						}
					}
				}
				cursor.close();
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
		return slist;
	}

	/**
	 * Counts non-carbon-copied tasks with the given status by taking cursor.getCount over an
	 * id-only projection; unlike selectCountGoing it ignores the end time, so overdue tasks are
	 * included. Returns 0 if the query fails.
	 */
	public synchronized int selectCountStatus(int status) {
		int count = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = db.query(MISSIONINFO_TB, new String[] { MISSION_ID },
					STATUS + " =? and " + IS_CC + " =?",
					new String[]{String.valueOf(status),String.valueOf(0)},
					null, null, null);
			if (cursor != null) {
				count = cursor.getCount();
				cursor.close();
			}

			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, "selectCount" + e.toString());
		} finally {
			db.endTransaction();
		}
		return count;
	}

	/**
	 * Same filter as the in-progress list: status 1, not carbon-copied, end after now, with the
	 * server time bound as a string parameter.
	 */
	public synchronized int selectCountGoing() {
		int count = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = db.query(MISSIONINFO_TB, new String[] { MISSION_ID },
					STATUS + " =? and " + IS_CC + " =? and "+ END + " >?",
					new String[] { String.valueOf(1),String.valueOf(0),String.valueOf(CAMApp.getInstance().getServerTimeLong())},
					null, null, null);
			if (cursor != null) {
				count = cursor.getCount();
				cursor.close();
			}

			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, "selectCount" + e.toString());
		} finally {
			db.endTransaction();
		}
		return count;
	}
	/**
	 * Focused tasks of any status, carbon-copied ones included.
	 */
	public synchronized int selectCountFocus() {
		int count = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = db.query(MISSIONINFO_TB, new String[] { MISSION_ID },
					IS_FOCUS + " =?",
					new String[]{String.valueOf(1)},
					null, null, null);
			if (cursor != null) {
				count = cursor.getCount();
				cursor.close();
			}

			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, "selectCountFocus" + e.toString());
		} finally {
			db.endTransaction();
		}
		return count;
	}
	
	/**
	 * Counts overdue tasks by subtraction: count starts at the number of status-1 rows,
	 * carbon-copied ones included, and drops by one for each row whose end is still after the
	 * server time. Example: 5 rows with 3 ending in the future gives 2. A row whose end equals the
	 * server time stays counted. The server time is read again for each row.
	 */
	public synchronized int selectCountExceed() {
		int count = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = db.query(MISSIONINFO_TB, new String[] { END, FINISH },
					STATUS + " =?",
					new String[]{String.valueOf(1)},
					null, null, null);
			if (cursor != null) {
				count = cursor.getCount();
				long endtime;
				while(cursor.moveToNext()){
					endtime = cursor.getLong(cursor
							.getColumnIndex(END));
					if(endtime > CAMApp.getInstance().getServerTimeLong()){
						count--;
					}
				}
				cursor.close();
			}

			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, "selectCount" + e.toString());
		} finally {
			db.endTransaction();
		}
		return count;
	}
	
	/**
	 * Carbon-copied tasks of any status.
	 */
	public synchronized int selectCountCc() {
		int count = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = db.query(MISSIONINFO_TB, new String[] { MISSION_ID },
					IS_CC + " =?",
					new String[]{String.valueOf(1)},
					null, null, null);
			if (cursor != null) {
				count = cursor.getCount();
				cursor.close();
			}

			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, "selectCountFocus" + e.toString());
		} finally {
			db.endTransaction();
		}
		return count;
	}
	
	/**
	 * Turns in-progress tasks, newest created first, into to-do beans, stopping at maxCount; a
	 * maxCount of 0 or below gives an empty list. Each bean gets function code 12, a Chinese
	 * prompt built around the task title, and the full Mission as its object.
	 */
	public synchronized ArrayList<Todobean> getTodoMissions(int maxCount) {
		ArrayList<Todobean> mlist = new ArrayList<Todobean>();
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			String queryStr = "SELECT " + MISSION_ID + "," + TITLE + ","
					+ CONTENT + "," + START + "," + END + "," + FINISH + ","
					+ CREATE + "," + REMIND + "," + IS_FOCUS + ","
					+ IS_IMPORTANT + "," + IS_CC + "," + IS_UNREAD + ","
					+ STATUS + "," + PROGRESS + "," + CREATOR + ","
					+ LOG_VERSION + "," + MEMO + "," + IS_READ + " FROM "
					+ MISSIONINFO_TB + " WHERE " + STATUS + " = "
					+ 1 + " and " + IS_CC + " = "
					+ 0 + " and " + END + " > "
					+ CAMApp.getInstance().getServerTimeLong()
					+ " ORDER BY " + CREATE + " DESC";
			Cursor cursor = db.rawQuery(queryStr, null);
			int msgCount = 0;
			while (cursor.moveToNext()) {
				// Rows past maxCount are still stepped through but no objects are built for them.
				if(msgCount < maxCount){
					Mission mission = new Mission();
					mission.setId(cursor.getString(cursor
							.getColumnIndex(MISSION_ID)));
					String title = cursor.getString(cursor
							.getColumnIndex(TITLE));
					mission.setTitle(title);
					mission.setContent(cursor.getString(cursor
							.getColumnIndex(CONTENT)));
					mission.setStart(cursor.getLong(cursor
							.getColumnIndex(START)));
					mission.setEnd(cursor.getLong(cursor
							.getColumnIndex(END)));
					mission.setRemind(cursor.getLong(cursor
							.getColumnIndex(REMIND)));
					mission.setCreate(cursor.getLong(cursor
							.getColumnIndex(CREATE)));
					mission.setImportant(cursor.getInt(cursor
							.getColumnIndex(IS_IMPORTANT)) == 1);
					mission.setFocus(cursor.getInt(cursor
							.getColumnIndex(IS_FOCUS)) == 1);
					mission.setCc(cursor.getInt(cursor.getColumnIndex(IS_CC)) == 1);
					mission.setLogUnread(cursor.getInt(cursor
							.getColumnIndex(IS_UNREAD)) == 1);
					mission.setStatus(cursor.getInt(cursor
							.getColumnIndex(STATUS)));
					mission.setProgress(cursor.getDouble(cursor
							.getColumnIndex(PROGRESS)));
					mission.setCreator(cursor.getString(cursor
							.getColumnIndex(CREATOR)));
					mission.setLogVision(cursor.getLong(cursor
							.getColumnIndex(LOG_VERSION)));
					mission.setMate(CAMApp.getInstance()
							.getMissionMemberDbHelper(CAMApp.getInstance().getTenant())
							.getMateMembers(mission.getId()));
					mission.setCc(CAMApp.getInstance()
							.getMissionMemberDbHelper(CAMApp.getInstance().getTenant())
							.getCCMembers(mission.getId()));
					mission.setFinish(cursor.getLong(cursor
							.getColumnIndex(FINISH)));
					mission.setMemo(cursor.getString(cursor
							.getColumnIndex(MEMO)));
					mission.setRead(cursor.getInt(cursor
							.getColumnIndex(IS_READ)) == 1);
					mission.setFile(CAMApp.getInstance()
							.getMissionFileDbHelper(CAMApp.getInstance().getTenant())
							.getFilesByRecordId(mission.getId()));
					mission.setPic(CAMApp.getInstance()
							.getMissionPicDbHelper(CAMApp.getInstance().getTenant())
							.getPicsByRecordId(mission.getId()));
					// Unlike the paged list methods, no recent log entries are attached to these
					// missions before they are wrapped.
					Todobean bean = new Todobean();
					bean.setFunction(12);
					bean.setTitle("您有未完成的" + title+"任务");
					bean.setObject(mission);
					mlist.add(bean);
					msgCount++;
				}
			}
			cursor.close();

			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	
		return mlist;
	}
	
	/**
	 * All rows with one status, newest created first, carbon-copied ones included, with no related
	 * data loaded, like seleMission.
	 */
	public synchronized ArrayList<Mission> selectMissions(int status) {
		ArrayList<Mission> mlist = new ArrayList<Mission>();
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = db.query(MISSIONINFO_TB, allColumns,
					STATUS + " =?", new String[] { String.valueOf(status) },
					null, null, CREATE + " DESC");
			while (cursor.moveToNext()) {
				Mission mission = new Mission();
				mission.setId(cursor.getString(cursor
						.getColumnIndex(MISSION_ID)));
				mission.setTitle(cursor.getString(cursor
						.getColumnIndex(TITLE)));
				mission.setContent(cursor.getString(cursor
						.getColumnIndex(CONTENT)));
				mission.setStart(cursor.getLong(cursor
						.getColumnIndex(START)));
				mission.setEnd(cursor.getLong(cursor
						.getColumnIndex(END)));
				mission.setRemind(cursor.getLong(cursor
						.getColumnIndex(REMIND)));
				mission.setCreate(cursor.getLong(cursor
						.getColumnIndex(CREATE)));
				mission.setImportant(cursor.getInt(cursor
						.getColumnIndex(IS_IMPORTANT)) == 1);
				mission.setFocus(cursor.getInt(cursor
						.getColumnIndex(IS_FOCUS)) == 1);
				mission.setCc(cursor.getInt(cursor.getColumnIndex(IS_CC)) == 1);
				mission.setLogUnread(cursor.getInt(cursor
						.getColumnIndex(IS_UNREAD)) == 1);
				mission.setStatus(cursor.getInt(cursor
						.getColumnIndex(STATUS)));
				mission.setProgress(cursor.getDouble(cursor
						.getColumnIndex(PROGRESS)));
				mission.setCreator(cursor.getString(cursor
						.getColumnIndex(CREATOR)));
				mission.setLogVision(cursor.getLong(cursor
						.getColumnIndex(LOG_VERSION)));
				mission.setFinish(cursor.getLong(cursor
						.getColumnIndex(FINISH)));
				mission.setMemo(cursor.getString(cursor.getColumnIndex(MEMO)));
				mission.setRead(cursor.getInt(cursor.getColumnIndex(IS_READ)) == 1);
				
				mlist.add(mission);
			}

			cursor.close();

			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	
		return mlist;
	}
	
	/**
	 * Counts status-1 rows with no cc or end-time filter, so it is usually larger than
	 * selectCountGoing. Stays -1 if the query fails.
	 */
	public synchronized int selectMissionGoingNum() {
		int number = -1;
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = db.query(MISSIONINFO_TB, new String[] { MISSION_ID },
					STATUS + " =?", new String[] { String.valueOf(1) },
					null, null, null);
			number = cursor.getCount();
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
		return number;
	}

	/**
	 * Returns the creator of one task, or the empty string when no row has that id or the query
	 * fails.
	 */
	public synchronized String selectMissionCreator(String missionId) {
		String creator = "";
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = db.query(MISSIONINFO_TB, new String[] { CREATOR },
					MISSION_ID + " =?", new String[] { missionId }, null, null,
					null);
			if (cursor.moveToFirst()) {
				creator = cursor.getString(cursor.getColumnIndex(CREATOR));
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
		return creator;
	}

	/**
	 * Returns the stored creation time of one task, 0 when the id is unknown or the query fails.
	 */
	public synchronized long selectMissionCreat(String missionId) {
		long create = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = db.query(MISSIONINFO_TB, new String[] { CREATE },
					MISSION_ID + " =?", new String[] { missionId }, null, null,
					null);
			if (cursor.moveToFirst()) {
				create = cursor.getLong(cursor.getColumnIndex(CREATE));
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
		return create;
	}
	/**
	 * Takes the completed task (status 0) with the oldest CREATE and returns its finish time, 0
	 * when there is none; it is ordered by creation, so this is not necessarily the earliest
	 * finish time.
	 */
	public synchronized long selectMissionFinish() {
		CAMLog.i("mission", "---selectMissionFinish---");
		long finish = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = db.query(MISSIONINFO_TB, new String[] { FINISH },
					STATUS + " =? ", new String[] { String.valueOf(0) }, null, null,
					CREATE+ " ASC");
			if (cursor.moveToFirst()) {
				finish = cursor.getLong(cursor.getColumnIndex(FINISH));
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
		CAMLog.i("mission", "finish="+MissionUtil.transferLongToDate(finish));
		return finish;
	}
	/**
	 * Five counts in a fixed order: in progress, done, cancelled, focused, carbon-copied. Each
	 * entry is -1 when its query failed. The method is not synchronized, so the five counts come
	 * from separate locked calls and another thread's write can fall between them.
	 */
	public int[] number() {
		int number[] = new int[5];
		number[0] = selectMissionGoingNum();// 未完成
		number[1] = selectMissionDoneNum();// 已完成
		number[2] = selectMissionCancelNum();// 已取消
		number[3] = selectMissionFocusNum();// 关注
		number[4] = selectMissionCCNum();// 抄送
		return number;
	}
	public int[] unreadMissionCount() {
		// Six unread counts indexed like classfyMissionCount: 0 in progress, 1 focused, 2 overdue,
		// 3 done, 4 cancelled, 5 carbon-copied. Index 0 uses hasUnreadMission(1), which does not
		// check the end time, so overdue unread tasks count at both index 0 and index 2.
		CAMLog.i("mission", "-----UnreadMissionCount------");
		int nunmber[] = new int[6];
		nunmber[0] = hasUnreadMission(1);// 未完成
		nunmber[1] = hasUnreadMissionFocus();// 关注
		nunmber[2] = hasUnreadMissionExceed();// 过期
		nunmber[3] = hasUnreadMission(0);// 已完成
		nunmber[4] = hasUnreadMission(2);// 已取消
		nunmber[5] = hasUnreadMissionCC();// 抄送
		return nunmber;
	}
	//for 分类计数
	public int[] classfyMissionCount() {
		// Same six slots as unreadMissionCount but counting all tasks, read or not; failed queries
		// give 0 here rather than -1.
		CAMLog.i("mission", "-----classfyMissionCount------");
		int nunmber[] = new int[6];
		nunmber[0] = selectCountStatus(1);// 未完成
		nunmber[1] = selectCountFocus();// 关注
		nunmber[2] = selectCountExceed();// 过期
		nunmber[3] = selectCountStatus(0);// 已完成
		nunmber[4] = selectCountStatus(2);// 已取消
		nunmber[5] = selectCountCc();// 抄送
		return nunmber;
	}

	// 已完成的数量
	public synchronized int selectMissionDoneNum() {
		// Counts status-0 rows including carbon-copied ones; -1 if the query fails.
		int number = -1;
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = db.query(MISSIONINFO_TB, new String[] { MISSION_ID },
					STATUS + " =?", new String[] { String.valueOf(0) },
					null, null, null);
			number = cursor.getCount();
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
		return number;
	}

	// Mission_done 分页查询
	public synchronized ListData<Mission> selectMissionDone(int page,
			String createor, int sortType) {
		// Pages through completed (status 0), non-carbon-copied tasks with the same 21-row page
		// scheme and sort codes as the in-progress list. A non-empty creator replaces the whole
		// query with one that ends in a creator placeholder.
		ListData<Mission> mlist = new ListData<Mission>();
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			String queryStr = "SELECT " + MISSION_ID + "," + TITLE + ","
					+ CONTENT + "," + START + "," + END + "," + FINISH + ","
					+ CREATE + "," + REMIND + "," + IS_FOCUS + ","
					+ IS_IMPORTANT + "," + IS_CC + "," + IS_UNREAD + ","
					+ STATUS + "," + PROGRESS + "," + CREATOR + ","
					+ LOG_VERSION + "," + MEMO + "," + IS_READ + " FROM "
					+ MISSIONINFO_TB + " WHERE " + STATUS + " = "
					+ 0 + " and " + IS_CC + " = "
					+ 0;
			if (!StringUtil.isEmpty(createor)) {
				queryStr = "SELECT " + MISSION_ID + "," + TITLE + ","
						+ CONTENT + "," + START + "," + END + "," + FINISH
						+ "," + CREATE + "," + REMIND + "," + IS_FOCUS + ","
						+ IS_IMPORTANT + "," + IS_CC + "," + IS_UNREAD + ","
						+ STATUS + "," + PROGRESS + "," + CREATOR + ","
						+ LOG_VERSION + "," + MEMO + "," + IS_READ + " FROM "
						+ MISSIONINFO_TB + " WHERE " + STATUS + " = "
						+ 0 + " and " + IS_CC + " = "
						+ 0 + " and " + CREATOR + " = ?";
			}
			// There is no default branch: an unlisted sort code leaves the query without ORDER BY
			// or LIMIT, and the loop below still keeps only 20 rows.
			switch (sortType) {
			case 0:
				queryStr += " ORDER BY " + CREATE + " DESC" + " LIMIT "
						+ page * 20 + ",";
				queryStr += String.valueOf(21);
				break;

			case 1:
				queryStr += " ORDER BY " + CREATE + " ASC" + " LIMIT " + page
						* 20 + ",";
				queryStr += String.valueOf(21);
				break;
			case 3:
				queryStr += " ORDER BY " + END + " ASC" + " LIMIT " + page
						* 20 + ",";
				queryStr += String.valueOf(21);
				break;
			case 4:
				queryStr += " ORDER BY " + END + " DESC" + " LIMIT " + page
						* 20 + ",";
				queryStr += String.valueOf(21);
				break;
			}

			Cursor cursor = db.rawQuery(queryStr,
					StringUtil.isEmpty(createor) ? null : new String[] { createor });
			if (cursor != null) {
				if (cursor.getCount() > 20) {// 达到数据分页的条数
																// 需要append
					mlist.setAppend(true);
				} else {
					mlist.setAppend(false);
				}
				int index = 0;// 序数 控制 序数 到 最大数  也就是 前20 记录
				while (cursor.moveToNext()) {
					if(index >= 20){
						break;
					}
					Mission mission = new Mission();
					mission.setId(cursor.getString((cursor
							.getColumnIndex(MISSION_ID))));
					mission.setTitle(cursor.getString((cursor
							.getColumnIndex(TITLE))));
					mission.setContent(cursor.getString((cursor
							.getColumnIndex(CONTENT))));
					mission.setStart(cursor.getLong((cursor
							.getColumnIndex(START))));
					mission.setEnd(cursor.getLong((cursor
							.getColumnIndex(END))));
					mission.setRemind(cursor.getLong((cursor
							.getColumnIndex(REMIND))));
					mission.setCreate(cursor.getLong((cursor
							.getColumnIndex(CREATE))));
					mission.setImportant(cursor.getInt(cursor
							.getColumnIndex(IS_IMPORTANT)) == 1);
					mission.setFocus(cursor.getInt(cursor
							.getColumnIndex(IS_FOCUS)) == 1);
					mission.setCc(cursor.getInt(cursor.getColumnIndex(IS_CC)) == 1);
					mission.setLogUnread(cursor.getInt(cursor
							.getColumnIndex(IS_UNREAD)) == 1);
					mission.setStatus(cursor.getInt(cursor
							.getColumnIndex(STATUS)));
					mission.setProgress(cursor.getDouble(cursor
							.getColumnIndex(PROGRESS)));
					mission.setCreator(cursor.getString(cursor
							.getColumnIndex(CREATOR)));
					mission.setLogVision(cursor.getLong(cursor
							.getColumnIndex(LOG_VERSION)));
					mission.setMate(CAMApp.getInstance()
							.getMissionMemberDbHelper(CAMApp.getInstance().getTenant())
							.getMateMembers(mission.getId()));
					mission.setCc(CAMApp.getInstance()
							.getMissionMemberDbHelper(CAMApp.getInstance().getTenant())
							.getCCMembers(mission.getId()));
					mission.setFinish(cursor.getLong(cursor
							.getColumnIndex(FINISH)));
					mission.setMemo(cursor.getString(cursor
							.getColumnIndex(MEMO)));
					mission.setRead(cursor.getInt(cursor
							.getColumnIndex(IS_READ)) == 1);
					mission.setFile(CAMApp.getInstance()
							.getMissionFileDbHelper(CAMApp.getInstance().getTenant())
							.getFilesByRecordId(mission.getId()));
					mission.setPic(CAMApp.getInstance()
							.getMissionPicDbHelper(CAMApp.getInstance().getTenant())
							.getPicsByRecordId(mission.getId()));
					MissionUtil.setLast2Log(
							mission,
							CAMApp.getInstance()
									.getMissionLogDbHelper(CAMApp.getInstance().getTenant())
									.getLast2Log(mission.getId()));
					// Besides the related data, done tasks get the estimate helper's getEstById
					// result for this id.
					mission.setEstDone(CAMApp.getInstance().getMissionEstDbHelper(CAMApp.getInstance().getTenant()).getEstById(mission.getId()));
					mlist.add(mission);
					index++;
				}

				cursor.close();
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, "selectMissionDone" + e.toString());
		} finally {
			db.endTransaction();
		}
		return mlist;

	}

	/**
	 * Distinct creators of completed, non-carbon-copied tasks, mapped to Staff the same way as
	 * selectCreatorGoing.
	 */
	public synchronized ArrayList<Staff> selectCreatorDone() {
		ArrayList<Staff> slist = new ArrayList<Staff>();
		HashMap<String, String> createorMap = new HashMap<String, String>();
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			String queryStr = "SELECT " + CREATOR + " FROM " + MISSIONINFO_TB
					+ " WHERE " + STATUS + " = " + 0 + " and "
					+ IS_CC + " = " + 0;
			Cursor cursor = db.rawQuery(queryStr, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String createor = cursor.getString(cursor
							.getColumnIndex(CREATOR));
					if (!StringUtil.isEmpty(createor)) {
						createorMap.put(createor, createor);
					}
				}
				Staff staff;
				for (Map.Entry<String, String> entry : createorMap.entrySet()) {
					String key = entry.getKey();
					if (!StringUtil.isEmpty(key)) {
						staff = CAMApp.getInstance()
								.getStaffMap(CAMApp.getInstance().getTenant(), false)
								.get(key);
						if (staff != null) {
							slist.add(staff);
						}
					}
				}
				cursor.close();
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
		return slist;
	}

	// 取消数量
	public synchronized int selectMissionCancelNum() {
		// Counts status-2 rows including carbon-copied ones; -1 if the query fails.
		int number = -1;
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = db.query(MISSIONINFO_TB, new String[] { MISSION_ID },
					STATUS + " =?",
					new String[] { String.valueOf(2) }, null,
					null, null);
			number = cursor.getCount();
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
		return number;
	}

	// Mission_cancel 分页查询
	public synchronized ListData<Mission> selectMissionCancel(int page,
			String createor, int sortType) {
		// Pages through cancelled (status 2), non-carbon-copied tasks, built like
		// selectMissionDone but without the estimate lookup.
		ListData<Mission> mlist = new ListData<Mission>();
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {

			String queryStr = "SELECT " + MISSION_ID + "," + TITLE + ","
					+ CONTENT + "," + START + "," + END + "," + FINISH + ","
					+ CREATE + "," + REMIND + "," + IS_FOCUS + ","
					+ IS_IMPORTANT + "," + IS_CC + "," + IS_UNREAD + ","
					+ STATUS + "," + PROGRESS + "," + CREATOR + ","
					+ LOG_VERSION + "," + MEMO + "," + IS_READ + " FROM "
					+ MISSIONINFO_TB + " WHERE " + STATUS + " = "
					+ 2 + " and " + IS_CC + " = "
					+ 0;
			if (!StringUtil.isEmpty(createor)) {
				queryStr = "SELECT " + MISSION_ID + "," + TITLE + ","
						+ CONTENT + "," + START + "," + END + "," + FINISH
						+ "," + CREATE + "," + REMIND + "," + IS_FOCUS + ","
						+ IS_IMPORTANT + "," + IS_CC + "," + IS_UNREAD + ","
						+ STATUS + "," + PROGRESS + "," + CREATOR + ","
						+ LOG_VERSION + "," + MEMO + "," + IS_READ + " FROM "
						+ MISSIONINFO_TB + " WHERE " + STATUS + " = "
						+ 2 + " and " + IS_CC + " = "
						+ 0 + " and " + CREATOR + " = ?";
			}
			switch (sortType) {
			case 0:
				queryStr += " ORDER BY " + CREATE + " DESC" + " LIMIT "
						+ page * 20 + ",";
				queryStr += String.valueOf(21);
				break;

			case 1:
				queryStr += " ORDER BY " + CREATE + " ASC" + " LIMIT " + page
						* 20 + ",";
				queryStr += String.valueOf(21);
				break;
			case 3:
				queryStr += " ORDER BY " + END + " ASC" + " LIMIT " + page
						* 20 + ",";
				queryStr += String.valueOf(21);
				break;
			case 4:
				queryStr += " ORDER BY " + END + " DESC" + " LIMIT " + page
						* 20 + ",";
				queryStr += String.valueOf(21);
				break;
			}
			Cursor cursor = db.rawQuery(queryStr,
					StringUtil.isEmpty(createor) ? null : new String[] { createor });
			if (cursor != null) {
				if (cursor.getCount() > 20) {// 达到数据分页的条数
																// 需要append
					mlist.setAppend(true);
				} else {
					mlist.setAppend(false);
				}
				int index = 0;// 序数 控制 序数 到 最大数  也就是 前20 记录
				while (cursor.moveToNext()) {
					if(index >= 20){
						break;
					}
					Mission mission = new Mission();
					mission.setId(cursor.getString((cursor
							.getColumnIndex(MISSION_ID))));
					mission.setTitle(cursor.getString((cursor
							.getColumnIndex(TITLE))));
					mission.setContent(cursor.getString((cursor
							.getColumnIndex(CONTENT))));
					mission.setStart(cursor.getLong((cursor
							.getColumnIndex(START))));
					mission.setEnd(cursor.getLong((cursor
							.getColumnIndex(END))));
					mission.setRemind(cursor.getLong((cursor
							.getColumnIndex(REMIND))));
					mission.setCreate(cursor.getLong((cursor
							.getColumnIndex(CREATE))));
					mission.setImportant(cursor.getInt(cursor
							.getColumnIndex(IS_IMPORTANT)) == 1);
					mission.setFocus(cursor.getInt(cursor
							.getColumnIndex(IS_FOCUS)) == 1);
					mission.setCc(cursor.getInt(cursor.getColumnIndex(IS_CC)) == 1);
					mission.setLogUnread(cursor.getInt(cursor
							.getColumnIndex(IS_UNREAD)) == 1);
					mission.setStatus(cursor.getInt(cursor
							.getColumnIndex(STATUS)));
					mission.setProgress(cursor.getDouble(cursor
							.getColumnIndex(PROGRESS)));
					mission.setCreator(cursor.getString(cursor
							.getColumnIndex(CREATOR)));
					mission.setLogVision(cursor.getLong(cursor
							.getColumnIndex(LOG_VERSION)));
					mission.setMate(CAMApp.getInstance()
							.getMissionMemberDbHelper(CAMApp.getInstance().getTenant())
							.getMateMembers(mission.getId()));
					mission.setCc(CAMApp.getInstance()
							.getMissionMemberDbHelper(CAMApp.getInstance().getTenant())
							.getCCMembers(mission.getId()));
					mission.setFinish(cursor.getLong(cursor
							.getColumnIndex(FINISH)));
					mission.setMemo(cursor.getString(cursor
							.getColumnIndex(MEMO)));
					mission.setRead(cursor.getInt(cursor
							.getColumnIndex(IS_READ)) == 1);
					mission.setFile(CAMApp.getInstance()
							.getMissionFileDbHelper(CAMApp.getInstance().getTenant())
							.getFilesByRecordId(mission.getId()));
					mission.setPic(CAMApp.getInstance()
							.getMissionPicDbHelper(CAMApp.getInstance().getTenant())
							.getPicsByRecordId(mission.getId()));
					MissionUtil.setLast2Log(
							mission,
							CAMApp.getInstance()
									.getMissionLogDbHelper(CAMApp.getInstance().getTenant())
									.getLast2Log(mission.getId()));
					mlist.add(mission);
					index++;
				}

				cursor.close();
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
		return mlist;
	}

	/**
	 * Distinct creators of cancelled, non-carbon-copied tasks as Staff, unknown creators skipped.
	 */
	public synchronized ArrayList<Staff> selectCreatorCancel() {
		ArrayList<Staff> slist = new ArrayList<Staff>();
		HashMap<String, String> createorMap = new HashMap<String, String>();
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			String queryStr = "SELECT " + CREATOR + " FROM " + MISSIONINFO_TB
					+ " WHERE " + STATUS + " = " + 2 + " and "
					+ IS_CC + " = " + 0;

			Cursor cursor = db.rawQuery(queryStr, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String createor = cursor.getString(cursor
							.getColumnIndex(CREATOR));
					if (!StringUtil.isEmpty(createor)) {
						createorMap.put(createor, createor);
					}
				}
				Staff staff;
				for (Map.Entry<String, String> entry : createorMap.entrySet()) {
					String key = entry.getKey();
					if (!StringUtil.isEmpty(key)) {
						staff = CAMApp.getInstance()
								.getStaffMap(CAMApp.getInstance().getTenant(), false)
								.get(key);
						if (staff != null) {
							slist.add(staff);
						}
					}
				}
				cursor.close();
			}

			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
		return slist;
	}

	// 抄送数量
	public synchronized int selectMissionCCNum() {
		// Counts rows with the cc flag set, whatever their status; -1 if the query fails.
		int number = -1;
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = db.query(MISSIONINFO_TB, new String[] { MISSION_ID },
					IS_CC + " =?", new String[] { String.valueOf(1) },
					null, null, null);
			number = cursor.getCount();
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
		return number;
	}

	// 分页查询 抄送
	public synchronized ListData<Mission> selectMissionCc(int page,
			String createor, int sortType) {
		// Pages through carbon-copied tasks of every status; the filter is the cc flag alone,
		// optionally narrowed by creator.
		ListData<Mission> mlist = new ListData<Mission>();

		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {

			String queryStr = "SELECT " + MISSION_ID + "," + TITLE + ","
					+ CONTENT + "," + START + "," + END + "," + FINISH + ","
					+ CREATE + "," + REMIND + "," + IS_FOCUS + ","
					+ IS_IMPORTANT + "," + IS_CC + "," + IS_UNREAD + ","
					+ STATUS + "," + PROGRESS + "," + CREATOR + ","
					+ LOG_VERSION + "," + MEMO + "," + IS_READ + " FROM "
					+ MISSIONINFO_TB + " WHERE " + IS_CC + " = "
					+ 1;
			if (!StringUtil.isEmpty(createor)) {
				queryStr = "SELECT " + MISSION_ID + "," + TITLE + ","
						+ CONTENT + "," + START + "," + END + "," + FINISH
						+ "," + CREATE + "," + REMIND + "," + IS_FOCUS + ","
						+ IS_IMPORTANT + "," + IS_CC + "," + IS_UNREAD + ","
						+ STATUS + "," + PROGRESS + "," + CREATOR + ","
						+ LOG_VERSION + "," + MEMO + "," + IS_READ + " FROM "
						+ MISSIONINFO_TB + " WHERE " + IS_CC + " = "
						+ 1 + " and " + CREATOR + " = ?";
			}
			switch (sortType) {
			case 0:
				queryStr += " ORDER BY " + CREATE + " DESC" + " LIMIT "
						+ page * 20 + ",";
				queryStr += String.valueOf(21);
				break;

			case 1:
				queryStr += " ORDER BY " + CREATE + " ASC" + " LIMIT " + page
						* 20 + ",";
				queryStr += String.valueOf(21);
				break;
			case 3:
				queryStr += " ORDER BY " + END + " ASC" + " LIMIT " + page
						* 20 + ",";
				queryStr += String.valueOf(21);
				break;
			case 4:
				queryStr += " ORDER BY " + END + " DESC" + " LIMIT " + page
						* 20 + ",";
				queryStr += String.valueOf(21);
				break;
			}

			Cursor cursor = db.rawQuery(queryStr,
					StringUtil.isEmpty(createor) ? null : new String[] { createor });
			if (cursor != null) {
				if (cursor.getCount() > 20) {// 达到数据分页的条数
																// 需要append
					mlist.setAppend(true);
				} else {
					mlist.setAppend(false);
				}
				int index = 0;// 序数 控制 序数 到 最大数  也就是 前20 记录
				while (cursor.moveToNext()) {
					if(index >= 20){
						break;
					}
					Mission mission = new Mission();
					mission.setId(cursor.getString((cursor
							.getColumnIndex(MISSION_ID))));
					mission.setTitle(cursor.getString((cursor
							.getColumnIndex(TITLE))));
					mission.setContent(cursor.getString((cursor
							.getColumnIndex(CONTENT))));
					mission.setStart(cursor.getLong((cursor
							.getColumnIndex(START))));
					mission.setEnd(cursor.getLong((cursor
							.getColumnIndex(END))));
					mission.setRemind(cursor.getLong((cursor
							.getColumnIndex(REMIND))));
					mission.setCreate(cursor.getLong((cursor
							.getColumnIndex(CREATE))));
					mission.setImportant(cursor.getInt(cursor
							.getColumnIndex(IS_IMPORTANT)) == 1);
					mission.setFocus(cursor.getInt(cursor
							.getColumnIndex(IS_FOCUS)) == 1);
					mission.setCc(cursor.getInt(cursor.getColumnIndex(IS_CC)) == 1);
					mission.setLogUnread(cursor.getInt(cursor
							.getColumnIndex(IS_UNREAD)) == 1);
					mission.setStatus(cursor.getInt(cursor
							.getColumnIndex(STATUS)));
					mission.setProgress(cursor.getDouble(cursor
							.getColumnIndex(PROGRESS)));
					mission.setCreator(cursor.getString(cursor
							.getColumnIndex(CREATOR)));
					mission.setLogVision(cursor.getLong(cursor
							.getColumnIndex(LOG_VERSION)));
					mission.setMate(CAMApp.getInstance()
							.getMissionMemberDbHelper(CAMApp.getInstance().getTenant())
							.getMateMembers(mission.getId()));
					mission.setCc(CAMApp.getInstance()
							.getMissionMemberDbHelper(CAMApp.getInstance().getTenant())
							.getCCMembers(mission.getId()));
					mission.setFinish(cursor.getLong(cursor
							.getColumnIndex(FINISH)));
					mission.setMemo(cursor.getString(cursor
							.getColumnIndex(MEMO)));
					mission.setRead(cursor.getInt(cursor
							.getColumnIndex(IS_READ)) == 1);
					mission.setFile(CAMApp.getInstance()
							.getMissionFileDbHelper(CAMApp.getInstance().getTenant())
							.getFilesByRecordId(mission.getId()));
					mission.setPic(CAMApp.getInstance()
							.getMissionPicDbHelper(CAMApp.getInstance().getTenant())
							.getPicsByRecordId(mission.getId()));
					MissionUtil.setLast2Log(
							mission,
							CAMApp.getInstance()
									.getMissionLogDbHelper(CAMApp.getInstance().getTenant())
									.getLast2Log(mission.getId()));
					mlist.add(mission);
					index++;
				}

				cursor.close();
			}

			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
		return mlist;
	}

	/**
	 * Distinct creators of carbon-copied tasks of any status as Staff.
	 */
	public synchronized ArrayList<Staff> selectCreatorCc() {
		ArrayList<Staff> slist = new ArrayList<Staff>();
		HashMap<String, String> createorMap = new HashMap<String, String>();
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			String queryStr = "SELECT " + CREATOR + " FROM " + MISSIONINFO_TB
					+ " WHERE " + IS_CC + " = " + 1;

			Cursor cursor = db.rawQuery(queryStr, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String createor = cursor.getString(cursor
							.getColumnIndex(CREATOR));
					if (!StringUtil.isEmpty(createor)) {
						createorMap.put(createor, createor);
					}
				}
				Staff staff;
				for (Map.Entry<String, String> entry : createorMap.entrySet()) {
					String key = entry.getKey();
					if (!StringUtil.isEmpty(key)) {
						staff = CAMApp.getInstance()
								.getStaffMap(CAMApp.getInstance().getTenant(), false)
								.get(key);
						if (staff != null) {
							slist.add(staff);
						}
					}
				}
				cursor.close();
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
		return slist;
	}

	// 关注任务数量
	public synchronized int selectMissionFocusNum() {
		// Same filter as selectCountFocus, but -1 instead of 0 when the query fails.
		int number = -1;
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = db.query(MISSIONINFO_TB, new String[] { MISSION_ID },
					IS_FOCUS + " =?", new String[] { String.valueOf(1) },
					null, null, null);
			number = cursor.getCount();
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
		return number;
	}

	// 指定状态下非抄送的未读任务数量
	public synchronized int hasUnreadMission(int status) {
		// A task is unread when IS_READ equals 0, bound as the string "0"; status and a cleared cc
		// flag narrow it further. The end time is not checked, so for status 1 overdue tasks are
		// included.
		int number = -1;
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = db.query(MISSIONINFO_TB, new String[] { IS_READ },
					IS_READ + " =?  and " + STATUS + " =? " + " and " + IS_CC
							+ " =? ", new String[] { String.valueOf(0),
							String.valueOf(status),
							String.valueOf(0) }, null, null, null);
			number = cursor.getCount();
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
		return number;
	}
	
	/**
	 * Unread tasks matching the in-progress filter exactly: status 1, not carbon-copied, end after
	 * the server time.
	 */
	public synchronized int hasUnreadMissionGoing() {
		int number = -1;
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = db.query(MISSIONINFO_TB, new String[] { IS_READ },
					IS_READ + " =?  and " + STATUS + " =? " + " and " + IS_CC
							+ " =? " + " and " + END +" >? ", new String[] { String.valueOf(0),
							String.valueOf(1),
							String.valueOf(0),String.valueOf(CAMApp.getInstance().getServerTimeLong())}, null, null, null);
			number = cursor.getCount();
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
		return number;
	}

	/**
	 * Unread focused tasks of any status, carbon-copied ones included.
	 */
	public synchronized int hasUnreadMissionFocus() {
		int number = -1;
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = db.query(MISSIONINFO_TB, new String[] { IS_READ },
					IS_READ + " =?  and " + IS_FOCUS + " =? ", new String[] {
							String.valueOf(0),
							String.valueOf(1) }, null, null, null);
			number = cursor.getCount();
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
		return number;
	}

	/**
	 * Unread carbon-copied tasks of any status.
	 */
	public synchronized int hasUnreadMissionCC() {
		int number = -1;
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = db.query(MISSIONINFO_TB, new String[] { IS_READ },
					IS_READ + " =?  and " + IS_CC + " =? ", new String[] {
							String.valueOf(0),
							String.valueOf(1)}, null, null, null);
			number = cursor.getCount();
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
		return number;
	}
	/**
	 * Unread overdue tasks: status 1, not carbon-copied, end strictly before the server time. This
	 * filter excludes carbon-copied rows, which selectCountExceed does not.
	 */
	public synchronized int hasUnreadMissionExceed() {
		int number = -1;
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = db.query(MISSIONINFO_TB, new String[] { MISSION_ID },
					IS_READ + " =?  and "  + STATUS + " =? " + " and " + IS_CC 
							+ " =? " + " and " + END + " <? ", new String[] { String.valueOf(0),
							String.valueOf(1),
							String.valueOf(0),String.valueOf(CAMApp.getInstance().getServerTimeLong())}, null, null, null);
			if (cursor != null) {
				number = cursor.getCount();
				cursor.close();
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
		return number;
	}

	// 未读任务数量
	public synchronized int unreadMissionNumber() {
		// Counts every unread row regardless of status, cc or focus.
		SQLiteDatabase db = this.getWritableDatabase();
		int number = -1;
		try {
			// beginTransaction sits inside the try, so if it throws, endTransaction in finally has
			// no transaction to close; the inner catch discards that second exception so the
			// method still returns -1.
			db.beginTransaction();
			Cursor cursor = db.query(MISSIONINFO_TB, new String[] { IS_READ },
					IS_READ + " =? ",
					new String[] { String.valueOf(0) }, null,
					null, null);
			number = cursor.getCount();
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			try {
				db.endTransaction();
			} catch (Exception e) {
			}
		}
		return number;
	}

	// 分页查询 逾期任务
	public synchronized ListData<Mission> selectMissionExceed(int page) {
		// Pages overdue tasks (status 1, not carbon-copied, end before now) with a fixed
		// newest-created-first order and no creator filter. The server time is read once before
		// the transaction so the query uses a single instant.
		ListData<Mission> exceedlist = new ListData<Mission>();
		SQLiteDatabase db = this.getWritableDatabase();
		long serverTime = CAMApp.getInstance().getServerTimeLong();
		db.beginTransaction();
		try {
			String queryStr = "SELECT " + MISSION_ID + "," + TITLE + ","
					+ CONTENT + "," + START + "," + END + "," + FINISH + ","
					+ CREATE + "," + REMIND + "," + IS_FOCUS + ","
					+ IS_IMPORTANT + "," + IS_CC + "," + IS_UNREAD + ","
					+ STATUS + "," + PROGRESS + "," + CREATOR + ","
					+ LOG_VERSION + "," + MEMO + "," + IS_READ + " FROM "
					+ MISSIONINFO_TB + " WHERE " + STATUS + " = "
					+ 1 + " and " + IS_CC + " = "
					+ 0 + " and " + END + " < " + serverTime;
			// Always adds the 21-row window, so the append flag works here for every call.
			queryStr += " ORDER BY " + CREATE + " DESC LIMIT " + page
					* 20 + "," + String.valueOf(21);
			Cursor cursor = db.rawQuery(queryStr, null);
			if (cursor != null) {
				if (cursor.getCount() > 20) {// 达到数据分页的条数
																// 需要append
					exceedlist.setAppend(true);
				} else {
					exceedlist.setAppend(false);
				}
				
				int index = 0;// 序数 控制 序数 到 最大数  也就是 前20 记录
				while (cursor.moveToNext()) {
					if(index >= 20){
						break;
					}
					Mission mission = new Mission();
					mission.setId(cursor.getString((cursor
							.getColumnIndex(MISSION_ID))));
					mission.setTitle(cursor.getString((cursor
							.getColumnIndex(TITLE))));
					mission.setContent(cursor.getString((cursor
							.getColumnIndex(CONTENT))));
					mission.setStart(cursor.getLong((cursor
							.getColumnIndex(START))));
					mission.setEnd(cursor.getLong((cursor
							.getColumnIndex(END))));
					mission.setRemind(cursor.getLong((cursor
							.getColumnIndex(REMIND))));
					mission.setCreate(cursor.getLong((cursor
							.getColumnIndex(CREATE))));
					mission.setImportant(cursor.getInt(cursor
							.getColumnIndex(IS_IMPORTANT)) == 1);
					mission.setFocus(cursor.getInt(cursor
							.getColumnIndex(IS_FOCUS)) == 1);
					mission.setCc(cursor.getInt(cursor.getColumnIndex(IS_CC)) == 1);
					mission.setLogUnread(cursor.getInt(cursor
							.getColumnIndex(IS_UNREAD)) == 1);
					mission.setStatus(cursor.getInt(cursor
							.getColumnIndex(STATUS)));
					mission.setProgress(cursor.getDouble(cursor
							.getColumnIndex(PROGRESS)));
					mission.setCreator(cursor.getString(cursor
							.getColumnIndex(CREATOR)));
					mission.setLogVision(cursor.getLong(cursor
							.getColumnIndex(LOG_VERSION)));
					mission.setMate(CAMApp.getInstance()
							.getMissionMemberDbHelper(CAMApp.getInstance().getTenant())
							.getMateMembers(mission.getId()));
					mission.setCc(CAMApp.getInstance()
							.getMissionMemberDbHelper(CAMApp.getInstance().getTenant())
							.getCCMembers(mission.getId()));
					mission.setFinish(cursor.getLong(cursor
							.getColumnIndex(FINISH)));
					mission.setMemo(cursor.getString(cursor
							.getColumnIndex(MEMO)));
					mission.setRead(cursor.getInt(cursor
							.getColumnIndex(IS_READ)) == 1);
					mission.setPic(CAMApp.getInstance()
							.getMissionPicDbHelper(CAMApp.getInstance().getTenant())
							.getPicsByRecordId(mission.getId()));
					mission.setFile(CAMApp.getInstance()
							.getMissionFileDbHelper(CAMApp.getInstance().getTenant())
							.getFilesByRecordId(mission.getId()));
					MissionUtil.setLast2Log(
							mission,
							CAMApp.getInstance()
									.getMissionLogDbHelper(CAMApp.getInstance().getTenant())
									.getLast2Log(mission.getId()));
					 mission.setEstDone(CAMApp.getInstance().getMissionEstDbHelper(CAMApp.getInstance().getTenant()).getEstById(mission.getId()));
					exceedlist.add(mission);
					index++;
				}
				cursor.close();
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
		return exceedlist;
	}

	// 任务评论版本
	public synchronized long getMissionLogVersion(String missionId) {
		// Returns the stored log version for one task, 0 when the id is unknown. The loop keeps
		// the last row read, and with a primary key there is at most one.
		long version = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = db.query(MISSIONINFO_TB,
					new String[] { LOG_VERSION }, MISSION_ID + " =?",
					new String[] { missionId }, null, null, null);
			while (cursor.moveToNext()) {
				version = cursor.getLong(cursor.getColumnIndex(LOG_VERSION));
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
		return version;
	}

	// Missionf_focus 分页查询
	public synchronized ListData<Mission> selectMissionFocus(int page,
			String createor, int sortType) {
		// Pages through focused tasks of any status, carbon-copied ones included, optionally
		// narrowed by creator, with the usual 21-row page scheme and sort codes.
		ListData<Mission> mlist = new ListData<Mission>();

		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {

			String queryStr = "SELECT " + MISSION_ID + "," + TITLE + ","
					+ CONTENT + "," + START + "," + END + "," + FINISH + ","
					+ CREATE + "," + REMIND + "," + IS_FOCUS + ","
					+ IS_IMPORTANT + "," + IS_CC + "," + IS_UNREAD + ","
					+ STATUS + "," + PROGRESS + "," + CREATOR + ","
					+ LOG_VERSION + "," + MEMO + "," + IS_READ + " FROM "
					+ MISSIONINFO_TB + " WHERE " + IS_FOCUS + " = "
					+ 1;
			if (!StringUtil.isEmpty(createor)) {
				queryStr = "SELECT " + MISSION_ID + "," + TITLE + ","
						+ CONTENT + "," + START + "," + END + "," + FINISH
						+ "," + CREATE + "," + REMIND + "," + IS_FOCUS + ","
						+ IS_IMPORTANT + "," + IS_CC + "," + IS_UNREAD + ","
						+ STATUS + "," + PROGRESS + "," + CREATOR + ","
						+ LOG_VERSION + "," + MEMO + "," + IS_READ + " FROM "
						+ MISSIONINFO_TB + " WHERE " + IS_FOCUS + " = "
						+ 1 + " and " + CREATOR + " = ?";
			}
			switch (sortType) {
			case 0:
				queryStr += " ORDER BY " + CREATE + " DESC" + " LIMIT "
						+ page * 20 + ",";
				queryStr += String.valueOf(21);
				break;

			case 1:
				queryStr += " ORDER BY " + CREATE + " ASC" + " LIMIT " + page
						* 20 + ",";
				queryStr += String.valueOf(21);
				break;
			case 3:
				queryStr += " ORDER BY " + END + " ASC" + " LIMIT " + page
						* 20 + ",";
				queryStr += String.valueOf(21);
				break;
			case 4:
				queryStr += " ORDER BY " + END + " DESC" + " LIMIT " + page
						* 20 + ",";
				queryStr += String.valueOf(21);
				break;
			}

			Cursor cursor = db.rawQuery(queryStr,
					StringUtil.isEmpty(createor) ? null : new String[] { createor });
			if (cursor != null) {
				if (cursor.getCount() > 20) {// 达到数据分页的条数
																// 需要append
					mlist.setAppend(true);
				} else {
					mlist.setAppend(false);
				}
				int index = 0;// 序数 控制 序数 到 最大数  也就是 前20 记录
				while (cursor.moveToNext()) {
					if(index >= 20){
						break;
					}
					Mission mission = new Mission();
					mission.setId(cursor.getString((cursor
							.getColumnIndex(MISSION_ID))));
					mission.setTitle(cursor.getString((cursor
							.getColumnIndex(TITLE))));
					mission.setContent(cursor.getString((cursor
							.getColumnIndex(CONTENT))));
					mission.setStart(cursor.getLong((cursor
							.getColumnIndex(START))));
					mission.setEnd(cursor.getLong((cursor
							.getColumnIndex(END))));
					mission.setRemind(cursor.getLong((cursor
							.getColumnIndex(REMIND))));
					mission.setCreate(cursor.getLong((cursor
							.getColumnIndex(CREATE))));
					mission.setImportant(cursor.getInt(cursor
							.getColumnIndex(IS_IMPORTANT)) == 1);
					mission.setFocus(cursor.getInt(cursor
							.getColumnIndex(IS_FOCUS)) == 1);
					mission.setCc(cursor.getInt(cursor.getColumnIndex(IS_CC)) == 1);
					mission.setLogUnread(cursor.getInt(cursor
							.getColumnIndex(IS_UNREAD)) == 1);
					mission.setStatus(cursor.getInt(cursor
							.getColumnIndex(STATUS)));
					mission.setProgress(cursor.getDouble(cursor
							.getColumnIndex(PROGRESS)));
					mission.setCreator(cursor.getString(cursor
							.getColumnIndex(CREATOR)));
					mission.setLogVision(cursor.getLong(cursor
							.getColumnIndex(LOG_VERSION)));
					mission.setMate(CAMApp.getInstance()
							.getMissionMemberDbHelper(CAMApp.getInstance().getTenant())
							.getMateMembers(mission.getId()));
					mission.setCc(CAMApp.getInstance()
							.getMissionMemberDbHelper(CAMApp.getInstance().getTenant())
							.getCCMembers(mission.getId()));
					mission.setFinish(cursor.getLong(cursor
							.getColumnIndex(FINISH)));
					mission.setMemo(cursor.getString(cursor
							.getColumnIndex(MEMO)));
					mission.setRead(cursor.getInt(cursor
							.getColumnIndex(IS_READ)) == 1);
					mission.setFile(CAMApp.getInstance()
							.getMissionFileDbHelper(CAMApp.getInstance().getTenant())
							.getFilesByRecordId(mission.getId()));
					mission.setPic(CAMApp.getInstance()
							.getMissionPicDbHelper(CAMApp.getInstance().getTenant())
							.getPicsByRecordId(mission.getId()));
					MissionUtil.setLast2Log(
							mission,
							CAMApp.getInstance()
									.getMissionLogDbHelper(CAMApp.getInstance().getTenant())
									.getLast2Log(mission.getId()));
					mlist.add(mission);
					index++;
				}

				cursor.close();
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
		return mlist;
	}

	/**
	 * Distinct creators of focused tasks as Staff, unknown creators skipped.
	 */
	public synchronized ArrayList<Staff> selectCreatorFocus() {
		ArrayList<Staff> slist = new ArrayList<Staff>();
		HashMap<String, String> createorMap = new HashMap<String, String>();
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			String queryStr = "SELECT " + CREATOR + " FROM " + MISSIONINFO_TB
					+ " WHERE " + IS_FOCUS + " = " + 1;
			Cursor cursor = db.rawQuery(queryStr, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String createor = cursor.getString(cursor
							.getColumnIndex(CREATOR));
					if (!StringUtil.isEmpty(createor)) {
						createorMap.put(createor, createor);
					}
				}
				Staff staff;
				for (Map.Entry<String, String> entry : createorMap.entrySet()) {
					String key = entry.getKey();
					if (!StringUtil.isEmpty(key)) {
						staff = CAMApp.getInstance()
								.getStaffMap(CAMApp.getInstance().getTenant(), false)
								.get(key);
						if (staff != null) {
							slist.add(staff);
						}
					}
				}
				cursor.close();
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
		return slist;
	}

	/**
	 * Overdue page with creator filter and sort code, built like the in-progress page but with the
	 * end time before the captured server time; overdue tasks also get the estimate lookup.
	 */
	public synchronized ListData<Mission> selectMissionExceed(int page,
			String createor, int sortType) {
		ListData<Mission> exceedlist = new ListData<Mission>();
		SQLiteDatabase db = this.getWritableDatabase();
		long serverTime = CAMApp.getInstance().getServerTimeLong();
		db.beginTransaction();
		try {

			String queryStr = "SELECT " + MISSION_ID + "," + TITLE + ","
					+ CONTENT + "," + START + "," + END + "," + FINISH + ","
					+ CREATE + "," + REMIND + "," + IS_FOCUS + ","
					+ IS_IMPORTANT + "," + IS_CC + "," + IS_UNREAD + ","
					+ STATUS + "," + PROGRESS + "," + CREATOR + ","
					+ LOG_VERSION + "," + MEMO + "," + IS_READ + " FROM "
					+ MISSIONINFO_TB + " WHERE " + STATUS + " = "
					+ 1 + " and " + IS_CC + " = "
					+ 0 + " and " + END + " < " + serverTime;
			if (!StringUtil.isEmpty(createor)) {
				// Appended before the ORDER BY and LIMIT text is added below, so the creator
				// condition stays inside the WHERE clause.
				queryStr += " and " + CREATOR + " = ?";
			}
			CAMLog.i(TAG, "exceed queryStr=" + queryStr);
			switch (sortType) {
			case 0:
				queryStr += " ORDER BY " + CREATE + " DESC" + " LIMIT "
						+ page * 20 + ",";
				queryStr += String.valueOf(21);
				break;

			case 1:
				queryStr += " ORDER BY " + CREATE + " ASC" + " LIMIT " + page
						* 20 + ",";
				queryStr += String.valueOf(21);
				break;
			case 3:
				queryStr += " ORDER BY " + END + " ASC" + " LIMIT " + page
						* 20 + ",";
				queryStr += String.valueOf(21);
				break;
			case 4:
				queryStr += " ORDER BY " + END + " DESC" + " LIMIT " + page
						* 20 + ",";
				queryStr += String.valueOf(21);
				break;
			}
			Cursor cursor = db.rawQuery(queryStr,
					StringUtil.isEmpty(createor) ? null : new String[] { createor });
			if (cursor != null) {
				if (cursor.getCount() > 20) {// 达到数据分页的条数
																// 需要append
					exceedlist.setAppend(true);
				} else {
					exceedlist.setAppend(false);
				}
				int index = 0;// 序数 控制 序数 到 最大数  也就是 前20 记录
				while (cursor.moveToNext()) {
					if(index >= 20){
						break;
					}
					Mission mission = new Mission();
					mission.setId(cursor.getString((cursor
							.getColumnIndex(MISSION_ID))));
					mission.setTitle(cursor.getString((cursor
							.getColumnIndex(TITLE))));
					mission.setContent(cursor.getString((cursor
							.getColumnIndex(CONTENT))));
					mission.setStart(cursor.getLong((cursor
							.getColumnIndex(START))));
					mission.setEnd(cursor.getLong((cursor
							.getColumnIndex(END))));
					mission.setRemind(cursor.getLong((cursor
							.getColumnIndex(REMIND))));
					mission.setCreate(cursor.getLong((cursor
							.getColumnIndex(CREATE))));
					mission.setImportant(cursor.getInt(cursor
							.getColumnIndex(IS_IMPORTANT)) == 1);
					mission.setFocus(cursor.getInt(cursor
							.getColumnIndex(IS_FOCUS)) == 1);
					mission.setCc(cursor.getInt(cursor.getColumnIndex(IS_CC)) == 1);
					mission.setLogUnread(cursor.getInt(cursor
							.getColumnIndex(IS_UNREAD)) == 1);
					mission.setStatus(cursor.getInt(cursor
							.getColumnIndex(STATUS)));
					mission.setProgress(cursor.getDouble(cursor
							.getColumnIndex(PROGRESS)));
					mission.setCreator(cursor.getString(cursor
							.getColumnIndex(CREATOR)));
					mission.setLogVision(cursor.getLong(cursor
							.getColumnIndex(LOG_VERSION)));
					mission.setMate(CAMApp.getInstance()
							.getMissionMemberDbHelper(CAMApp.getInstance().getTenant())
							.getMateMembers(mission.getId()));
					mission.setCc(CAMApp.getInstance()
							.getMissionMemberDbHelper(CAMApp.getInstance().getTenant())
							.getCCMembers(mission.getId()));
					mission.setFinish(cursor.getLong(cursor
							.getColumnIndex(FINISH)));
					mission.setMemo(cursor.getString(cursor
							.getColumnIndex(MEMO)));
					mission.setRead(cursor.getInt(cursor
							.getColumnIndex(IS_READ)) == 1);
					mission.setPic(CAMApp.getInstance()
							.getMissionPicDbHelper(CAMApp.getInstance().getTenant())
							.getPicsByRecordId(mission.getId()));
					mission.setFile(CAMApp.getInstance()
							.getMissionFileDbHelper(CAMApp.getInstance().getTenant())
							.getFilesByRecordId(mission.getId()));
					MissionUtil.setLast2Log(
							mission,
							CAMApp.getInstance()
									.getMissionLogDbHelper(CAMApp.getInstance().getTenant())
									.getLast2Log(mission.getId()));
					 mission.setEstDone(CAMApp.getInstance().getMissionEstDbHelper(CAMApp.getInstance().getTenant()).getEstById(mission.getId()));
					exceedlist.add(mission);
					index++;
				}
				cursor.close();
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
		return exceedlist;
	}

	/**
	 * Distinct creators of overdue, non-carbon-copied tasks as Staff; the server time is read once
	 * before the query.
	 */
	public synchronized ArrayList<Staff> selectCreatorExceed() {
		ArrayList<Staff> slist = new ArrayList<Staff>();
		HashMap<String, String> createorMap = new HashMap<String, String>();
		long serverTime = CAMApp.getInstance().getServerTimeLong();
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			String queryStr = "SELECT " + CREATOR + " FROM " + MISSIONINFO_TB
					+ " WHERE " + STATUS + " = " + 1
					+ " and " + IS_CC + " = " + 0 + " and "
					+ END + " < " + serverTime;

			CAMLog.i(TAG, "exceedc queryStr=" + queryStr);
			Cursor cursor = db.rawQuery(queryStr, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String createor = cursor.getString(cursor
							.getColumnIndex(CREATOR));
					if (!StringUtil.isEmpty(createor)) {
						createorMap.put(createor, createor);
					}
				}
				Staff staff;
				for (Map.Entry<String, String> entry : createorMap.entrySet()) {
					String key = entry.getKey();
					if (!StringUtil.isEmpty(key)) {
						staff = CAMApp.getInstance()
								.getStaffMap(CAMApp.getInstance().getTenant(), false)
								.get(key);
						if (staff != null) {
							slist.add(staff);
						}
					}
				}
				cursor.close();
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
		return slist;
	}

	/**
	 * Marks every focused task as read, whatever its status or cc flag; it has the same scope as
	 * hasUnreadMissionFocus.
	 */
	public synchronized void updateReadFocus() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(IS_READ, 1);
			db.update(MISSIONINFO_TB, values, IS_FOCUS + " =?",
					new String[] { String.valueOf(1) });
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}
	// 标记全部已读
	public synchronized void updateReadExceed() {
		// Uses the same filter as hasUnreadMissionExceed, so right after this call that count is 0
		// for the instant used; tasks that pass their end time afterwards are not marked.
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(IS_READ, 1);
			db.update(MISSIONINFO_TB, values, STATUS + " =? and " + IS_CC
					+ " =? and " + END + " <? ", new String[] {
							String.valueOf(1),
							String.valueOf(0),String.valueOf(CAMApp.getInstance().getServerTimeLong()) });

			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Marks every carbon-copied task as read, matching the scope of hasUnreadMissionCC.
	 */
	public synchronized void updateReadCc() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(IS_READ, 1);
			db.update(MISSIONINFO_TB, values, IS_CC + " =?",
					new String[] { String.valueOf(1) });
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Marks all tasks with this status as read, carbon-copied ones included, which is wider than
	 * hasUnreadMission's non-cc scope.
	 */
	public synchronized void updateRead(int status) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(IS_READ, 1);
			db.update(MISSIONINFO_TB, values, STATUS + " =?",
					new String[] { String.valueOf(status) });
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Changes only the status; the finish time keeps its old value. An unknown id updates no rows
	 * and reports nothing.
	 */
	public synchronized void updateStatus(String missionId, int status) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(STATUS, status);
			db.update(MISSIONINFO_TB, values, MISSION_ID + " =?",
					new String[] { missionId });
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Writes status and finish time together in one update, so readers never see one changed
	 * without the other.
	 */
	public synchronized void updateStatus(String missionId, int status, long finish) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(STATUS, status);
			values.put(FINISH, finish);
			db.update(MISSIONINFO_TB, values, MISSION_ID + " =? " , new String[] {
					missionId });

			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Progress is written as an int here but read back with getDouble, so a value of 40 reads as
	 * 40.0.
	 */
	public synchronized void updateProgress(String missionId, int progress) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(PROGRESS, progress);
			db.update(MISSIONINFO_TB, values, MISSION_ID + " =?",
					new String[] { missionId });
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Stores the flag as 1 or 0 to match the == 1 reads.
	 */
	public synchronized void updateIsImportant(String missionId,
			boolean isImportant) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(IS_IMPORTANT, isImportant ? 1 : 0);
			db.update(MISSIONINFO_TB, values, MISSION_ID + " =?",
					new String[] { missionId });
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Stores the flag as 1 or 0; the focus counts and focus lists filter on IS_FOCUS = 1.
	 */
	public synchronized void updateIsFocus(String missionId, boolean isFocus) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(IS_FOCUS, isFocus ? 1 : 0);
			db.update(MISSIONINFO_TB, values, MISSION_ID + " =?",
					new String[] { missionId });
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Overwrites the start time of the one task with this id.
	 */
	public synchronized void updateStartTime(String missionId, long startTime) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(START, startTime);
			db.update(MISSIONINFO_TB, values, MISSION_ID + " =?",
					new String[] { missionId });
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The end time drives the in-progress and overdue filters, so changing it can move a task
	 * between those lists and counts.
	 */
	public synchronized void updateEndTime(String missionId, long endTime) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(END, endTime);
			db.update(MISSIONINFO_TB, values, MISSION_ID + " =?",
					new String[] { missionId });
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Overwrites the reminder time of the one task with this id.
	 */
	public synchronized void updateRemind(String missionId, long remind) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(REMIND, remind);
			db.update(MISSIONINFO_TB, values, MISSION_ID + " =?",
					new String[] { missionId });
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * One method for two columns: check true writes the text to TITLE, false writes it to CONTENT.
	 */
	public synchronized void updateTC(String missionId, boolean check,
			String content) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			if (check) {
				values.put(TITLE, content);
			} else {
				values.put(CONTENT, content);
			}
			db.update(MISSIONINFO_TB, values, MISSION_ID + " =?",
					new String[] { missionId });
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}

	// 任务评论版本
	public synchronized void updateLogVersion(String missionId, long version) {
		// Counterpart of getMissionLogVersion: stores the version for one task, and an unknown id
		// updates nothing.
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(LOG_VERSION, version);
			db.update(MISSIONINFO_TB, values, MISSION_ID + " =?",
					new String[] { missionId });
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Marks each listed task as read in one transaction; null entries are skipped, and a failure
	 * leaves the whole batch uncommitted.
	 */
	public synchronized void updateRead(ArrayList<Mission> missions) {
		if (missions == null) {
			return;
		}
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			for (Mission item : missions) {
				if (item != null) {
					ContentValues values = new ContentValues();
					values.put(IS_READ, String.valueOf(1));
					db.update(MISSIONINFO_TB, values, MISSION_ID + " =?",
							new String[] { item.getId() });
				}
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}
	// 将单个任务标记为已读
	public synchronized void updateRead(Mission missions) {
		// Single-task version of the batch above: a null mission returns before the database is
		// opened.
		if (missions == null) {
			return;
		}
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
				if (missions != null) {
					ContentValues values = new ContentValues();
					values.put(IS_READ, String.valueOf(1));
					db.update(MISSIONINFO_TB, values, MISSION_ID + " =?",
							new String[] { missions.getId() });
				}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Removes only this table's row for the id; it makes no calls to the member, file, picture or
	 * log helpers.
	 */
	public synchronized void deleteMission(String missionId) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(MISSIONINFO_TB, MISSION_ID + " =?",
					new String[] { missionId });
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Deletes each listed id within one transaction, so a failure part way through commits none of
	 * the deletions; a null list returns before opening the database.
	 */
	public synchronized void deleteMissions(ArrayList<String> idlist) {
		if (idlist == null) {
			return;
		}
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			for (String id : idlist) {
				db.delete(MISSIONINFO_TB, MISSION_ID + " =?",
						new String[] { id });
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}

}
