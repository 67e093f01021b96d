/*
 * Keeps one row per conversation in a per-tenant SQLite table of recent chats, each row holding
 * the latest message saved for that conversation. saveRecent upserts a ChatMessage keyed by
 * userid, fills in missing display names through GetUserUtil and adds a flag to the JSON memo. The
 * update and delete methods then change that row's send status, soft-delete flag or names by id.
 * getRecentList reads the rows back into ChatMessage objects, unpacks recall and read-receipt
 * fields from the memo and sorts them newest first. Every public method is synchronized on the
 * helper and runs inside a transaction; on any Throwable the transaction is rolled back and the
 * error is only logged.
 */
package com.cyvonia.cam.android.communication.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgRecentDbHelper extends SQLiteOpenHelper{

	public static final String TAG = "respone msgrecent" ;
	
	public static final String DB_SUFFIX = "msgrecent.db";
	
	private static final int DBVERSION = 1;
	
	private final String[] allColumns = {USERID, USERNAME, SENDERID, SENDERNAME, 
			SENDTIME, CONTENT, ISCOME, RECEIVETYPE, MSGTYPE, ISREAD, ISSEND, ISDELETE, MEMO};
	
	public static final String RECENT_TB = "recent";
	/**
	 * Primary key of the conversation: a staff id when receivetype is 1, otherwise a group id. A
	 * new message for the same conversation replaces the old row.
	 */
	public static final String USERID = "userid";
	public static final String USERNAME = "username";
	public static final String SENDERID = "senederid";
	public static final String SENDERNAME = "sendername";
	/**
	 * Declared TEXT but written as a long. getRecentList reads it back with getLong, and
	 * delRecentMsg matches it against the decimal string of a long.
	 */
	public static final String SENDTIME = "sendtime";
	public static final String CONTENT = "content";
	public static final String ISCOME = "iscome";
	/**1=个人，其他=群聊*/
	public static final String RECEIVETYPE = "receivetype";
	public static final String MSGTYPE = "msgtype";
	public static final String ISREAD = "isread";
	/**是否发送成功，1=成功，3=失败*/
	public static final String ISSEND = "issend";
	/**是否删除了 true,false*/
	public static final String ISDELETE = "isdelete";
	
	public static final String MEMO = "memo";
	
	/**
	 * Forms the prefix of the database file name and is passed to every GetUserUtil name lookup.
	 */
	private String tenant;
	
	public MsgRecentDbHelper(Context context,String tenant){
		this(context,null,tenant);
	}
	
	public MsgRecentDbHelper(Context context,SQLiteDatabase.CursorFactory factory,String tenant){
		// The file name is the tenant followed by the suffix, so tenant "t1" opens
		// "t1msgrecent.db" and each tenant gets its own database.
		super(context, (tenant+DB_SUFFIX), factory, DBVERSION);
		this.tenant = tenant;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE table IF NOT EXISTS " + RECENT_TB + " ("
        		+ USERID+ " TEXT unique PRIMARY KEY, " 
        		+ USERNAME+ " TEXT, " 
        		+ SENDERID+ " TEXT, " 
        		+ SENDERNAME+ " TEXT, " 
        		+ SENDTIME+ " TEXT, " 
        		+ CONTENT+ " TEXT, "
        		+ ISCOME+ " TEXT, " 
        		+ RECEIVETYPE+ " TEXT, "  
        		+ MSGTYPE+ " TEXT, "  
        		+ ISREAD+ " TEXT, "  
        		+ ISSEND+ " TEXT, "  
        		+ ISDELETE+ " TEXT, "  
        		+ MEMO+ " TEXT)");  
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * db.replace removes any row with the same userid and inserts this one, so the row always
	 * reflects the last message saved. It also resets ISDELETE to "false", which brings a
	 * soft-deleted conversation back. As a side effect, msg's own memo is rewritten.
	 */
	public synchronized void saveRecent(ChatMessage msg){
		
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		/**
		 * 保存最近聊天联系人的一条消息 
		 */
		try {
			ContentValues values = new ContentValues();
			values.put(USERID,msg.getUserId());
			// When the message has no name, receiveType 1 resolves a staff name for userId, except
			// that one fixed id gets a literal name. Any other receiveType resolves a group name.
			values.put(USERNAME, StringUtil.isEmpty(msg.getUserName()) ? 
										(msg.getReceiveType() == 1 ? ("00000000000000000000000000000000".equals(msg.getUserId())? "系统管理员" : GetUserUtil.getStaffName(tenant, msg.getUserId())) :GetUserUtil.getGroupName(tenant, msg.getUserId()))
									    : msg.getUserName() );
			// Turns a null or empty sender id into "", so SENDERID is never null and the
			// sender-name lookup below is skipped.
			String senderId = StringUtil.isEmpty(msg.getSenderId()) ? "" : msg.getSenderId();
			values.put(SENDERID,senderId);
			values.put(SENDERNAME,StringUtil.isEmpty(msg.getSenderName()) ? 
								 	(StringUtil.isEmpty(senderId) ? "" : ("00000000000000000000000000000000".equals(msg.getSenderId())? "系统管理员" : GetUserUtil.getStaffName(tenant, msg.getSenderId()) ))
								 : msg.getSenderName());
			values.put(SENDTIME,msg.getSendTime());
			values.put(CONTENT,msg.getContent());
			values.put(ISCOME,msg.getIsCome());
			values.put(RECEIVETYPE,msg.getReceiveType());
			values.put(ISREAD,msg.getIsRead());
			values.put(ISSEND,msg.getIsSend());
			values.put(ISDELETE,String.valueOf(false));
			values.put(MSGTYPE,msg.getMsgType());
			
			// An empty memo, or one that does not parse as a JSON object, starts from an empty
			// object, so its old text is dropped. Otherwise the memo keeps its keys and
			// isfrom_mypc is added or overwritten. For example, {"isrecall":true} also gains
			// isfrom_mypc.
			JSONObject memoJson = null;
			if (!TextUtils.isEmpty(msg.getMemo())) {
				try {
					memoJson = new JSONObject(msg.getMemo());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (memoJson == null) {
				memoJson = new JSONObject();
			}
			memoJson.put("isfrom_mypc", msg.isFromMyPc);
			msg.setMemo(memoJson.toString());
			values.put(MEMO, msg.getMemo());
			
			db.replace(RECENT_TB, null, values);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		} finally {
			db.endTransaction();
		}
		
	}
	
	/**
	 * Marks the conversation's last message as sent (ISSEND 1) and replaces its send time. An id
	 * with no row changes nothing.
	 */
	public synchronized void updateRecentHasSend(String id, long sendTime){
		
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		
		try {
			ContentValues values = new ContentValues();
			values.put(SENDTIME, sendTime);
			values.put(ISSEND, 1);
			db.update(RECENT_TB, values, USERID+" =?", new String[]{id});
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.e(TAG,e.toString());
		}finally{
			db.endTransaction();
		}
			
	}
	
	/**
	 * Marks the conversation's last message as failed (ISSEND 3) and leaves the send time
	 * unchanged.
	 */
	public synchronized void updateRecentFailSend(String id){
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(ISSEND, 3);
			db.update(RECENT_TB, values, USERID+" =?", new String[]{id});
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.e(TAG,e.toString());
		}finally{
			db.endTransaction();
		}
		
	}
	
	/**
	 * With showdeled true it returns every row; otherwise it returns only rows whose ISDELETE is
	 * exactly "false". On an error it returns the rows read so far, possibly unsorted.
	 */
	public synchronized ArrayList<ChatMessage> getRecentList(boolean showdeled){
		
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<ChatMessage> list = new ArrayList<ChatMessage>();
		Cursor cursor = null;
		db.beginTransaction();
		try {
			if(showdeled){
				cursor = db.query(RECENT_TB, this.allColumns, null, null, null, null, null);
			}else{
				cursor = db.query(RECENT_TB, this.allColumns, ISDELETE+" =?", new String[]{String.valueOf(false)}, null, null, null);
			}
			while(cursor.moveToNext()){
				ChatMessage msg = new ChatMessage();
				msg.setUserId(cursor.getString(cursor.getColumnIndex(USERID)));
				msg.setUserName(cursor.getString(cursor.getColumnIndex(USERNAME)));
				String senderId = cursor.getString(cursor.getColumnIndex(SENDERID));
				msg.setSenderId(senderId);
				String senderName = cursor.getString(cursor.getColumnIndex(SENDERNAME));
				// A missing stored sender name is looked up again at read time. The result is set
				// only on the returned object and is not written back.
				if(StringUtil.isEmpty(senderName)){
					senderName = GetUserUtil.getStaffName(tenant, senderId);
				}
				msg.setSenderName(senderName);
				msg.setSendTime(cursor.getLong(cursor.getColumnIndex(SENDTIME)));
				msg.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
				msg.setIsCome(cursor.getInt(cursor.getColumnIndex(ISCOME)));
				msg.setReceiveType(cursor.getInt(cursor.getColumnIndex(RECEIVETYPE)));
				msg.setIsRead(cursor.getInt(cursor.getColumnIndex(ISREAD)));
				msg.setIsSend(cursor.getInt(cursor.getColumnIndex(ISSEND)));
				msg.setMsgType(cursor.getInt(cursor.getColumnIndex(MSGTYPE)));
				
				msg.setMemo(cursor.getString(cursor.getColumnIndex(MEMO)));
				// Uses the given defaults for any absent key. A memo that fails to parse leaves
				// these fields as the new ChatMessage had them.
				if (!TextUtils.isEmpty(msg.getMemo())) {
					try {
						JSONObject object = new JSONObject(msg.getMemo());
						msg.isRecall = object.optBoolean("isrecall", false);
						msg.recallTime = object.optLong("recalltime");
						msg.readState = object.optInt("readstate", 0);
						msg.readStateStr = object.optString("readinfo", "");
						msg.readReqState = object.optInt("readreq", 0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				list.add(msg);
			}
			
			//sort by the time sent, newest first
			Collections.sort(list, new Comparator< ChatMessage>(){

				@Override
				public int compare(ChatMessage lhs,
						ChatMessage rhs) {
					if(lhs == null || rhs == null){
						return 0;
					}
					// Reverses the natural order so the latest send time comes first: times 100,
					// 300, 200 sort as 300, 200, 100. Equal times keep their order because
					// Collections.sort is stable.
					int compare = Long.valueOf(lhs.getSendTime()).compareTo(Long.valueOf(rhs.getSendTime()));
					if(compare < 0){
						return 1;
					}else if(compare > 0){
						return -1;
					}else{
						return 0;
					}
				}
				
			});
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
	 * Soft delete: getRecentList(false) hides the row, and the next saveRecent for the same id
	 * makes it visible again.
	 */
	public synchronized void delRecent(String id){
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(ISDELETE, String.valueOf(true));
			db.update(RECENT_TB, values, USERID+" =?", new String[]{id});
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * The row keeps only one message, so this marks it deleted only when that stored message has
	 * exactly this send time. Any other sendTime matches nothing.
	 */
	public synchronized void delRecentMsg(String userId, long sendTime){
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(ISDELETE, String.valueOf(true));
			db.update(RECENT_TB, values, USERID+" =? and "+ SENDTIME +" =?", new String[]{userId, String.valueOf(sendTime)});
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		}finally{
			db.endTransaction();
		}
	}
	
	
	/**
	 * For each staff member it renames the conversation keyed by their id, then renames rows whose
	 * last sender is that id, all in one transaction. An empty list commits no changes.
	 */
	public synchronized void updateName(ArrayList<Staff> list){
		
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			
			for(int i = 0; i < list.size(); i ++ ){
				ContentValues values = new ContentValues();
				values.put(USERNAME, list.get(i).getName());
				db.update(RECENT_TB, values, USERID+" =?", new String[]{list.get(i).getId()});
				// Without this clear, the second update would also write USERNAME and overwrite
				// the conversation name of rows where this person is only the sender.
				values.clear();
				values.put(SENDERNAME, list.get(i).getName());
				db.update(RECENT_TB, values, SENDERID+" =?", new String[]{list.get(i).getId()});
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		}finally{
			db.endTransaction();
		}
	}
	
	
	/**
	 * Renames the conversation row keyed by groupId. If there is no such row, nothing changes.
	 */
	public synchronized void updateGroupName(String groupId, String groupName){
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(USERNAME, groupName);
			db.update(RECENT_TB, values, USERID+" =?", new String[]{groupId});
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		}finally{
			db.endTransaction();
		}
	}
	
}
