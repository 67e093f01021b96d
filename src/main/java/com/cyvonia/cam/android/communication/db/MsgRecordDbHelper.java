/*
 * Keeps a per-tenant SQLite history of chat messages, with one table per conversation named from
 * the receive type and the peer or group id. Each data method first runs CREATE TABLE IF NOT
 * EXISTS for its table, so any method may be the first to touch a conversation. Writers insert or
 * replace whole rows, or change the send, read and content columns and the JSON kept in memo. Memo
 * carries read-state, read-request and recall fields that the readers unpack into ChatMessage
 * fields. Readers build ChatMessage or PicInfo lists by paging on sendtime or by scanning a whole
 * table and numbering rows through recordLoc. Every data method is synchronized and works inside
 * one transaction; errors raised inside it are logged and the transaction is not marked
 * successful, and only saveMsg and saveMsgList turn transaction begin or end failures into
 * MsgRecordException.
 */
package com.cyvonia.cam.android.communication.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.exception.MsgRecordException;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLiteOpenHelper is used only to open the file: the schema lives in the CREATE TABLE text
 * written out in each method, so the column constants below and that text must name the same
 * columns, or queries through the constants fail on every table.
 */
public class MsgRecordDbHelper extends SQLiteOpenHelper{
	
	/**
	 * Written into istimevisible by the save methods; readers compare the stored value with
	 * TIME_VISIBLE alone, so anything other than 1 reads back as false.
	 */
	private final int TIME_VISIBLE = 1;
	private final int TIME_INVISIBLE = 0;
	public static final String DB_SUFFIX ="msgrecord.db";
	/**
	 * Prefix of every conversation table; the full name is this prefix, an underscore, the
	 * DbConst.getMsgRecType result for the receive type, another underscore and the peer or group
	 * id, then quoted by quoteIdentifier.
	 */
	public static final String MESSAGE_TB = "message";
	
	public static final String MSGID = "msgid";
	/**
	 * The value is spelled "senederid" and matches the column name in the CREATE TABLE text;
	 * renaming one without the other breaks every read and write of the sender id.
	 */
	public static final String SENDERID = "senederid";
	public static final String SENDTIME = "sendtime";
	public static final String CONTENT = "content";
	public static final String ISCOME = "iscome";
	public static final String MSGTYPE = "msgtype";
	public static final String ISREAD = "isread";
	public static final String ISSEND = "issend";
	public static final String ISTIMEVISIBLE ="istimevisible";
	public static final String MEMO ="memo";
	public static final String TAG = "respone msgrecord";//消息日志

	//默认数据表查询个数20条
	public static final int PAGER_LIMIT = 20;
	
	/**
	 * Passed to SQLiteOpenHelper; raising it would call onUpgrade, which does nothing, so existing
	 * tables would keep the columns they were created with.
	 */
	private static final int DBVERSION = 1;
	/**
	 * Tenant used by the readers to look up sender names; getLastMsg takes the tenant for the
	 * conversation name from CAMApp instead of this field.
	 */
	private String tenant;
	
	/**
	 * Column list for the query() calls; every value is then read by name through getColumnIndex,
	 * so the order here does not affect the readers.
	 */
	private final String[] allColumns = {MSGID,SENDERID,SENDTIME,CONTENT,
			ISCOME,MSGTYPE,ISREAD,ISSEND,ISTIMEVISIBLE,MEMO};
	
	/**
	 * Delegates with a null cursor factory, so the platform's default cursor is used.
	 */
	public MsgRecordDbHelper(Context context,String tenant) {
		this(context, null,tenant);
	}

	public MsgRecordDbHelper(
			Context context,
			SQLiteDatabase.CursorFactory factory,
			String tenant) {
		// The file name is the tenant followed by DB_SUFFIX, e.g. tenant "t1" opens
		// "t1msgrecord.db", so each tenant has its own file and its own set of conversation
		// tables.
		super(context,tenant+DB_SUFFIX,factory,DBVERSION);
		this.tenant = tenant;
	}
	
