/*
 * Keeps a local SQLite table of meeting members, one row per meeting id and staff id, with type,
 * reply type, memo and check time stored as TEXT. Every public method is synchronized on the
 * helper and wraps its work in a transaction. Errors are caught as Throwable and logged, so
 * callers receive an empty result or an unchanged table rather than an exception.
 * replaceMeetMemeber inserts or updates rows from a server list. The query methods read these rows
 * back, either for one meeting or as sets of meeting ids filtered by the current user's id from
 * CAMApp and a reply or member type.
 */
package com.cyvonia.cam.android.meeting.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.cam.android.meeting.bean.MeetMember;
import com.cyvonia.cam.android.meeting.consts.MeetConsts;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.ArrayList;
import java.util.HashSet;

public class MeetMemberDbHelper extends SQLiteOpenHelper {
	public static final String TAG = "respone meetmember";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on existing files, and onUpgrade
	 * handles only a start from version 1.
	 */
	private static final int DBVERSION = 2;

	/**
	 * The file name is the prefix followed by this suffix. For example, prefix "u42_" gives
	 * "u42_meetmember.db", so each prefix gets its own separate database.
	 */
	public static final String DB_SUFFIX = "meetmember.db";
	public static final String MEETING_MEMBER_TB = "meetmember";
	public static final String MEETINGID = "meetingid";
	public static final String STAFF = "staff";
	public static final String TYPE = "type";
	public static final String REPLYTYPE = "replytype";
	public static final String MEMO = "memo";
	public static final String CHECK_TIME = "checktime";

	/**
	 * Every query returns these six columns, in the same order as the CREATE statement.
	 */
	private final String[] allColumns = { MEETINGID, STAFF, TYPE, REPLYTYPE,
			MEMO, CHECK_TIME };

	public MeetMemberDbHelper(Context context, String dbPrefix) {
		this(context, null, dbPrefix);
	}

