/*
 * Keeps a local SQLite cache of group records in a database file per prefix, and maps rows to and
 * from Group objects. Flags are stored as the text "true" or "false" and read back with
 * Boolean.valueOf, so null or other text reads as false. Writes go through replace, which
 * overwrites by group id and always marks the row not deleted. Deletes by id only flip the
 * isdelete flag; delete() empties the table, and updateGroup pairs it with a batch replace to swap
 * in a new set of groups. Every data method except updateGroup is synchronized on the helper and
 * runs in a transaction whose failures are logged and swallowed.
 */
package com.cyvonia.cam.android.communication.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.cam.android.communication.bean.Group;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.ArrayList;
import java.util.List;

public class GroupInfoDbHelper extends SQLiteOpenHelper {

	/*********************数据库版本*********************/
	private static final int DBVERSION = 1;

	/*********************后缀名*********************/
	public static final String DB_SUFFIX = "groupinfo.db";

	public static final String GROUP_INFO_TB = "groupinfo";
	public static final String GROUP = "groupid";
	public static final String GROUPNAME = "groupname";
	public static final String GROUP_DESCRIPTION = "groupdesc";
	public static final String OWNER = "creator";
	public static final String CREATTIME = "creattime";
	public static final String READONLY = "readonly";
	public static final String ISDELETE = "isdelete";
	public static final String ACCEPTPUSH = "acceptpush";
	public static final String MEMO = "memo";

	public static final String TAG = "respone groupinfo";

	/**
	 * Projection for every full-row read; all nine columns are mapped onto Group.
	 */
	private final String[] allColumns = { GROUP, GROUPNAME, GROUP_DESCRIPTION,
			OWNER, CREATTIME, READONLY, ISDELETE, ACCEPTPUSH, MEMO };

	public GroupInfoDbHelper(Context context, SQLiteDatabase.CursorFactory factory,
			String dbPrefix) {
		super(context, dbPrefix + DB_SUFFIX, factory, DBVERSION);
	}