	/**
	 * Nothing is created here: tables appear per conversation, lazily, through the CREATE TABLE IF
	 * NOT EXISTS each method runs before using its table.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
	
	/**
	 * Wraps a name in double quotes and doubles any quote inside it, so an id with spaces or
	 * quotes still forms one identifier: ab"c becomes "ab""c". Every conversation table name
	 * passes through here before it reaches SQL.
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
	
	/**
	 * 保存消息至数据库 需维护时间显示的字段
	 */
	public synchronized void saveMsg(String userId,ChatMessage chatMessage) throws MsgRecordException{
		// A blank userId or a null message returns quietly and writes nothing.
		if(StringUtil.isEmpty(userId) || chatMessage==null){
			return;
		}
		// Opened outside both try blocks, so a failure opening the database reaches the caller as
		// it is, not as MsgRecordException.
		SQLiteDatabase db = getWritableDatabase();
		// The outer catch sees only failures of beginTransaction or endTransaction; anything
		// thrown while building or writing the row is logged by the inner catch, success is never
		// marked, and the transaction rolls back.
		try{
			db.beginTransaction();
			try{
				//检查表，若不存在则新建，若存在则执行插入操作
				String tablename = quoteIdentifier(MESSAGE_TB+"_"+DbConst.getMsgRecType(chatMessage.getReceiveType())+"_"+userId);
				String createSQL = "CREATE table IF not EXISTS "+tablename+
						" (msgid TEXT unique PRIMARY KEY, senederid TEXT, sendtime TEXT,"+
						" content TEXT, iscome TEXT, msgtype TEXT, isread TEXT,"+
						" issend TEXT, istimevisible TEXT, memo TEXT)";
				// Must run before replace: on a missing table replace writes nothing.
				db.execSQL(createSQL);
				ContentValues values = new ContentValues();
				values.put(MSGID, chatMessage.getMsgId());
				values.put(SENDERID, chatMessage.getSenderId());
				values.put(SENDTIME, chatMessage.getSendTime());
				values.put(CONTENT, chatMessage.getContent());
				values.put(ISCOME, chatMessage.getIsCome());
				values.put(MSGTYPE, chatMessage.getMsgType());
				values.put(ISREAD, chatMessage.getIsRead());
				values.put(ISSEND, chatMessage.getIsSend());
				values.put(ISTIMEVISIBLE, chatMessage.isTimeVisible()?TIME_VISIBLE:TIME_INVISIBLE);
				// The message's own memo is parsed and extended, so keys other than the read
				// fields survive; an empty or unparsable memo is replaced by a fresh object.
				JSONObject memoJson = null;
				if (!TextUtils.isEmpty(chatMessage.getMemo())) {
					try {
						memoJson = new JSONObject(chatMessage.getMemo());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (memoJson == null) {
					memoJson = new JSONObject();
				}
				// These three keys are the ones getLastMsg, getMsg and getChatMessage read back
				// into readState, readStateStr and readReqState.
				memoJson.put("readstate", chatMessage.readState);
				memoJson.put("readinfo", chatMessage.readStateStr);
				memoJson.put("readreq", chatMessage.readReqState);
				// The merged memo is also written back into the caller's ChatMessage, so that
				// object matches the stored row after the call.
				chatMessage.setMemo(memoJson.toString());
				values.put(MEMO, chatMessage.getMemo());
				// replace removes any row with the same msgid before inserting, so saving a
				// message a second time overwrites all its columns rather than failing on the
				// unique key.
				db.replace(tablename, null, values);
				db.setTransactionSuccessful();
			}catch (Throwable e) {
				CAMLog.v(TAG,e.toString());
			}finally{
				db.endTransaction();
			}
		}catch (Throwable e) {
			CAMLog.e(TAG, "消息数据库异常");
			throw new MsgRecordException();
		}
	}
	/**
	* 保存消息list至数据库 需维护时间显示的字段
	*/
	public synchronized void saveMsgList(String userId,List<ChatMessage> chatMsgList) throws MsgRecordException{
		// A blank userId, a null list or an empty list returns quietly and writes nothing.
		if(StringUtil.isEmpty(userId) || chatMsgList==null || chatMsgList.size()<=0){
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		try{
			db.beginTransaction();
			try{
				//检查表，若不存在则新建，若存在则执行插入操作
				String tablename = quoteIdentifier(MESSAGE_TB+"_"+DbConst.getMsgRecType(chatMsgList.get(0).getReceiveType())+"_"+userId);
				String createSQL = "CREATE table IF not EXISTS "+tablename+
						" (msgid TEXT unique PRIMARY KEY, senederid TEXT, sendtime TEXT,"+
						" content TEXT, iscome TEXT, msgtype TEXT, isread TEXT,"+
						" issend TEXT, istimevisible TEXT, memo TEXT)";
				db.execSQL(createSQL);
				// All rows share one transaction: an exception on any row rolls back the rows
				// already written in this call, and the caller's messages keep the memo already
				// set on them.
				for(int i=0;i<chatMsgList.size();i++){
					ContentValues values = new ContentValues();
					values.put(MSGID, chatMsgList.get(i).getMsgId());
					values.put(SENDERID, chatMsgList.get(i).getSenderId());
					values.put(SENDTIME, chatMsgList.get(i).getSendTime());
					values.put(CONTENT, chatMsgList.get(i).getContent());
					values.put(ISCOME, chatMsgList.get(i).getIsCome());
					values.put(MSGTYPE, chatMsgList.get(i).getMsgType());
					values.put(ISREAD, chatMsgList.get(i).getIsRead());
					values.put(ISSEND, chatMsgList.get(i).getIsSend());
					values.put(ISTIMEVISIBLE, chatMsgList.get(i).isTimeVisible()?TIME_VISIBLE:TIME_INVISIBLE);
					JSONObject memoJson = null;
					if (!TextUtils.isEmpty(chatMsgList.get(i).getMemo())) {
						try {
							memoJson = new JSONObject(chatMsgList.get(i).getMemo());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (memoJson == null) {
						memoJson = new JSONObject();
					}
					// Unlike saveMsg, the list path also records isfrom_mypc in memo.
					memoJson.put("isfrom_mypc", chatMsgList.get(i).isFromMyPc);
					memoJson.put("readstate", chatMsgList.get(i).readState);
					memoJson.put("readinfo", chatMsgList.get(i).readStateStr);
					memoJson.put("readreq", chatMsgList.get(i).readReqState);
					chatMsgList.get(i).setMemo(memoJson.toString());
					values.put(MEMO, chatMsgList.get(i).getMemo());
					CAMLog.v(TAG, chatMsgList.get(i).getContent());
					db.replace(tablename, null, values);
				}
				db.setTransactionSuccessful();
			}catch (Throwable e) {
				CAMLog.v(TAG,e.toString());
			}finally{
				db.endTransaction();
			}
		}catch (Throwable e) {
			CAMLog.e(TAG, "消息数据库异常");
			throw new MsgRecordException();
		}
	}
	/**
	 * 刷新消息已读状态字段
	 */
	public synchronized void updateMsgReadState(String userId,ArrayList<ChatMessage> msgList){
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try{
			// msgList is not checked: a null or empty list throws here, inside the try, so the
			// error is logged and nothing is written.
			String tablename = quoteIdentifier(MESSAGE_TB+"_"+DbConst.getMsgRecType(msgList.get(0).getReceiveType())+"_"+userId);
			String createSQL = "CREATE table IF not EXISTS "+tablename+
					" (msgid TEXT unique PRIMARY KEY, senederid TEXT, sendtime TEXT,"+
					" content TEXT, iscome TEXT, msgtype TEXT, isread TEXT,"+
					" issend TEXT, istimevisible TEXT, memo TEXT)";
			db.execSQL(createSQL);
			// For each message the current memo is read from the row, the three read fields are
			// overlaid and the result written back, so keys such as isrecall are kept.
			for (int i = 0; i < msgList.size(); i++) {
				ContentValues values = new ContentValues();
				Cursor c = db.query(tablename, allColumns, MSGID
						+ " =?", new String[] { msgList.get(i).getMsgId() }, null,
						null, null);
				JSONObject json = new JSONObject();
				// msgid is unique, so the loop sees at most one row; with no row json stays empty
				// and the update below matches nothing.
				while(c.moveToNext()){
					String memo = c.getString(c.getColumnIndex(MEMO));
					if(!TextUtils.isEmpty(memo)){
						try {
							// A memo that fails to parse leaves json empty, so the stored memo is
							// replaced by just the three read fields.
							json = new JSONObject(memo);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				c.close();
				json.put("readstate", msgList.get(i).readState);
				json.put("readinfo", msgList.get(i).readStateStr);
				json.put("readreq", msgList.get(i).readReqState);
				values.put(MEMO, json.toString());
				// Only memo changes; the row's isread and other columns stay as they were.
				db.update(tablename, values, MSGID + " =?",
						new String[] { msgList.get(i).getMsgId() });
			}
			db.setTransactionSuccessful();
		}catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		}finally{
			db.endTransaction();
		}
	}
		
		
	/**
	 * 刷新消息已读请求字段
	 */
	public synchronized void updateMsgReadReq(String userId,int receiveType ,ArrayList<String> msgidArray, int readreqState){
		// Sets readreq in the memo of every listed msgid to one shared value and keeps the rest of
		// each memo; ids without a row are passed over because their update matches nothing.
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try{
			String tablename = quoteIdentifier(MESSAGE_TB+"_"+DbConst.getMsgRecType(receiveType)+"_"+userId);
			String createSQL = "CREATE table IF not EXISTS "+tablename+
					" (msgid TEXT unique PRIMARY KEY, senederid TEXT, sendtime TEXT,"+
					" content TEXT, iscome TEXT, msgtype TEXT, isread TEXT,"+
					" issend TEXT, istimevisible TEXT, memo TEXT)";
			db.execSQL(createSQL);
			for (int i = 0; i < msgidArray.size(); i++) {
				ContentValues values = new ContentValues();
				// msgid is set to the very id it is matched by, so the key does not change.
				values.put(MSGID, msgidArray.get(i));
				String createTB = "CREATE table IF not EXISTS "+tablename+
						" (msgid TEXT unique PRIMARY KEY, senederid TEXT, sendtime TEXT,"+
						" content TEXT, iscome TEXT, msgtype TEXT, isread TEXT,"+
						" issend TEXT, istimevisible TEXT, memo TEXT)";
				db.execSQL(createTB);
				Cursor c = db.query(tablename, allColumns, MSGID
						+ " =?", new String[] { msgidArray.get(i) }, null,
						null, null);
				JSONObject json = new JSONObject();
				while(c.moveToNext()){
					String memo = c.getString(c.getColumnIndex(MEMO));
					if(!TextUtils.isEmpty(memo)){
						try {
							json = new JSONObject(memo);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				c.close();
				// Only readreq is touched; readstate and readinfo keep whatever the stored memo
				// held.
				json.put("readreq", readreqState);
				values.put(MEMO, json.toString());
				db.update(tablename, values, MSGID + " =?",
						new String[] { msgidArray.get(i) });
			}
			db.setTransactionSuccessful();
		}catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * 更新消息发送状态
	 */
	public synchronized void updateMsgHasSend(String userId,String msgId,String currentMsgId,int receiveType,long sendTime){
		// The row found by msgId gets a new key, sendtime and issend 1 in one update. If
		// currentMsgId already belongs to another row, the unique key makes update throw; the
		// catch logs it and the row keeps its old values.
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try{
			String tablename = quoteIdentifier(MESSAGE_TB+"_"+DbConst.getMsgRecType(receiveType)+"_"+userId);
			String createSQL = "CREATE table IF not EXISTS "+tablename+
					" (msgid TEXT unique PRIMARY KEY, senederid TEXT, sendtime TEXT,"+
					" content TEXT, iscome TEXT, msgtype TEXT, isread TEXT,"+
					" issend TEXT, istimevisible TEXT, memo TEXT)";
			db.execSQL(createSQL);
			ContentValues values = new ContentValues();
			values.put(MSGID, currentMsgId);
			values.put(SENDTIME, sendTime);
			values.put(ISSEND, 1);
			// After this, later calls must use currentMsgId, since msgId no longer matches the
			// row.
			db.update(tablename, values, MSGID+ " =?", new String[]{msgId});
			db.setTransactionSuccessful();
		}catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		}finally{
			db.endTransaction();
		}
	}
	/**
	 * Same steps as updateMsgHasSend, with content replaced in the same update, so the key, time,
	 * content and send state change together or not at all.
	 */
	public synchronized void updateFileMsgHasSend(String userId,String msgId,String currentMsgId,int receiveType,long sendTime,String content){
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try{
			String tablename = quoteIdentifier(MESSAGE_TB+"_"+DbConst.getMsgRecType(receiveType)+"_"+userId);
			String createSQL = "CREATE table IF not EXISTS "+tablename+
					" (msgid TEXT unique PRIMARY KEY, senederid TEXT, sendtime TEXT,"+
					" content TEXT, iscome TEXT, msgtype TEXT, isread TEXT,"+
					" issend TEXT, istimevisible TEXT, memo TEXT)";
			db.execSQL(createSQL);
			ContentValues values = new ContentValues();
			values.put(MSGID, currentMsgId);
			values.put(SENDTIME, sendTime);
			values.put(CONTENT, content);
			values.put(ISSEND, 1);
			db.update(tablename, values, MSGID+ " =?", new String[]{msgId});
			db.setTransactionSuccessful();
		}catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * 更新消息发送状态
	 */
	public synchronized void updateMsgSendFail(String userId,String msgId,int receiveType){
		// Only issend changes, on the row whose msgid equals msgId; a missing row is an update of
		// zero rows and raises nothing.
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try{
			String tablename = quoteIdentifier(MESSAGE_TB+"_"+DbConst.getMsgRecType(receiveType)+"_"+userId);
			String createSQL = "CREATE table IF not EXISTS "+tablename+
					" (msgid TEXT unique PRIMARY KEY, senederid TEXT, sendtime TEXT,"+
					" content TEXT, iscome TEXT, msgtype TEXT, isread TEXT,"+
					" issend TEXT, istimevisible TEXT, memo TEXT)";
			db.execSQL(createSQL);
			ContentValues values = new ContentValues();
			values.put(ISSEND, 3);
			db.update(tablename, values, MSGID+ " =?", new String[]{msgId});
			db.setTransactionSuccessful();
		}catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		}finally{
			db.endTransaction();
		}
	}
	/**
	 * Same as updateMsgSendFail, with content also replaced in the same update.
	 */
	public synchronized void updateFileMsgSendFail(String userId,String msgId,int receiveType,String content){
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try{
			String tablename = quoteIdentifier(MESSAGE_TB+"_"+DbConst.getMsgRecType(receiveType)+"_"+userId);
			String createSQL = "CREATE table IF not EXISTS "+tablename+
					" (msgid TEXT unique PRIMARY KEY, senederid TEXT, sendtime TEXT,"+
					" content TEXT, iscome TEXT, msgtype TEXT, isread TEXT,"+
					" issend TEXT, istimevisible TEXT, memo TEXT)";
			db.execSQL(createSQL);
			ContentValues values = new ContentValues();
			values.put(ISSEND, 3);
			values.put(CONTENT, content);
			db.update(tablename, values, MSGID+ " =?", new String[]{msgId});
			db.setTransactionSuccessful();
		}catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		}finally{
			db.endTransaction();
		}
	}
	/**
	 * 更新消息内容
	 */
	public synchronized void updateMsgContent(String userId,String msgId,int receiveType,String content){
		// Replaces content alone on the row with msgId; memo, send and read state stay as stored.
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try{
			String tablename = quoteIdentifier(MESSAGE_TB+"_"+DbConst.getMsgRecType(receiveType)+"_"+userId);
			String createSQL = "CREATE table IF not EXISTS "+tablename+
					" (msgid TEXT unique PRIMARY KEY, senederid TEXT, sendtime TEXT,"+
					" content TEXT, iscome TEXT, msgtype TEXT, isread TEXT,"+
					" issend TEXT, istimevisible TEXT, memo TEXT)";
			db.execSQL(createSQL);
			ContentValues values = new ContentValues();
			values.put(CONTENT, content);
			db.update(tablename, values, MSGID+ " =?", new String[]{msgId});
			db.setTransactionSuccessful();
		}catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		}finally{
			db.endTransaction();
		}
	}
	/**
	 * 下载文件成功
	 * @param userId 聊天对象ID
	 * @param receiveType 接收人类型 个人 或 群组
	 * @param file 下载后的文件信息
	 */
	public synchronized void updateFile4DownLoadSuccess(String userId, int receiveType, FileBean file){
		// Rewrites the content of each stored file-body row whose ossid equals the downloaded
		// file's, using file.toString() as the new body.
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try{
			String tablename = quoteIdentifier(MESSAGE_TB+"_"+DbConst.getMsgRecType(receiveType)+"_"+userId);
			String createSQL = "CREATE table IF not EXISTS "+tablename+
					" (msgid TEXT unique PRIMARY KEY, senederid TEXT, sendtime TEXT,"+
					" content TEXT, iscome TEXT, msgtype TEXT, isread TEXT,"+
					" issend TEXT, istimevisible TEXT, memo TEXT)";
			db.execSQL(createSQL);
			// Every row whose msgtype equals 6 is scanned; the content of each is parsed by
			// JSONParseHelper.parseFileBody to find its ossid.
			Cursor cursor = db.query(tablename, allColumns, MSGTYPE + " =?",
					new String[] { String.valueOf(6) }, null, null,
					null);
			FileBean envelope = null;
			String content = null;
			// Serialized once before the loop, so each matching row receives the same new content.
			String nFileBody = file.toString();
			String msgId = null;
			ContentValues values = null;
			while (cursor.moveToNext()) {
				values = new ContentValues();
				content = cursor.getString(cursor.getColumnIndex(CONTENT));
				msgId = cursor.getString(cursor.getColumnIndex(MSGID));
				// Empty content skips the row before parsing, so the envelope left from an earlier
				// row is never compared for it.
				if(!TextUtils.isEmpty(content)){
					envelope = JSONParseHelper.parseFileBody(content);
				}else{
					continue;
				}
				// A null envelope or a different ossid skips the row; only rows of this one
				// conversation table are searched.
				if(envelope!=null && envelope.getOssid().equals(file.getOssid())){
					values.put(CONTENT, nFileBody);
				}else{
					continue;
				}
				//按照ossId更新,因为可能在不同的聊天窗口，发送同一个文件;更新之前检查是否含有
				db.update(tablename, values, MSGID +" =?",new String[] { msgId });
			}
			cursor.close();
			db.setTransactionSuccessful();
		}catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		}finally{
			db.endTransaction();
		}
	}
	/**
	 * Table and row come from the message itself (receive type, user id, msg id); content is
	 * replaced and issend set to 4 in a single update.
	 */
	public synchronized void updateMsgPicInfo(ChatMessage chatMessage,String content){
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try{
			String tablename = quoteIdentifier(MESSAGE_TB+"_"+DbConst.getMsgRecType(chatMessage.getReceiveType())+"_"+chatMessage.getUserId());
			String createSQL = "CREATE table IF not EXISTS "+tablename+
					" (msgid TEXT unique PRIMARY KEY, senederid TEXT, sendtime TEXT,"+
					" content TEXT, iscome TEXT, msgtype TEXT, isread TEXT,"+
					" issend TEXT, istimevisible TEXT, memo TEXT)";
			db.execSQL(createSQL);
			ContentValues values = new ContentValues();
			values.put(CONTENT, content);
			values.put(ISSEND, 4);
			db.update(tablename, values, MSGID+ " =?", new String[]{chatMessage.getMsgId()});
			db.setTransactionSuccessful();
		}catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		}finally{
			db.endTransaction();
		}
	}
	/**
	 * 修改语音消息的显示
	 * @param userId
	 * @param msgId
	 * @param receiveType
	 */
	public synchronized void updateMsgVoiceHasRead(String userId,String msgId,int receiveType){
		// Sets isread to 3 on the row with msgId; getNewCount counts only isread 0, so this also
		// drops the row from the unread count.
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try{
			String tablename = quoteIdentifier(MESSAGE_TB+"_"+DbConst.getMsgRecType(receiveType)+"_"+userId);
			String createSQL = "CREATE table IF not EXISTS "+tablename+
					" (msgid TEXT unique PRIMARY KEY, senederid TEXT, sendtime TEXT,"+
					" content TEXT, iscome TEXT, msgtype TEXT, isread TEXT,"+
					" issend TEXT, istimevisible TEXT, memo TEXT)";
			db.execSQL(createSQL);
			ContentValues values = new ContentValues();
			values.put(ISREAD, 3);
			db.update(tablename, values, MSGID+ " =?", new String[]{msgId});
			db.setTransactionSuccessful();
		}catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		}finally{
			db.endTransaction();
		}
	}
	/**
	 * 判断库中是否存在该该条消息
	 * @param chatMessage
	 * @return
	 */
	public synchronized boolean isExist(ChatMessage chatMessage){
		// Creating the table first means a lookup for an unseen conversation does not fail; it
		// simply finds no row.
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		boolean isExist = false;
		try{
			String tablename = quoteIdentifier(MESSAGE_TB+"_"+DbConst.getMsgRecType(chatMessage.getReceiveType())+"_"+chatMessage.getUserId());
			String createSQL = "CREATE table IF not EXISTS "+tablename+
					" (msgid TEXT unique PRIMARY KEY, senederid TEXT, sendtime TEXT,"+
					" content TEXT, iscome TEXT, msgtype TEXT, isread TEXT,"+
					" issend TEXT, istimevisible TEXT, memo TEXT)";
			db.execSQL(createSQL);
			Cursor c = db.query(tablename, new String[]{MSGID}, MSGID + " =?",new String[]{chatMessage.getMsgId()}, 
					null, null, null);
			// msgid is unique, so the count is 0 or 1; on any error the method returns false.
			if(c.getCount()>0){
				isExist = true;
			}
			c.close();
			db.setTransactionSuccessful();
		}catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		}finally{
			db.endTransaction();
		}
		return isExist;
	}
	/**
	 * 判断是否需要显示时间点
	 * @param chatMessage
	 * @return 是否需要显示时间点
	 */
	public synchronized boolean isTimeVisible(ChatMessage chatMessage){
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		boolean isTimeVisible = true;//默认显示时间
		try{
			String tablename = quoteIdentifier(MESSAGE_TB+"_"+DbConst.getMsgRecType(chatMessage.getReceiveType())+"_"+chatMessage.getUserId());
			String createSQL = "CREATE table IF not EXISTS "+tablename+
					" (msgid TEXT unique PRIMARY KEY, senederid TEXT, sendtime TEXT,"+
					" content TEXT, iscome TEXT, msgtype TEXT, isread TEXT,"+
					" issend TEXT, istimevisible TEXT, memo TEXT)";
			db.execSQL(createSQL);
			// Every sendtime is read in ascending order, so moveToLast lands on the greatest one,
			// the latest stored message.
			Cursor c = db.query(tablename, new String[]{SENDTIME}, null,null, 
					null, null, SENDTIME);
			/*
			 * 若查询到上一条消息，则时间毫秒差大于2分则为显示时间
			 * 若没有查询到上一条消息，说明是第一条则直接显示时间
			 * 若本地库异常则直接显示时间
			 */
			if(c.getCount()>0 && c.moveToLast()){
				long lastMsgSendTime = c.getLong(c.getColumnIndex(SENDTIME));
				// Worked example: latest stored 1,000,000 and new 1,130,000 give 130,000 ms, over
				// the 120,000 limit, so true; a new time of 1,100,000 gives 100,000, so false. abs
				// makes a message earlier than the latest compare the same way.
				long msTime = Math.abs(chatMessage.getSendTime()-lastMsgSendTime);
				c.close();
				return msTime > 1000*60*2;//时间毫秒差大于2分则为显示时间
			}
			c.close();
			db.setTransactionSuccessful();
		}catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		}finally{
			db.endTransaction();
		}
		// Reached for an empty table or after an error, and then returns the default true.
		return isTimeVisible;
	}
	/**
	 * 得到从某个时间段内的消息记录的消息ID集
	 * @param userId
	 * @userId receiveType 接收人类型 个人 或 群组
	 */
	public synchronized Set<String> getMsgFromTime(String userId,int receiveType,long fromTime,long untilTime){
		// Returns the msgids whose sendtime lies between fromTime and untilTime, both ends
		// included as BETWEEN does; the set carries no order.
		SQLiteDatabase db = getReadableDatabase();
		Set<String> msgIdSet = new HashSet<String>();
		db.beginTransaction();
		try{
			String tablename = quoteIdentifier(MESSAGE_TB+"_"+DbConst.getMsgRecType(receiveType)+"_"+userId);
			String createSQL = "CREATE table IF not EXISTS "+tablename+
					" (msgid TEXT unique PRIMARY KEY, senederid TEXT, sendtime TEXT,"+
					" content TEXT, iscome TEXT, msgtype TEXT, isread TEXT,"+
					" issend TEXT, istimevisible TEXT, memo TEXT)";
			db.execSQL(createSQL);
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ");
			sb.append(MSGID);
			sb.append(" from ");
			sb.append(tablename);
			sb.append(" WHERE ");
			sb.append(SENDTIME);
			sb.append(" BETWEEN ");
			// The bounds are longs written into the SQL text rather than bound as arguments.
			sb.append(String.valueOf(fromTime));
			sb.append(" AND ");
			sb.append(String.valueOf(untilTime));
			String sql = sb.toString();
			Cursor c = db.rawQuery(sql, null);
			while(c.moveToNext()){
				msgIdSet.add(c.getString(c.getColumnIndex(MSGID)));
			}
			c.close();
			db.setTransactionSuccessful();
		}catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		}finally{
			db.endTransaction();
		}
		return msgIdSet;
	}
	/**
	 * 得到最后一条聊天记录
	 * @param userId
	 * @param receiveType 接收人类型 个人 或 群组
	 * @return
	 */
	public synchronized ChatMessage getLastMsg(String userId,int receiveType) {
		SQLiteDatabase db = getReadableDatabase();
		ChatMessage message = null;
		db.beginTransaction();
		Cursor cursor = null;
		try {
			// 定义一个字符串变量用来保存聊天记录的表名
			String tablename = quoteIdentifier(MESSAGE_TB+"_"+DbConst.getMsgRecType(receiveType)+"_"+userId);
			String createSQL = "CREATE table IF not EXISTS "+tablename+
					" (msgid TEXT unique PRIMARY KEY, senederid TEXT, sendtime TEXT,"+
					" content TEXT, iscome TEXT, msgtype TEXT, isread TEXT,"+
					" issend TEXT, istimevisible TEXT, memo TEXT)";
			db.execSQL(createSQL);
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ");
			sb.append(MSGID); sb.append(",");
			sb.append(SENDERID); sb.append(",");
			sb.append(SENDTIME); sb.append(",");
			sb.append(CONTENT);	sb.append(",");
			sb.append(ISCOME); sb.append(",");
			sb.append(MSGTYPE); sb.append(",");
			sb.append(ISREAD); sb.append(",");
			sb.append(ISSEND); sb.append(",");
			sb.append(ISTIMEVISIBLE); sb.append(",");
			sb.append(MEMO);
			sb.append(" from ");
			sb.append(tablename);
			sb.append(" ORDER BY ");
			sb.append(SENDTIME);
			// DESC LIMIT 0,1 keeps only the row with the greatest sendtime, so the loop runs at
			// most once and message stays null for an empty table.
			sb.append(" DESC LIMIT 0,1");
			String querySql = sb.toString();
			cursor = db.rawQuery(querySql, null);
			
			while (cursor.moveToNext()) {
				// 获取表里的每一行的信息
				message = new ChatMessage();
				message.setMsgId(cursor.getString(cursor.getColumnIndex(MSGID)));
				message.setUserId(userId);
				// receiveType 1 names the conversation after a staff member; any other value
				// treats userId as a group id, sets groupId and looks up the group name.
				if(receiveType == 1){
					if("00000000000000000000000000000000".equals(userId)){
						message.setUserName("系统管理员");
					}else{
						message.setUserName(GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(), userId));
					}
				}else{
					message.setGroupId(userId);
					message.setUserName(GetUserUtil.getGroupName(CAMApp.getInstance().getTenant(), userId));
				}
				
				message.setReceiveType(receiveType);
				String senderId = cursor.getString(cursor.getColumnIndex(SENDERID));
				message.setSenderId(senderId);
				// The sender's name uses this helper's tenant field, while the conversation name
				// above uses the tenant from CAMApp.
				message.setSenderName(GetUserUtil.getStaffName(tenant, senderId));
				message.setSendTime((cursor.getLong(cursor.getColumnIndex(SENDTIME))));
				
				String content = cursor.getString(cursor.getColumnIndex(CONTENT));
				message.setContent(content);
				message.setIsCome(cursor.getInt(cursor.getColumnIndex(ISCOME)));
				message.setIsRead(cursor.getInt(cursor.getColumnIndex(ISREAD)));
				message.setIsSend(cursor.getInt(cursor.getColumnIndex(ISSEND)));
				message.setTimeVisible(cursor.getInt(cursor.getColumnIndex(ISTIMEVISIBLE)) == TIME_VISIBLE?true:false);
				
				// msgtype is stored as TEXT and read with getInt; type 4 content is parsed into a
				// ChatLocation, type 1997 content into rich text and images, and other types keep
				// only the raw content.
				int msgType = cursor.getInt(cursor.getColumnIndex(MSGTYPE));
				switch (msgType) {
				case 4:
					ChatLocation location = JSONParseHelper.parseChatLocation(content);
					if (location != null) {
						message.setLocation(location);
					}
					break;
				case 1997:
					message.setText(JSONParseHelper.parseRichTextChars(content));
					message.setTextImages(JSONParseHelper.parseRichTextImages(content));
					break;
				default:
					break;
				}
				message.setMsgType(msgType);
				message.setMemo(cursor.getString(cursor.getColumnIndex(MEMO)));
				// Memo fills the recall and read fields; a missing key gives false, 0 or an empty
				// string, and an unparsable memo leaves the ChatMessage defaults in place.
				if(!TextUtils.isEmpty(message.getMemo())){
					try {
						JSONObject rootJson = new JSONObject(message.getMemo());
						message.isRecall = rootJson.optBoolean("isrecall", false);
						message.recallTime = rootJson.optLong("recalltime");
						message.readState = rootJson.optInt("readstate", 0);
						message.readStateStr = rootJson.optString("readinfo");
						message.readReqState = rootJson.optInt("readreq", 0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		}finally{
			db.endTransaction();
		}
		return message;
	}
	
	/**
	 * 分页得到聊天记录
	 * @param userId
	 * @param receiveType 接收人类型 个人 或 群组
	 * @return
	 */
	public synchronized List<ChatMessage> getMsg(String userId, int receiveType,int offset,int limit) {
		// Returns one page of the conversation, oldest message first within the page; an error
		// returns whatever was collected before it, possibly an empty list.
		SQLiteDatabase db = getReadableDatabase();
		List<ChatMessage> messages = new ArrayList<ChatMessage>();
		db.beginTransaction();
		try {
			// 定义一个字符串变量用来保存聊天记录的表名
			String tablename = quoteIdentifier(MESSAGE_TB+"_"+DbConst.getMsgRecType(receiveType)+"_"+userId);
			String createSQL = "CREATE table IF not EXISTS "+tablename+
					" (msgid TEXT unique PRIMARY KEY, senederid TEXT, sendtime TEXT,"+
					" content TEXT, iscome TEXT, msgtype TEXT, isread TEXT,"+
					" issend TEXT, istimevisible TEXT, memo TEXT)";
			db.execSQL(createSQL);
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ");
			sb.append(MSGID); sb.append(",");
			sb.append(SENDERID); sb.append(",");
			sb.append(SENDTIME); sb.append(",");
			sb.append(CONTENT);	sb.append(",");
			sb.append(ISCOME); sb.append(",");
			sb.append(MSGTYPE); sb.append(",");
			sb.append(ISREAD); sb.append(",");
			sb.append(ISSEND); sb.append(",");
			sb.append(ISTIMEVISIBLE); sb.append(",");
			sb.append(MEMO);
			sb.append(" from ");
			sb.append(tablename);
			sb.append(" ORDER BY ");
			sb.append(SENDTIME);
			// Newest first with offset and limit, then reversed below: with 50 rows, offset 0 and
			// limit 20 take the 20 latest, offset 20 the 20 before those, and each page is
			// returned oldest first.
			sb.append(" DESC LIMIT ");
			sb.append(offset);
			sb.append(",");
			sb.append(limit);
			String querySql = sb.toString();
			Cursor cursor = db.rawQuery(querySql, null);
			
			ChatMessage message = null;
			while (cursor.moveToNext()) {
				// 获取表里的每一行的信息
				message = new ChatMessage();
				message.setMsgId(cursor.getString(cursor.getColumnIndex(MSGID)));
				message.setUserId(userId);
				message.setReceiveType(receiveType);
				String senderId = cursor.getString(cursor.getColumnIndex(SENDERID));
				message.setSenderId(senderId);
				message.setSenderName(GetUserUtil.getStaffName(tenant, senderId));
				// The conversation's name, as getLastMsg sets it: a recalled row of a chat reads it.
				message.setUserName(receiveType == 1 ? GetUserUtil.getStaffName(tenant, userId) : GetUserUtil.getGroupName(tenant, userId));
				message.setSendTime((cursor.getLong(cursor.getColumnIndex(SENDTIME))));
				
				String content = cursor.getString(cursor.getColumnIndex(CONTENT));
				message.setContent(content);
				message.setIsCome(cursor.getInt(cursor.getColumnIndex(ISCOME)));
				message.setIsRead(cursor.getInt(cursor.getColumnIndex(ISREAD)));
				message.setIsSend(cursor.getInt(cursor.getColumnIndex(ISSEND)));
				message.setTimeVisible(cursor.getInt(cursor.getColumnIndex(ISTIMEVISIBLE)) == TIME_VISIBLE?true:false);
				
				// Same per-type parsing as getLastMsg: only types 4 and 1997 get extra fields from
				// content.
				int msgType = cursor.getInt(cursor.getColumnIndex(MSGTYPE));
				switch (msgType) {
				case 4:
					ChatLocation location = JSONParseHelper.parseChatLocation(content);
					if (location != null) {
						message.setLocation(location);
					}
					break;
				case 1997:
					message.setText(JSONParseHelper.parseRichTextChars(content));
					message.setTextImages(JSONParseHelper.parseRichTextImages(content));
					break;
				default:
					break;
				}
				message.setMsgType(msgType);
				message.setMemo(cursor.getString(cursor.getColumnIndex(MEMO)));
				if(!TextUtils.isEmpty(message.getMemo())){
					try {
						JSONObject rootJson = new JSONObject(message.getMemo());
						message.isRecall = rootJson.optBoolean("isrecall", false);
						message.recallTime = rootJson.optLong("recalltime");
						message.readState = rootJson.optInt("readstate", 0);
						message.readStateStr = rootJson.optString("readinfo");
						message.readReqState = rootJson.optInt("readreq", 0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				messages.add(message);
				message = null;
			}
			cursor.close();
			//倒置结果，避免逆向显示
			Collections.reverse(messages);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		}finally{
			db.endTransaction();
		}
		return messages;
	}
	/**
	 * 获取某种类型的消息
	 * @param userId 聊天对象ID
	 * @param receiveType 接受类型：个人或者群组
	 * @param msgTypes 需要查询的消息类型编码,注意消息如果添加的不全，只有指定的消息能被映射
	 * @return 消息数组
	 */
	public synchronized ArrayList<ChatMessage> getTxtMsgAll(String userId, int receiveType,int msgTypes[]){
		// Reads the whole table and keeps only rows whose msgtype appears in msgTypes; an empty
		// array returns an empty list.
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
		db.beginTransaction();
		try {
			// 定义一个字符串变量用来保存聊天记录的表名
			String tablename = quoteIdentifier(MESSAGE_TB+"_"+DbConst.getMsgRecType(receiveType)+"_"+userId);
			String createSQL = "CREATE table IF not EXISTS "+tablename+
					" (msgid TEXT unique PRIMARY KEY, senederid TEXT, sendtime TEXT,"+
					" content TEXT, iscome TEXT, msgtype TEXT, isread TEXT,"+
					" issend TEXT, istimevisible TEXT, memo TEXT)";
			db.execSQL(createSQL);
			// No ORDER BY, so rows arrive in the order SQLite returns them, and recordLoc follows
			// that order.
			Cursor cursor = db.query(tablename, allColumns,null, null, null, null, null);
			
			ChatMessage message = null;
			// recordLoc counts down from the row total and is assigned before the type filter, so
			// skipped rows still use up a number: with 5 rows they get 5, 4, 3, 2, 1 whichever are
			// kept.
			int totalNum = cursor.getCount();
			while (cursor.moveToNext()) {
				// 获取表里的每一行的信息
				message = new ChatMessage();
				message.setMsgId(cursor.getString(cursor.getColumnIndex(MSGID)));
				message.setUserId(userId);
				message.setReceiveType(receiveType);
				String senderId = cursor.getString(cursor.getColumnIndex(SENDERID));
				message.setSenderId(senderId);
				message.setSenderName(GetUserUtil.getStaffName(tenant, senderId));
				message.setSendTime((cursor.getLong(cursor.getColumnIndex(SENDTIME))));
				
				message.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
				message.setIsCome(cursor.getInt(cursor.getColumnIndex(ISCOME)));
				message.setIsRead(cursor.getInt(cursor.getColumnIndex(ISREAD)));
				message.setIsSend(cursor.getInt(cursor.getColumnIndex(ISSEND)));
				message.setTimeVisible(cursor.getInt(cursor.getColumnIndex(ISTIMEVISIBLE)) == TIME_VISIBLE?true:false);
				int msgType = cursor.getInt(cursor.getColumnIndex(MSGTYPE));
				message.setMsgType(msgType);
				message.setMemo(cursor.getString(cursor.getColumnIndex(MEMO)));
				// Only the recall fields are read from memo here; the read-state fields keep their
				// ChatMessage defaults.
				if(!TextUtils.isEmpty(message.getMemo())){
					try {
						JSONObject rootJson = new JSONObject(message.getMemo());
						message.isRecall = rootJson.optBoolean("isrecall", false);
						message.recallTime = rootJson.optLong("recalltime");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				message.recordLoc = totalNum--;
				for(int i=0;i<msgTypes.length;i++){
					if(msgType==msgTypes[i]){
						messages.add(message);
						break;
					}
				}
				message = null;
			}
			cursor.close();
			//倒置结果，避免逆向显示
			Collections.reverse(messages);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		}finally{
			db.endTransaction();
		}
		return messages;
	}
	/**
	 * 获取文件消息
	 * @param userId 聊天对象ID
	 * @param receiveType 接受类型：个人或者群组
	 * @return 消息数组
	 */
	public synchronized ArrayList<ChatMessage> getFileMsgAll(String userId, int receiveType){
		// Same scan and numbering as getTxtMsgAll with the filter fixed to msgtype 6; memo is
		// copied but not parsed, so recall and read fields stay at their defaults.
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
		db.beginTransaction();
		try {
			// 定义一个字符串变量用来保存聊天记录的表名
			String tablename = quoteIdentifier(MESSAGE_TB+"_"+DbConst.getMsgRecType(receiveType)+"_"+userId);
			String createSQL = "CREATE table IF not EXISTS "+tablename+
					" (msgid TEXT unique PRIMARY KEY, senederid TEXT, sendtime TEXT,"+
					" content TEXT, iscome TEXT, msgtype TEXT, isread TEXT,"+
					" issend TEXT, istimevisible TEXT, memo TEXT)";
			db.execSQL(createSQL);
			Cursor cursor = db.query(tablename, allColumns,null, null, null, null, null);
			
			ChatMessage message = null;
			int totalNum = cursor.getCount();
			while (cursor.moveToNext()) {
				// 获取表里的每一行的信息
				message = new ChatMessage();
				message.setMsgId(cursor.getString(cursor.getColumnIndex(MSGID)));
				message.setUserId(userId);
				message.setReceiveType(receiveType);
				String senderId = cursor.getString(cursor.getColumnIndex(SENDERID));
				message.setSenderId(senderId);
				message.setSenderName(GetUserUtil.getStaffName(tenant, senderId));
				message.setSendTime((cursor.getLong(cursor.getColumnIndex(SENDTIME))));
				
				message.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
				message.setIsCome(cursor.getInt(cursor.getColumnIndex(ISCOME)));
				message.setIsRead(cursor.getInt(cursor.getColumnIndex(ISREAD)));
				message.setIsSend(cursor.getInt(cursor.getColumnIndex(ISSEND)));
				message.setTimeVisible(cursor.getInt(cursor.getColumnIndex(ISTIMEVISIBLE)) == TIME_VISIBLE?true:false);
				int msgType = cursor.getInt(cursor.getColumnIndex(MSGTYPE));
				message.setMsgType(msgType);
				message.setMemo(cursor.getString(cursor.getColumnIndex(MEMO)));
				// Numbered before the type test, so a row's recordLoc here equals the one
				// getMsgAll gives the same row in the same scan.
				message.recordLoc = totalNum--;
				if(msgType==6){
					messages.add(message);
				}
				message = null;
			}
			cursor.close();
			//倒置结果，避免逆向显示
			Collections.reverse(messages);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		}finally{
			db.endTransaction();
		}
		return messages;
	}
	/**
	 * 获取所有类型的消息
	 * @param userId 聊天对象ID
	 * @param receiveType 接受类型：个人或者群组
	 * @return 消息数组
	 */
	public synchronized ArrayList<ChatMessage> getMsgAll(String userId, int receiveType){
		// Loads every row of the conversation with recall fields from memo; no paging, so the
		// whole table is held in memory at once.
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
		db.beginTransaction();
		try {
			// 定义一个字符串变量用来保存聊天记录的表名
			String tablename = quoteIdentifier(MESSAGE_TB+"_"+DbConst.getMsgRecType(receiveType)+"_"+userId);
			String createSQL = "CREATE table IF not EXISTS "+tablename+
					" (msgid TEXT unique PRIMARY KEY, senederid TEXT, sendtime TEXT,"+
					" content TEXT, iscome TEXT, msgtype TEXT, isread TEXT,"+
					" issend TEXT, istimevisible TEXT, memo TEXT)";
			db.execSQL(createSQL);
			Cursor cursor = db.query(tablename, allColumns,null, null, null, null, null);
			
			ChatMessage message = null;
			int totalNum = cursor.getCount();
			while (cursor.moveToNext()) {
				// 获取表里的每一行的信息
				message = new ChatMessage();
				message.setMsgId(cursor.getString(cursor.getColumnIndex(MSGID)));
				message.setUserId(userId);
				message.setReceiveType(receiveType);
				String senderId = cursor.getString(cursor.getColumnIndex(SENDERID));
				message.setSenderId(senderId);
				message.setSenderName(GetUserUtil.getStaffName(tenant, senderId));
				message.setSendTime((cursor.getLong(cursor.getColumnIndex(SENDTIME))));
				
				message.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
				message.setIsCome(cursor.getInt(cursor.getColumnIndex(ISCOME)));
				message.setIsRead(cursor.getInt(cursor.getColumnIndex(ISREAD)));
				message.setIsSend(cursor.getInt(cursor.getColumnIndex(ISSEND)));
				message.setTimeVisible(cursor.getInt(cursor.getColumnIndex(ISTIMEVISIBLE)) == TIME_VISIBLE?true:false);
				int msgType = cursor.getInt(cursor.getColumnIndex(MSGTYPE));
				message.setMsgType(msgType);
				message.setMemo(cursor.getString(cursor.getColumnIndex(MEMO)));
				if(!TextUtils.isEmpty(message.getMemo())){
					try {
						JSONObject rootJson = new JSONObject(message.getMemo());
						message.isRecall = rootJson.optBoolean("isrecall", false);
						message.recallTime = rootJson.optLong("recalltime");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Rows read as 3, 2, 1 end up as 1, 2, 3 after the reverse below, so list position
				// and recordLoc rise together.
				message.recordLoc = totalNum--;
				messages.add(message);
				message = null;
			}
			cursor.close();
			//倒置结果，避免逆向显示
			Collections.reverse(messages);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		}finally{
			db.endTransaction();
		}
		return messages;
	}
	/**
	 * Collects PicInfo entries from rows of type 2 and 1997, each stamped with its row's sendtime
	 * and the recordLoc that getMsgAll would give that row.
	 */
	public synchronized ArrayList<PicInfo> getPicInfos4HisPic(String userId, int receiveType){
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		ArrayList<PicInfo> picInfos = new ArrayList<PicInfo>();
		try {
			// 定义一个字符串变量用来保存聊天记录的表名
			String tablename = quoteIdentifier(MESSAGE_TB+"_"+DbConst.getMsgRecType(receiveType)+"_"+userId);
			String createSQL = "CREATE table IF not EXISTS "+tablename+
					" (msgid TEXT unique PRIMARY KEY, senederid TEXT, sendtime TEXT,"+
					" content TEXT, iscome TEXT, msgtype TEXT, isread TEXT,"+
					" issend TEXT, istimevisible TEXT, memo TEXT)";
			db.execSQL(createSQL);
			Cursor cursor = db.query(tablename, allColumns,null, null, null, null, null);
			int totalNum = cursor.getCount();
			while (cursor.moveToNext()) {
				int isCome = cursor.getInt(cursor.getColumnIndex(ISCOME));
				int msgType = cursor.getInt(cursor.getColumnIndex(MSGTYPE));
				long sendTime = cursor.getLong(cursor.getColumnIndex(SENDTIME));
				// Rows of other types still decrement totalNum, which keeps recordLoc in step with
				// getMsgAll's numbering for the same scan.
				if(msgType!=2 && msgType!=1997){
					totalNum--;
					continue;
				}
				PicInfo picInfo = null;
				switch (msgType) {
				case 2:
					// Incoming rows (iscome 1) pass the row's sender id to the parser; all others
					// pass the current user's id from CAMApp.
					picInfo = isCome==1?JSONParseHelper.parsePicInfoFromArrayString(
							cursor.getString(cursor.getColumnIndex(CONTENT)),cursor.getString(cursor.getColumnIndex(SENDERID)))
							:JSONParseHelper.parsePicInfoFromArrayString(
									cursor.getString(cursor.getColumnIndex(CONTENT)),CAMApp.getInstance().getSelfId());
					picInfo.sendTime = sendTime;
					picInfo.recordLoc = totalNum--;
					picInfos.add(picInfo);
					break;
				case 1997:
					ArrayList<PicInfo> picInfoList4Rich = isCome==1?JSONParseHelper.parsePicInfoFromRichTextContent(
							cursor.getString(cursor.getColumnIndex(CONTENT)),cursor.getString(cursor.getColumnIndex(SENDERID)))
							:JSONParseHelper.parsePicInfoFromRichTextContent(
									cursor.getString(cursor.getColumnIndex(CONTENT)),CAMApp.getInstance().getSelfId());
					// Every picture of one type-1997 row shares that row's sendtime and recordLoc,
					// and totalNum drops once per row: rows of types 1, 2 and 1997 with two
					// pictures give 2 for the type-2 picture and 1 for both rich ones.
					for(int i=0;i<picInfoList4Rich.size();i++){
						PicInfo picInfo4Rich = picInfoList4Rich.get(i);
						picInfo4Rich.sendTime = sendTime;
						picInfo4Rich.recordLoc = totalNum;
					}
					picInfos.addAll(picInfoList4Rich);
					totalNum--;
					break;
				}
			}
			// Unlike getMsgAll, the list is not reversed, so entries stay in query order with
			// recordLoc falling.
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		}finally{
			db.endTransaction();
		}
		return picInfos;
	}
	/**
	 * 获得数据库中所有表名集合
	 */
	public synchronized ArrayList<String> getAllTableName(){
		// Lists every table in the file sorted by name, not only the conversation tables made by
		// this class.
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		ArrayList<String> tableNames = new ArrayList<String>();
		try {
			String sql = "select name from sqlite_master where type='table' order by name";
			Cursor cusor = db.rawQuery(sql,null);
			String tableName = null;
			while(cusor.moveToNext()){
				// Column 0 is the only selected column, the table name.
				tableName = cusor.getString(0);
				tableNames.add(tableName);
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		}finally{
			db.endTransaction();
		}
		return tableNames;
	}
	/**
	 * Builds PicInfo entries for the conversation's type-2 and type-1997 rows in ascending
	 * sendtime, choosing the sender id as getPicInfos4HisPic does but without setting sendTime or
	 * recordLoc.
	 */
	public synchronized ArrayList<PicInfo> getPicInfos(String userId, int receiveType) {
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		//最终要展示的可查看大图简略图的数据集
		ArrayList<PicInfo> picInfos = new ArrayList<PicInfo>();
		try {
			// 定义一个字符串变量用来保存聊天记录的表名
			String tablename = quoteIdentifier(MESSAGE_TB+"_"+DbConst.getMsgRecType(receiveType)+"_"+userId);
			String createSQL = "CREATE table IF not EXISTS "+tablename+
					" (msgid TEXT unique PRIMARY KEY, senederid TEXT, sendtime TEXT,"+
					" content TEXT, iscome TEXT, msgtype TEXT, isread TEXT,"+
					" issend TEXT, istimevisible TEXT, memo TEXT)";
			db.execSQL(createSQL);
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ");
			sb.append(SENDERID); sb.append(",");
			sb.append(CONTENT);	sb.append(",");
			sb.append(ISCOME); sb.append(",");
			sb.append(MSGTYPE);
			sb.append(" from ");
			sb.append(tablename);
			sb.append(" WHERE ");
			sb.append(MSGTYPE);
			sb.append(" =");
			sb.append(2);
			sb.append(" OR ");
			sb.append(MSGTYPE);
			sb.append(" =");
			sb.append(1997);
			sb.append(" ORDER BY ");
			sb.append(SENDTIME);
			String querySql = sb.toString();
			Cursor cursor = db.rawQuery(querySql, null);
			while (cursor.moveToNext()) {
				int isCome = cursor.getInt(cursor.getColumnIndex(ISCOME));
				int msgType = cursor.getInt(cursor.getColumnIndex(MSGTYPE));
				switch (msgType) {
				case 2:
					picInfos.add(isCome==1?
							JSONParseHelper.parsePicInfoFromArrayString(
									cursor.getString(cursor.getColumnIndex(CONTENT)),cursor.getString(cursor.getColumnIndex(SENDERID)))
									:JSONParseHelper.parsePicInfoFromArrayString(
											cursor.getString(cursor.getColumnIndex(CONTENT)),CAMApp.getInstance().getSelfId()));
					break;
				case 1997:
					picInfos.addAll(isCome==1?JSONParseHelper.parsePicInfoFromRichTextContent(
							cursor.getString(cursor.getColumnIndex(CONTENT)),cursor.getString(cursor.getColumnIndex(SENDERID)))
							:JSONParseHelper.parsePicInfoFromRichTextContent(
									cursor.getString(cursor.getColumnIndex(CONTENT)),CAMApp.getInstance().getSelfId()));
					break;
				}
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		}finally{
			db.endTransaction();
		}
		return picInfos;
	}
	/**
	 * Returns the row with msgId as a ChatMessage, or null when there is none or an error was
	 * logged. Unlike getLastMsg, no conversation name is set and no location or rich text is
	 * parsed from content.
	 */
	public synchronized ChatMessage getChatMessage(String userId,int receiveType,String msgId){
		SQLiteDatabase db = getReadableDatabase();
		ChatMessage message = null;
		db.beginTransaction();
		try {
			// 定义一个字符串变量用来保存聊天记录的表名
			String tablename = quoteIdentifier(MESSAGE_TB+"_"+DbConst.getMsgRecType(receiveType)+"_"+userId);
			String createSQL = "CREATE table IF not EXISTS "+tablename+
					" (msgid TEXT unique PRIMARY KEY, senederid TEXT, sendtime TEXT,"+
					" content TEXT, iscome TEXT, msgtype TEXT, isread TEXT,"+
					" issend TEXT, istimevisible TEXT, memo TEXT)";
			db.execSQL(createSQL);
			Cursor cursor = db.query(tablename, allColumns,MSGID+" =?",new String[]{msgId}, null, null, null);
			while (cursor.moveToNext()) {
				// 获取表里的每一行的信息
				message = new ChatMessage();
				message.setMsgId(cursor.getString(cursor.getColumnIndex(MSGID)));
				message.setUserId(userId);
				message.setReceiveType(receiveType);
				String senderId = cursor.getString(cursor.getColumnIndex(SENDERID));
				message.setSenderId(senderId);
				message.setSenderName(GetUserUtil.getStaffName(tenant, senderId));
				message.setSendTime(cursor.getLong(cursor.getColumnIndex(SENDTIME)));
				message.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
				message.setIsCome(cursor.getInt(cursor.getColumnIndex(ISCOME)));
				message.setIsRead(cursor.getInt(cursor.getColumnIndex(ISREAD)));
				message.setIsSend(cursor.getInt(cursor.getColumnIndex(ISSEND)));
				message.setTimeVisible(cursor.getInt(cursor.getColumnIndex(ISTIMEVISIBLE)) == TIME_VISIBLE?true:false);
				message.setMsgType(cursor.getInt(cursor.getColumnIndex(MSGTYPE)));
				message.setMemo(cursor.getString(cursor.getColumnIndex(MEMO)));
				if(!TextUtils.isEmpty(message.getMemo())){
					try {
						JSONObject rootJson = new JSONObject(message.getMemo());
						message.isRecall = rootJson.optBoolean("isrecall", false);
						message.recallTime = rootJson.optLong("recalltime");
						message.readState = rootJson.optInt("readstate", 0);
						message.readStateStr = rootJson.optString("readinfo");
						message.readReqState = rootJson.optInt("readreq", 0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		}finally{
			db.endTransaction();
		}
		return message;
	}
	/**
	 * 查询未读取的消息数量
	 * @param userId 聊条对象id
	 * @receiveType 接收人类型 个人 或 群组
	 * @return 未读取的消息总数
	 */
	public synchronized int getNewCount(String userId,int receiveType){
		// Counts incoming rows still at isread 0 by the cursor's row count; rows moved to 1, 2 or
		// 3 by the clear and voice methods no longer count.
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		int newCount = 0;
		try {
			// 定义一个字符串变量用来保存聊天记录的表名
			String tablename = quoteIdentifier(MESSAGE_TB+"_"+DbConst.getMsgRecType(receiveType)+"_"+userId);
			String createSQL = "CREATE table IF not EXISTS "+tablename+
					" (msgid TEXT unique PRIMARY KEY, senederid TEXT, sendtime TEXT,"+
					" content TEXT, iscome TEXT, msgtype TEXT, isread TEXT,"+
					" issend TEXT, istimevisible TEXT, memo TEXT)";
			db.execSQL(createSQL);
			Cursor cursor = db.query(tablename, new String[] {ISREAD},
					ISREAD + " =? and " + ISCOME + " =?",
					new String[] { String.valueOf(0),
							String.valueOf(1) }, null, null,
					null);
			newCount = cursor.getCount();
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		}finally{
			db.endTransaction();
		}
		return newCount;
	}
	/**
	 * 删除聊天数据表
	 * @param userId 聊条对象id
	 * @receiveType 接收人类型 个人 或 群组
	 */
	public synchronized void delete(String userId,int receiveType){
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try{
			// Removes every row but keeps the table. No CREATE runs first, so for a conversation
			// without a table the statement fails and the error is only logged.
			db.execSQL("delete from "+quoteIdentifier(MESSAGE_TB+"_"+DbConst.getMsgRecType(receiveType)+"_"+userId));
			db.setTransactionSuccessful();
		}catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		}finally{
			db.endTransaction();
		}
	}
	/**
	 * 删除单条消息
	 * @param userId 聊条对象id
	 * @receiveType 接收人类型 个人 或 群组
	 */
	public synchronized void deleteMsg(String userId,int receiveType,long nowTime){
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try{
			String tablename = quoteIdentifier(MESSAGE_TB+"_"+DbConst.getMsgRecType(receiveType)+"_"+userId);
			String createSQL = "CREATE table IF not EXISTS "+tablename+
					" (msgid TEXT unique PRIMARY KEY, senederid TEXT, sendtime TEXT,"+
					" content TEXT, iscome TEXT, msgtype TEXT, isread TEXT,"+
					" issend TEXT, istimevisible TEXT, memo TEXT)";
			db.execSQL(createSQL);
			// The key matched is userId followed by nowTime, e.g. "u1" and 5000 match msgid
			// "u15000"; a row whose msgid was built any other way is left alone.
			db.delete(tablename, MSGID + " =?", new String[] { userId + nowTime });
			db.setTransactionSuccessful();
		}catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		}finally{
			db.endTransaction();
		}
	}
	/**
	 * 清除某个聊天会话中的未读消息，在查看chatActivity 时调取 
	 * @param userId 聊条对象id
	 * @receiveType 接收人类型 个人 或 群组
	 */
	public synchronized void clearNoReadCount(String userId,int receiveType){
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try{
			String tablename = quoteIdentifier(MESSAGE_TB+"_"+DbConst.getMsgRecType(receiveType)+"_"+userId);
			String createSQL = "CREATE table IF not EXISTS "+tablename+
					" (msgid TEXT unique PRIMARY KEY, senederid TEXT, sendtime TEXT,"+
					" content TEXT, iscome TEXT, msgtype TEXT, isread TEXT,"+
					" issend TEXT, istimevisible TEXT, memo TEXT)";
			db.execSQL(createSQL);
			ContentValues values = new ContentValues();
			values.put(ISREAD, 1);
			// Incoming unread rows (isread 0, iscome 1) whose msgtype is not 3 become isread 1.
			db.update(tablename, values, ISREAD + " =? and " + ISCOME
					+ " =? and " + MSGTYPE + " !=?",
					new String[] { String.valueOf(0),
							String.valueOf(1),
							String.valueOf(3) });
			ContentValues values2 = new ContentValues();
			values2.put(ISREAD, 2);
			// The remaining incoming unread rows of msgtype 3 become isread 2; the two updates
			// match disjoint rows, so their order does not change the result, and both commit or
			// neither does.
			db.update(tablename, values2, ISREAD + " =? and " + ISCOME
					+ " =? and " + MSGTYPE + " =?",
					new String[] { String.valueOf(0),
							String.valueOf(1),
							String.valueOf(3) });
			db.setTransactionSuccessful();
		}catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * 根据回执清楚该消息及之前的所有未读消息，在收到回执消息后调用
	 * @param userId 聊条对象id
	 * @receiveType 接收人类型 个人 或 群组
	 * @param sendTime 回执时间
	 */
	public synchronized void clearNoReadCountByReceipt(String userId,int receiveType,long sendTime){
		// Runs the same two updates as clearNoReadCount, limited to rows whose sendtime is at or
		// before sendTime, so messages newer than the receipt stay unread.
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try{
			String tablename = quoteIdentifier(MESSAGE_TB+"_"+DbConst.getMsgRecType(receiveType)+"_"+userId);
			String createSQL = "CREATE table IF not EXISTS "+tablename+
					" (msgid TEXT unique PRIMARY KEY, senederid TEXT, sendtime TEXT,"+
					" content TEXT, iscome TEXT, msgtype TEXT, isread TEXT,"+
					" issend TEXT, istimevisible TEXT, memo TEXT)";
			db.execSQL(createSQL);
			ContentValues values = new ContentValues();
			values.put(ISREAD, 1);
			db.update(tablename, values, ISREAD + " =? and " + ISCOME
					+ " =? and " + MSGTYPE + " !=? and "+SENDTIME+" <=?",
					new String[] { String.valueOf(0),
							String.valueOf(1),
							String.valueOf(3),
							String.valueOf(sendTime) });
			ContentValues values2 = new ContentValues();
			values2.put(ISREAD, 2);
			db.update(tablename, values2, ISREAD + " =? and " + ISCOME
					+ " =? and " + MSGTYPE + " =? and "+SENDTIME+" <=?",
					new String[] { String.valueOf(0),
							String.valueOf(1),
							String.valueOf(3),
							String.valueOf(sendTime) });
			db.setTransactionSuccessful();
		}catch (Throwable e) {
			CAMLog.v(TAG,e.toString());
		}finally{
			db.endTransaction();
		}
	}
}
