/*
 * Keeps group membership as rows of group id, staff id, join time and memo in one SQLite table.
 * The table lives in a database file named by a caller-supplied prefix plus a fixed suffix, so
 * each prefix gets its own file. Every public method is synchronized on the helper and runs its
 * work in a transaction. Any Throwable is logged and swallowed, so a failed read returns an empty
 * list or blank member, and a failed write is rolled back without the caller being told. The add
 * methods look up the group/staff pair before inserting, and they always store join time -1 and an
 * empty memo.
 */
package com.cyvonia.cam.android.communication.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.cam.android.communication.bean.GroupMember;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GroupMemberDbHelper extends SQLiteOpenHelper{
    /**
     * Only version 1 exists, and onUpgrade does nothing, so raising this number would leave the
     * existing table as it is.
     */
    private static final int DBVERSION = 1;
    public static final String TAG = "respone groupmember";
    public static final String DB_SUFFIX = "groupmember.db";
    
    public static final String GROUP_MEMBER_TB = "groupmember";
    public static final String GROUP = "groupid";
    public static final String STAFF = "staffid";
    public static final String JOIN_TIME = "jointime";
    public static final String MEMO = "memo";
    
    /**
     * This is the projection for the query() calls; rows are read back by column name, so the
     * order here does not matter.
     */
    private final String[] allColumns = { GROUP, STAFF, JOIN_TIME, MEMO };
    
    public GroupMemberDbHelper(Context context, SQLiteDatabase.CursorFactory factory,
                             String dbPrefix){
        // The file name is the prefix followed by the suffix, so a prefix "abc" opens
        // "abcgroupmember.db".
        super(context, dbPrefix + DB_SUFFIX, factory, DBVERSION);
    }

    public GroupMemberDbHelper(Context context, String dbPrefix){
        this(context, null, dbPrefix);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is TEXT, with no primary key or unique constraint, so the table itself does
        // not stop the same group/staff pair from being stored twice.
        StringBuffer buff = new StringBuffer();
        buff.append("CREATE table IF NOT EXISTS ");
        buff.append(GROUP_MEMBER_TB);
        buff.append(" (");
        buff.append(GROUP + " TEXT, ");
        buff.append(STAFF + " TEXT, ");
        buff.append(JOIN_TIME + " TEXT, ");
        buff.append(MEMO + " TEXT");
        buff.append(")");
        db.execSQL(buff.toString());
    }

    /**
     * No migration steps exist, so onUpgrade leaves the table as it was.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
    }
    
    /**
     * The result holds one GroupMember per row whose group id matches. It comes back empty when
     * nothing matches or when the query throws. With no ORDER BY, the row order is whatever SQLite
     * returns.
     */
    public synchronized List<GroupMember> getGroupMembers(String groupId){
    	List<GroupMember> list = new ArrayList<GroupMember>();
    	SQLiteDatabase db = this.getReadableDatabase();
        // The transaction is only marked successful after the cursor is fully read; endTransaction
        // in the finally block closes it on both the success and the failure path.
        db.beginTransaction();
        Cursor cursor = null;
        try{
            String selection = GROUP + " =?";
            cursor = db.query(GROUP_MEMBER_TB, allColumns, selection, new String[]{ groupId }, null, null, null);
            
            while(cursor.moveToNext()){
            	GroupMember g = new GroupMember();
            	g.setGroupId(cursor.getString(cursor.getColumnIndex(GROUP)));
            	g.setStaffId(cursor.getString(cursor.getColumnIndex(STAFF)));
            	// Join time was put as a long into a TEXT column, so SQLite stores it as text such
            	// as "-1", and getLong converts it back to a number.
            	g.setJoinTime(cursor.getLong(cursor.getColumnIndex(JOIN_TIME)));
            	g.setMemo(cursor.getString(cursor.getColumnIndex(MEMO)));
            	
            	list.add(g);
            }
            db.setTransactionSuccessful();
        }catch(Throwable t){
            CAMLog.v(TAG, t.toString());
        }finally{
            if(cursor != null){
                cursor.close();
            }
            db.endTransaction();
        }
        return list;
    }
    
    /**
     * This always returns a new GroupMember, even when no row matches; in that case the fields
     * keep the defaults GroupMember gives them. If several rows match, each pass of the loop
     * overwrites the previous values, so the last row read wins.
     */
    public synchronized GroupMember getGroupMember(String groupId, String staffId){
    	GroupMember g = new GroupMember();
    	SQLiteDatabase db = this.getReadableDatabase();
    	db.beginTransaction();
    	Cursor cursor = null;
    	try{
    		String selection = GROUP + " =? and " + STAFF + " =?";
    		cursor = db.query(GROUP_MEMBER_TB, allColumns, selection, new String[]{ groupId, staffId }, null, null, null);
    		
    		while(cursor.moveToNext()){
    			g.setGroupId(cursor.getString(cursor.getColumnIndex(GROUP)));
    			g.setStaffId(cursor.getString(cursor.getColumnIndex(STAFF)));
    			g.setJoinTime(cursor.getLong(cursor.getColumnIndex(JOIN_TIME)));
    			g.setMemo(cursor.getString(cursor.getColumnIndex(MEMO)));
            }
    		db.setTransactionSuccessful();
    	}catch(Throwable t){
    		CAMLog.v(TAG, t.toString());
    	}finally{
    		if(cursor != null) cursor.close();
    		db.endTransaction();
    	}
    	return g;
    }
    
    /**
     * Nothing happens when the group id is empty or the staff list is null or empty. Otherwise
     * every staff id is handled inside one transaction, so a failure partway rolls back the rows
     * already inserted in this call.
     */
    public synchronized void addGroupMemeber(String groupId, ArrayList<String> staffs){
    	if(!StringUtil.isEmpty(groupId)
    			&& staffs != null
    			&& staffs.size() > 0){
	        SQLiteDatabase db = this.getWritableDatabase();
	        db.beginTransaction();
	        try{
	        	// A staff id repeated in the list is inserted only once, because the second lookup
	        	// sees the row inserted earlier in the same transaction.
	        	for(int i=0; i<staffs.size(); i++){
	        		ContentValues values = new ContentValues();
	                values.put(GROUP, groupId);
	                values.put(STAFF, staffs.get(i));
	                values.put(JOIN_TIME, -1l);
	                values.put(MEMO, "");
	                // With no unique constraint on the table, pairs that are already stored are
	                // skipped here so that no duplicate row is added.
	                Cursor cursor = db.query(GROUP_MEMBER_TB, allColumns, GROUP + " =? and " + STAFF + " =?",
	                		new String[]{ groupId, staffs.get(i) }, null, null, null);
	                try{
	                	// moveToFirst returns false only when the lookup found no row, so the
	                	// insert runs just for pairs not yet stored.
	                	if(!cursor.moveToFirst()){
	                		db.insert(GROUP_MEMBER_TB, null, values);
	                	}
	                }finally{
	                	// Each lookup cursor is closed in its own finally block so none stay open
	                	// across loop passes.
	                	cursor.close();
	                }
	        	}
	            db.setTransactionSuccessful();
	        }catch(Throwable t){
	            CAMLog.v(TAG, t.toString());
	        }finally{
	             db.endTransaction();
	        }
    	}
    }
    
    /**
     * This is the single-staff form of the batch add; it does nothing unless both ids are
     * non-empty.
     */
    public synchronized void addGroupMemeber(String groupId, String staff){
		if(!StringUtil.isEmpty(groupId)
				&& !StringUtil.isEmpty(staff)){
			SQLiteDatabase db = this.getReadableDatabase();
			db.beginTransaction();
			Cursor cursor = null;
			try{
				String selection = GROUP + " =? and " + STAFF + " =?";
				cursor = db.query(GROUP_MEMBER_TB, allColumns, selection, new String[]{groupId, staff}, null, null, null);
				// As in the batch add, the insert happens only when no row already has this
				// group/staff pair.
				if(!cursor.moveToFirst()){
					ContentValues values = new ContentValues();
					values.put(GROUP, groupId);
					values.put(STAFF, staff);
					values.put(JOIN_TIME, -1l);
					values.put(MEMO, "");
					db.insert(GROUP_MEMBER_TB, null, values);
				}
				db.setTransactionSuccessful();
			}catch(Throwable t){
				CAMLog.v(TAG, t.toString());
			}finally{
				if(cursor != null) cursor.close();
				db.endTransaction();
			}
		}
	}
    
    /**
     * Returns one GroupMember for every row in every group. The list is empty when the table is
     * empty or the query fails.
     */
    public synchronized List<GroupMember> getAllGroupMembers(){
        SQLiteDatabase db = this.getWritableDatabase();
        List<GroupMember> groups = new LinkedList<GroupMember>();
        db.beginTransaction();
        Cursor cursor = null;
        try{
            String sql = "select " + GROUP + ","
            			+ STAFF + ","
                    	+ JOIN_TIME + ","
                    	+ MEMO + " from "
                    	+ GROUP_MEMBER_TB;
            cursor = db.rawQuery(sql, null);
            while(cursor.moveToNext()) {
            	GroupMember g = new GroupMember();
            	g.setGroupId(cursor.getString(cursor.getColumnIndex(GROUP)));
            	g.setStaffId(cursor.getString(cursor.getColumnIndex(STAFF)));
            	g.setJoinTime(cursor.getLong(cursor.getColumnIndex(JOIN_TIME)));
            	g.setMemo(cursor.getString(cursor.getColumnIndex(MEMO)));
            	
            	groups.add(g);
            }
            db.setTransactionSuccessful();
        }catch(Throwable t){
            CAMLog.v(TAG, t.toString());
        }finally{
            if(cursor != null) cursor.close();
            db.endTransaction();
        }
        return groups;
    }
    
    /**
     * The query has no ORDER BY, so the row chosen is whatever SQLite yields last. An empty table
     * or a failed query leaves the returned member blank.
     */
    public synchronized GroupMember getLastGroup(){
    	SQLiteDatabase db = this.getWritableDatabase();
    	GroupMember g = new GroupMember();
    	db.beginTransaction();
    	Cursor cursor = null;
    	try{
    		String sql = "select " + GROUP + ","
    					+ STAFF + ","
    					+ JOIN_TIME + ","
    					+ MEMO + " from "
    					+ GROUP_MEMBER_TB;
    		cursor = db.rawQuery(sql, null);
    		// moveToLast returns false on an empty result, so the fields are then never set.
    		if(cursor.moveToLast()) {
    			g.setGroupId(cursor.getString(cursor.getColumnIndex(GROUP)));
    			g.setStaffId(cursor.getString(cursor.getColumnIndex(STAFF)));
    			g.setJoinTime(cursor.getLong(cursor.getColumnIndex(JOIN_TIME)));
    			g.setMemo(cursor.getString(cursor.getColumnIndex(MEMO)));
    		}
    		db.setTransactionSuccessful();
    	}catch(Throwable t){
    		CAMLog.v(TAG, t.toString());
    	}finally{
    		if(cursor != null) cursor.close();
    		db.endTransaction();
    	}
    	return g;
    }
    
    /**
     * Removes every row of the given group in one statement; a group with no rows leaves the table
     * unchanged.
     */
    public synchronized void delGroup(String groupId){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try{
            String sql = "delete from " + GROUP_MEMBER_TB
                        + " where "+ GROUP + " =?";
            db.execSQL(sql, new Object[]{ groupId });
            db.setTransactionSuccessful();
        }catch(Throwable t){
            CAMLog.v(TAG, t.toString());
        }finally{
            db.endTransaction();
        }
    }
    
    /**
     * Only a null group id or a null or empty list is ruled out here, unlike the single-staff
     * delete, which also rules out empty strings. When the check fails, an empty transaction still
     * commits.
     */
    public synchronized void delStaffs(String groupId, ArrayList<String> staffs){
    	SQLiteDatabase db = this.getWritableDatabase();
    	db.beginTransaction();
    	try{
        	if(groupId != null
        			&& staffs != null
        			&& staffs.size() > 0){
		        String sql = "delete from " + GROUP_MEMBER_TB
		                    + " where "+ GROUP + " =? and "
		                    + STAFF  + " =?";
		        // All deletes share one transaction, so if one statement throws, the rows already
		        // deleted in this call are restored.
		        for(int i=0; i<staffs.size(); i++){
		        	db.execSQL(sql, new Object[]{ groupId, staffs.get(i) });
		        }
        	}
        	db.setTransactionSuccessful();
    	}catch(Throwable t){
    		CAMLog.v(TAG, t.toString());
    	}finally{
    		db.endTransaction();
    	}
    }
    
    public synchronized void delStaff(String groupId, String staff){
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try{
			// When either id is empty, no delete runs, but the empty transaction is still marked
			// successful.
			if(!StringUtil.isEmpty(groupId)
					&& !StringUtil.isEmpty(staff)){
				String sql = "delete from " + GROUP_MEMBER_TB
						+ " where "+ GROUP + " =? and "
						+ STAFF  + " =?";
				db.execSQL(sql, new Object[]{ groupId, staff });
			}
			db.setTransactionSuccessful();
		}catch(Throwable t){
			CAMLog.v(TAG, t.toString());
		}finally{
			db.endTransaction();
		}
	}
    
    /**
     * Clears every row of every group but leaves the table and the database file in place.
     */
    public synchronized void delete(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try{
            String sql = "delete from " + GROUP_MEMBER_TB;
            db.execSQL(sql);
            db.setTransactionSuccessful();
        }catch(Throwable t){
            CAMLog.v(TAG, t.toString());
        }finally{
            db.endTransaction();
        }
    }
}