	public GroupInfoDbHelper(Context context, String dbPrefix) {
		this(context, null, dbPrefix);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		StringBuffer sb = new StringBuffer();

		sb.append("CREATE table IF NOT EXISTS ");
		sb.append(GROUP_INFO_TB);
		sb.append(" (");
		sb.append(GROUP);
		// groupid is the primary key, so replace overwrites a group with the same id rather than
		// adding a second one.
		sb.append(" TEXT unique PRIMARY KEY");
		sb.append(", ");
		sb.append(GROUPNAME);
		sb.append(" TEXT");
		sb.append(", ");
		sb.append(GROUP_DESCRIPTION);
		sb.append(" TEXT");
		sb.append(", ");
		sb.append(CREATTIME);
		sb.append(" TEXT");
		sb.append(", ");
		sb.append(OWNER);
		sb.append(" TEXT");
		sb.append(", ");
		sb.append(READONLY);
		sb.append(" TEXT");
		sb.append(", ");
		sb.append(ISDELETE);
		sb.append(" TEXT");
		sb.append(", ");
		sb.append(ACCEPTPUSH);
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
	 * 获取某个群信息
	 * 
	 * @param groupId
	 * @return
	 */
	public synchronized Group getGroup(String groupId) {
		Group group = new Group();
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();

		try {
			// isdelete is not filtered, so a soft-deleted group is still returned, with its delete
			// flag set.
			Cursor cursor = db.query(GROUP_INFO_TB, allColumns, GROUP + " =?",
					new String[] { groupId }, null, null, null);
			if (cursor.moveToFirst()) {
				group.setId(cursor.getString(cursor.getColumnIndex(GROUP)));
				group.setName(cursor.getString(cursor.getColumnIndex(GROUPNAME)));
				group.setDescription(cursor.getString(cursor
						.getColumnIndex(GROUP_DESCRIPTION)));
				group.setCreatorId(cursor.getString(cursor.getColumnIndex(OWNER)));
				group.setCreatTime(cursor.getLong(cursor.getColumnIndex(CREATTIME)));
				group.setReadOnly(Boolean.valueOf(cursor.getString(cursor
						.getColumnIndex(READONLY))));
				group.setDelete(Boolean.valueOf(cursor.getString(cursor
						.getColumnIndex(ISDELETE))));
				group.setAcceptPush(Boolean.valueOf(cursor.getString(cursor
						.getColumnIndex(ACCEPTPUSH))));
			} else {
				// No match returns null; the finally block still ends the transaction before the
				// method returns.
				return null;
			}
			// Reached only when a row matched, since the else branch has already returned.
			group.setMemo(cursor.getString(cursor.getColumnIndex(MEMO)));
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable tl) {
			CAMLog.v(TAG, tl.toString());
		} finally {
			db.endTransaction();
		}
		return group;
	}

	/**
	 * 添加多条群信息
	 * 
	 * @param groups
	 */
	public synchronized void replaceGroup(List<Group> groups) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// All groups share one transaction: an exception on any item skips
			// setTransactionSuccessful and rolls back the whole batch.
			for (Group group : groups) {
				ContentValues values = new ContentValues();
				values.put(GROUP, group.getId());
				values.put(GROUPNAME, group.getName());
				values.put(GROUP_DESCRIPTION, group.getDescription());
				// Flags go in as "true"/"false" text to match the Boolean.valueOf reads.
				values.put(READONLY, String.valueOf(group.isReadOnly()));
				values.put(OWNER, group.getCreatorId());
				values.put(CREATTIME, group.getCreatTime());
				values.put(ACCEPTPUSH, String.valueOf(group.isAcceptPush()));
				// Each write clears the flag, so replacing a soft-deleted group makes it visible
				// to filtered reads again.
				values.put(ISDELETE, String.valueOf(false));
				// Memo is stored exactly as the Group holds it.
				values.put(MEMO, group.getMemo());
				db.replace(GROUP_INFO_TB, null, values);
				CAMLog.v(TAG,
						StringUtil.isEmpty(group.getName()) ? "" : group.getName());
			}
			db.setTransactionSuccessful();
		} catch (Throwable tl) {
			CAMLog.v(TAG, tl.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 添加单条群信息
	 * 
	 * @param group
	 */
	public synchronized void replaceGroup(Group group) {
		// Same mapping as the list version for one group, without the per-item log.
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(GROUP, group.getId());
			values.put(GROUPNAME, group.getName());
			values.put(GROUP_DESCRIPTION, group.getDescription());
			values.put(READONLY, String.valueOf(group.isReadOnly()));
			values.put(OWNER, group.getCreatorId());
			values.put(CREATTIME, group.getCreatTime());
			values.put(ACCEPTPUSH, String.valueOf(group.isAcceptPush()));
			values.put(ISDELETE, String.valueOf(false));
			values.put(MEMO, group.getMemo());
			db.replace(GROUP_INFO_TB, null, values);
			db.setTransactionSuccessful();
		} catch (Throwable tl) {
			CAMLog.v(TAG, tl.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 更新群信息
	 * 
	 * @param groups
	 */
	public void updateGroup(List<Group> groups) {
		// An empty list does nothing and existing rows stay. Otherwise every row, soft-deleted
		// ones included, is removed in one transaction, and the new list is then written in a
		// second one.
		if (groups.size() > 0) {
			delete();
			replaceGroup(groups);
		}
	}

	/**
	 * 获取群信息
	 * 
	 * @return
	 */
	public synchronized List<Group> getGroup(boolean needDelete) {
		SQLiteDatabase db = getReadableDatabase();
		List<Group> groups = new ArrayList<Group>();
		db.beginTransaction();

		try {
			Cursor cursor = null;
			// true returns every row; false keeps only rows whose flag is exactly "false", so a
			// null flag is excluded.
			if (needDelete) {
				cursor = db.query(GROUP_INFO_TB, allColumns, null, null, null,
						null, null);
			} else {
				cursor = db.query(GROUP_INFO_TB, allColumns, ISDELETE + " =?",
						new String[] { String.valueOf(false) }, null, null,
						null);
			}
			// Visits each row once from before the first; an empty result gives an empty list.
			while (cursor.moveToNext()) {
				Group group = new Group();
				group.setId(cursor.getString(cursor.getColumnIndex(GROUP)));
				group.setName(cursor.getString(cursor.getColumnIndex(GROUPNAME)));
				group.setDescription(cursor.getString(cursor
						.getColumnIndex(GROUP_DESCRIPTION)));
				group.setCreatorId(cursor.getString(cursor.getColumnIndex(OWNER)));
				group.setCreatTime(cursor.getLong(cursor.getColumnIndex(CREATTIME)));
				group.setReadOnly(Boolean.valueOf(cursor.getString(cursor
						.getColumnIndex(READONLY))));
				group.setAcceptPush(Boolean.valueOf(cursor.getString(cursor
						.getColumnIndex(ACCEPTPUSH))));
				group.setDelete(Boolean.valueOf(cursor.getString(cursor
						.getColumnIndex(ISDELETE))));
				group.setMemo(cursor.getString(cursor.getColumnIndex(MEMO)));
				groups.add(group);
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable tl) {
			CAMLog.v(TAG, tl.toString());
		} finally {
			db.endTransaction();
		}
		return groups;
	}

	/**
	 * 获取最后一个群
	 * 
	 * @return
	 */
	public synchronized Group getLastGroup() {
		SQLiteDatabase db = getReadableDatabase();
		// No matching row returns this Group with none of its setters called, not null as
		// getGroup(String) does.
		Group group = new Group();
		db.beginTransaction();
		try {
			// With no ORDER BY, "last" is whichever non-deleted row the cursor returns last.
			Cursor cursor = db.query(GROUP_INFO_TB, allColumns, ISDELETE + " =?",
					new String[] { String.valueOf(false) }, null, null, null);
			if (cursor.moveToLast()) {
				group.setId(cursor.getString(cursor.getColumnIndex(GROUP)));
				group.setName(cursor.getString(cursor.getColumnIndex(GROUPNAME)));
				group.setDescription(cursor.getString(cursor
						.getColumnIndex(GROUP_DESCRIPTION)));
				group.setCreatorId(cursor.getString(cursor.getColumnIndex(OWNER)));
				group.setCreatTime(cursor.getLong(cursor.getColumnIndex(CREATTIME)));
				group.setReadOnly(Boolean.valueOf(cursor.getString(cursor
						.getColumnIndex(READONLY))));
				group.setAcceptPush(Boolean.valueOf(cursor.getString(cursor
						.getColumnIndex(ACCEPTPUSH))));
				group.setDelete(Boolean.valueOf(cursor.getString(cursor
						.getColumnIndex(ISDELETE))));
				group.setMemo(cursor.getString(cursor.getColumnIndex(MEMO)));
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable tl) {
			CAMLog.v(TAG, tl.toString());
		} finally {
			db.endTransaction();
		}
		return group;
	}

	/**
	 * 删除群信息
	 * 
	 * @param group
	 */
	public synchronized void delGroup(Group group) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();

		try {
			ContentValues values = new ContentValues();
			// Soft delete: getGroup(String) still returns the row, while getGroup(false) and
			// getLastGroup skip it.
			values.put(ISDELETE, String.valueOf(true));
			// An unknown id is not an error; update just changes zero rows.
			db.update(GROUP_INFO_TB, values, GROUP + " =?",
					new String[] { group.getId() });
			db.setTransactionSuccessful();
		} catch (Throwable tl) {
			CAMLog.v(TAG, tl.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 删除群信息
	 * 
	 * @param groupid
	 */
	public synchronized void delGroup(String groupid) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();

		try {
			ContentValues values = new ContentValues();
			values.put(ISDELETE, String.valueOf(true));
			db.update(GROUP_INFO_TB, values, GROUP + " =?",
					new String[] { groupid });
			db.setTransactionSuccessful();
		} catch (Throwable tl) {
			CAMLog.v(TAG, tl.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 批量删除群消息
	 * 
	 * @param groupsids
	 */
	public synchronized void delGroups(ArrayList<String> groupsids) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();

		try {
			ContentValues values = new ContentValues();
			values.put(ISDELETE, String.valueOf(true));
			// Every id is flagged in one transaction; one failure rolls back all updates made so
			// far in the batch.
			for (int i = 0; i < groupsids.size(); i++) {
				db.update(GROUP_INFO_TB, values, GROUP + " =?",
						new String[] { groupsids.get(i) });
				CAMLog.v(TAG, StringUtil.isEmpty(groupsids.get(i)) ? ""
						: groupsids.get(i));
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
			// Removes every row, soft-deleted ones included; updateGroup calls this before its
			// batch replace.
			db.execSQL("delete from " + GROUP_INFO_TB);
			db.setTransactionSuccessful();
		} catch (Throwable tl) {
			CAMLog.v(TAG, tl.toString());
		} finally {
			db.endTransaction();
		}
	}
}