	public MeetMemberDbHelper(Context context, SQLiteDatabase.CursorFactory factory,
			String dbPrefix) {
		super(context, dbPrefix + DB_SUFFIX, factory, DBVERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Integer fields go into TEXT columns and are read back with getInt or getLong, which
		// convert the stored text.
		db.execSQL("CREATE table IF NOT EXISTS " + MEETING_MEMBER_TB + " ("
				+ MEETINGID + " TEXT, " + STAFF + " TEXT, " + TYPE + " TEXT, "
				+ REPLYTYPE + " TEXT, " + MEMO + " TEXT, " + CHECK_TIME
				+ " TEXT" + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any upgrade that does not start from version 1 changes nothing.
		if (oldVersion == 1) {
			CAMLog.e(TAG, "----onUpgrade----");
			updateTableFrom1To2(db);
		}
	}

	// 从数据库1升级到数据库2
	private synchronized void updateTableFrom1To2(SQLiteDatabase db) {
		CAMLog.e(TAG, "----updateTableFrom1To2----");
		db.beginTransaction();
		try {
			// Renaming the table first keeps the version-1 rows while the table is recreated with
			// the added checktime column.
			db.execSQL("alter table " + MEETING_MEMBER_TB
					+ " rename to temp_meetmember");
			db.execSQL("CREATE table IF NOT EXISTS " + MEETING_MEMBER_TB + " ("
					+ MEETINGID + " TEXT, " + STAFF + " TEXT, " + TYPE
					+ " TEXT, " + REPLYTYPE + " TEXT, " + MEMO + " TEXT, "
					+ CHECK_TIME + " TEXT" + ")");
			// "select *,''" adds an empty string as checktime. This needs the old table to have
			// exactly the other five columns in this order.
			db.execSQL("insert into " + MEETING_MEMBER_TB
					+ " select *,'' from temp_meetmember");
			db.execSQL("drop table temp_meetmember");
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			// The error is only logged. Because setTransactionSuccessful was not reached, the
			// migration steps in this transaction are not committed.
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns every row for the meeting, including checktime. The list is empty when there are no
	 * rows or on any error.
	 */
	public synchronized ArrayList<MeetMember> getMeetMembers(String meetingid) {
		ArrayList<MeetMember> members = new ArrayList<MeetMember>();
		Cursor c = null;
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		try {
			c = db.query(MEETING_MEMBER_TB, allColumns, MEETINGID + " =?",
					new String[] { meetingid }, null, null, null);
			if (c == null) {
				CAMLog.e(TAG, "getMeetMembers c==null");
			}
			while (c.moveToNext()) {
				MeetMember member = new MeetMember();
				member.setMeetid(c.getString(c.getColumnIndex(MEETINGID)));
				member.setStaff(c.getString(c.getColumnIndex(STAFF)));
				member.setType(c.getInt(c.getColumnIndex(TYPE)));
				member.setReplytype(c.getInt(c.getColumnIndex(REPLYTYPE)));
				member.setMemo(c.getString(c.getColumnIndex(MEMO)));
				// Rows migrated from version 1 hold '' here, which SQLite converts to 0 when read
				// as a long.
				member.setCheckTime(c.getLong(c.getColumnIndex(CHECK_TIME)));
				CAMLog.e(MeetConsts.TAG, "getMeetMembers +type="+member.getType()+"checktime="+member.getCheckTime());
				members.add(member);
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			if (null != c) {
				c.close();
			}
			db.endTransaction();
		}
		return members;
	}

	/**
	 * A fresh MeetMember is returned even when no row matches, so the caller cannot detect absence
	 * by checking for null. If several rows match, the last one read wins. Check time is not
	 * loaded here.
	 */
	public synchronized MeetMember getMeetMember(String meetingid, String staff) {
		Cursor c = null;
		SQLiteDatabase db = getReadableDatabase();
		MeetMember member = new MeetMember();
		db.beginTransaction();
		try {
			c = db.query(MEETING_MEMBER_TB, allColumns, MEETINGID
					+ " =? and " + STAFF + " =?",
					new String[] { meetingid, staff }, null, null, null);
			while (c.moveToNext()) {
				member.setMeetid(c.getString(c.getColumnIndex(MEETINGID)));
				member.setStaff(c.getString(c.getColumnIndex(STAFF)));
				member.setType(c.getInt(c.getColumnIndex(TYPE)));
				member.setReplytype(c.getInt(c.getColumnIndex(REPLYTYPE)));
				member.setMemo(c.getString(c.getColumnIndex(MEMO)));
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
			db.endTransaction();
		}
		return member;
	}

	public synchronized HashSet<String> getNoAttendMeets() {
		HashSet<String> meetids = new HashSet<String>();
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		Cursor c = null;
		try {
			// Reply type is bound as the string "1" (REPLY_NOATTD) for the current user. DISTINCT
			// and the HashSet both remove duplicate meeting ids.
			c = db.rawQuery("SELECT DISTINCT " + MEETINGID + " FROM "
					+ MEETING_MEMBER_TB + " WHERE " + STAFF + " =? AND "
					+ REPLYTYPE + " =?",
					new String[] {CAMApp.getInstance().getSelfId(),
							String.valueOf(MeetConsts.REPLY_NOATTD) });
			while (c.moveToNext()) {
				String tempId = c.getString(c.getColumnIndex(MEETINGID));
				// Empty meeting ids are skipped, so they never appear in the result.
				if (!StringUtil.isEmpty(tempId)) {
					meetids.add(tempId);
				}
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
			db.endTransaction();
		}
		return meetids;
	}

	/**
	 * Same query as getNoAttendMeets, but with reply type 2 (REPLY_ATTD).
	 */
	public synchronized HashSet<String> getAttendMeets() {
		Cursor c = null;
		SQLiteDatabase db = getReadableDatabase();
		HashSet<String> set = new HashSet<String>();
		db.beginTransaction();
		try {
			c = db.rawQuery("SELECT DISTINCT " + MEETINGID + " FROM "
					+ MEETING_MEMBER_TB + " WHERE " + STAFF + " =? AND "
					+ REPLYTYPE + " =?", new String[] {CAMApp.getInstance().getSelfId(),
					String.valueOf(MeetConsts.REPLY_ATTD)});
			while (c.moveToNext()) {
				String tempId = c.getString(c.getColumnIndex(MEETINGID));
				if (!StringUtil.isEmpty(tempId)) {
					set.add(tempId);
				}
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
			db.endTransaction();
		}
		return set;
	}

	/**
	 * Does nothing for an empty meeting id or an empty list. Members missing from the list are
	 * kept, not deleted. The whole list is applied in one transaction, so any failure discards
	 * every change from the call.
	 */
	public synchronized void replaceMeetMemeber(String meetid,
			ArrayList<MeetMember> meetMemberList) {
		if (StringUtil.isEmpty(meetid) || meetMemberList == null
				|| meetMemberList.size() <= 0) {
			return;
		}

		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		Cursor mCursor = null;
		try {
			for (int i = 0; i < meetMemberList.size(); i++) {
				// 查询是否存在的语句，判断插入还是更新
				mCursor = db.query(MEETING_MEMBER_TB, allColumns, MEETINGID
						+ " =? and " + STAFF + " =?", new String[] { meetid,
						meetMemberList.get(i).getStaff() }, null, null, null);
				// No row for this staff member means insert. Otherwise the existing row is
				// updated.
				if (!mCursor.moveToFirst()) {
					// 插入数据
					ContentValues values = new ContentValues();
					values.put(MEETINGID, meetid);
					values.put(STAFF, meetMemberList.get(i).getStaff());
					values.put(TYPE, meetMemberList.get(i).getType());
					values.put(REPLYTYPE, meetMemberList.get(i).getReplytype());
					values.put(CHECK_TIME, meetMemberList.get(i).getCheckTime());
					CAMLog.e(MeetConsts.TAG, "replaceMeetMemeber +type="+meetMemberList.get(i).getType()+"checktime="+meetMemberList.get(i).getCheckTime());
					// A new row always starts with an empty memo.
					values.put(MEMO, "");
					CAMLog.v(TAG, "replaceMeetMemeber insert+" + meetid);
					db.insert(MEETING_MEMBER_TB, null, values);
					CAMLog.v(TAG, "insert+" + meetid + "_"
							+ meetMemberList.get(i).getStaff());
				} else {
					// An update rewrites type and clears memo but leaves checktime unchanged.
					ContentValues values = new ContentValues();
					values.put(TYPE, meetMemberList.get(i).getType());
					// A reply type of -1 keeps the stored value. For example, a stored 2 with an
					// incoming -1 stays 2, while an incoming 1 overwrites it.
					if (meetMemberList.get(i).getReplytype() != -1) {
						values.put(REPLYTYPE, meetMemberList.get(i)
								.getReplytype());
					}
					values.put(MEMO, "");
					db.update(MEETING_MEMBER_TB, values, MEETINGID + " =? and "
							+ STAFF + " =?", new String[] { meetid,
							meetMemberList.get(i).getStaff() });
					CAMLog.v(TAG, "update+" + meetid + "_"
							+ meetMemberList.get(i).getStaff());
				}
				// The cursor is closed on each pass and then nulled, so the finally block closes
				// only a cursor left open by an exception.
				mCursor.close();
				mCursor = null;
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			db.endTransaction();
		}
	}

	public synchronized ArrayList<String> getCC2MeMeetIDs() {
		Cursor c = null;
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<String> meetids = new ArrayList<String>();
		db.beginTransaction();
		try {
			// The literal type 1 is the value of MEMBER_CC. Unlike the two reply queries, this one
			// returns an ArrayList, made duplicate-free by DISTINCT.
			c = db.rawQuery("SELECT DISTINCT " + MEETINGID + " FROM "
					+ MEETING_MEMBER_TB + " WHERE " + STAFF + " = ? AND "
					+ TYPE + " = 1",
					new String[] { CAMApp.getInstance().getSelfId() });
			while (c.moveToNext()) {
				String tempId = c.getString(c.getColumnIndex(MEETINGID));
				if (!StringUtil.isEmpty(tempId)) {
					meetids.add(tempId);
				}
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
			db.endTransaction();
		}
		return meetids;
	}

	/**
	 * Removes every member row of one meeting. Other meetings are not touched.
	 */
	public synchronized void delMeet(String meetingId) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("delete from " + MEETING_MEMBER_TB + " where "
					+ MEETINGID + " =?", new Object[] { meetingId });
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * A null or empty list still commits an empty transaction. Blank ids are skipped, and all
	 * deletes commit together.
	 */
	public synchronized void delMeets(ArrayList<String> meetingIds) {
		String meetingId;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			if (meetingIds != null && meetingIds.size() > 0) {
				for (int i = 0; i < meetingIds.size(); i++) {
					meetingId = meetingIds.get(i);
					if (!StringUtil.isEmpty(meetingId)) {
						db.execSQL("delete from " + MEETING_MEMBER_TB
								+ " where " + MEETINGID + " =?",
								new Object[] { meetingId });
					}
				}
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Only a null meeting id is rejected here, not an empty one. Each staff id in the list gets
	 * its own delete inside the same transaction.
	 */
	public synchronized void delStaffs(String meetingId,
			ArrayList<String> staffs) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			if (meetingId != null && staffs != null && staffs.size() > 0) {
				for (int i = 0; i < staffs.size(); i++) {
					db.execSQL("delete from " + MEETING_MEMBER_TB
							+ " where " + MEETINGID + " =? and "
							+ STAFF + " =?", new Object[] { meetingId,
							staffs.get(i) });
				}
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}

	public synchronized void delStaff(String meetingId, String staffid) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// If either id is empty, nothing is deleted, but the transaction is still marked
			// successful.
			if (!StringUtil.isEmpty(meetingId) && !StringUtil.isEmpty(staffid)) {
				db.execSQL("delete from " + MEETING_MEMBER_TB + " where "
						+ MEETINGID + " =? and " + STAFF + " =?",
						new Object[] { meetingId, staffid });
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Clears every row of every meeting but keeps the table and its schema.
	 */
	public synchronized void delete() {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			String delete = "delete from " + MEETING_MEMBER_TB;
			db.execSQL(delete);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}
}
