/*
 * Keeps customer visit records in a local SQLite table, one database file per headKey, and turns
 * rows back into VisitRecordBean objects. Writers open the writable database and readers the
 * readable one; nearly every public method runs in its own transaction, logs any Throwable through
 * CAMLog and swallows it, so a failed call returns an empty or partial result instead of throwing.
 * The memo column holds a JSON object: replaceVisit builds it from the bean's markets, visit
 * types, related project and conclusion fields, and setDataByMemoJson unpacks it on every read.
 * Pictures travel separately: the pics column holds stored pictures, and the list readers merge in
 * failed uploads fetched per visit id through getFailPicInfos. Praises are a JSON array of user
 * ids that addSelfPraise and removeSelfPraise edit in place.
 */
package com.cyvonia.cam.android.customervisit.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customerinfo.util.ParseUtil;
import com.cyvonia.cam.android.customervisit.bean.CommentVersionBean;
import com.cyvonia.cam.android.customervisit.bean.VisitRecordBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.fileupload.FailUploadConfig;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Almost every data method is synchronized on this helper instance, so calls through one helper
 * run one at a time. Two helpers built for the same headKey do not share that lock.
 */
public class CustomerVisitDbHelper extends SQLiteOpenHelper {
	public static final String CUSTOMERVISIT_TB = "customervisit";
	
	/**
	 * Appended to headKey to form the file name, e.g. headKey "abc" opens "abccustomervisit.db".
	 */
	public static final String DB_SUFFIX = "customervisit.db";// 数据库名称
	/**
	 * Passed to SQLiteOpenHelper; a file found at version 1 or 2 is routed through onUpgrade, and
	 * a new file is created directly at this layout by onCreate.
	 */
	private static final int DBVERSION = 3;	
	
	public static final String VISITID = "visitid";//拜访记录id
	public static final String CUSTOMERID = "customerid";//客户id
	public static final String CUSTOMERNAME = "customername";//客户名称
	public static final String CONTENT = "content";//内容
	public static final String PICS = "pics";//图片
	public static final String LOCATION = "location";//拜访位置
	public static final String PRAISES = "praises";//点赞id集合
	public static final String COMMENTCOUNT = "commentcount";//评论数
	public static final String SENDER = "sender";//拜访人
	/**
	 * Stored as the text "1" or "0" by the writers; readers treat only "1" as true.
	 */
	public static final String OUTTIME = "outtime";//是否超时拜访
	public static final String OUTLOCATE = "outlocate";//是否脱离轨迹
	public static final String VISITTIME = "visittime";//拜访时间
	/**
	 * Overwritten on its own by updateVisitCommentVersion and read back by
	 * getVisitCommentVersion(s), as well as with the full row.
	 */
	public static final String VERSION = "version";//点赞评论的版本号
	/**
	 * Keys written by replaceVisit: marketIds, typeList, project, conclusion, nextPlan,
	 * projectInitiation; setDataByMemoJson also reads contactname.
	 */
	public static final String MEMO = "memo";//备注json（联系人、市场、到访类型、关联项目等）
	
	/**
	 * Paged readers ask SQLite for PAGER_LIMIT + 1 rows and return at most PAGER_LIMIT; the extra
	 * row only signals that another page exists.
	 */
	public static final int PAGER_LIMIT = 20; // 一页拜访的数据数
	
	/**
	 * The 14 columns fetched by the query()-based readers; the rawQuery readers list the same 14
	 * inline. Values are looked up by name with getColumnIndex, so the order here does not matter.
	 */
	private final String[] allColumns = { VISITID, CUSTOMERID, CONTENT, PICS, LOCATION,
			PRAISES, COMMENTCOUNT, SENDER, OUTTIME, OUTLOCATE, VISITTIME, VERSION, MEMO, CUSTOMERNAME };
	
	/**
	 * Log tag for every swallowed exception in this class.
	 */
	public static final String TAG = "respone customervisit";
	
	/**
	 * Delegates with a null CursorFactory, which makes SQLiteOpenHelper use its default cursors.
	 */
	public CustomerVisitDbHelper(Context context, String headKey) {
		this(context, null, headKey);
	}
	
	/**
	 * The database file name is built here, so each distinct headKey gets a separate file with its
	 * own table and version.
	 */
	public CustomerVisitDbHelper(Context context, SQLiteDatabase.CursorFactory factory, String headKey) {
		super(context, headKey + DB_SUFFIX, factory, DBVERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the file does not yet exist, so fresh installs get the version-3 layout
		// and never run the upgrade methods. Because visitid is the primary key, the replace()
		// calls in replaceVisit overwrite a row with the same id instead of adding a second one.
		db.execSQL("CREATE table IF NOT EXISTS " + CUSTOMERVISIT_TB + " ("
				+ VISITID + " TEXT unique PRIMARY KEY, " + CUSTOMERID
				+ " TEXT, " + CUSTOMERNAME + " TEXT, " + CONTENT + " TEXT, " + PICS
				+ " TEXT, " + LOCATION + " TEXT, " + PRAISES + " TEXT, "
				+ COMMENTCOUNT + " TEXT, " + SENDER + " TEXT, "
				+ VISITTIME + " TEXT, " + OUTTIME + " TEXT, " + OUTLOCATE + " TEXT, "
				+ VERSION + " TEXT, " + MEMO + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Routing by old version: 1 to 2 and 1 to 3 both run updateTableFrom1To2, which appends
		// three blank columns; any upgrade from 2 runs updateTableFrom1To3, which appends two.
		// Other version pairs change nothing.
		switch (oldVersion) {
			case 1:
				switch (newVersion) {
					case 2:
						updateTableFrom1To2(db);
						break;
					case 3:
						updateTableFrom1To2(db);
					default:
						break;
				}
				break;
			case 2:
				updateTableFrom1To3(db);
			default:
				break;
		}
	}
	
	/**
	 * 升级表结构，旧数据迁移到新表，新增的三个字段补空字符串
	 * @param db
	 */
	private synchronized void updateTableFrom1To2(SQLiteDatabase db) {
		// Rename, create, copy and drop run in one transaction, so the table is only replaced when
		// all four statements succeed; otherwise endTransaction rolls the rename back as well.
		db.beginTransaction();
		try {
			// 将原表结构改名
			db.execSQL("alter table " + CUSTOMERVISIT_TB + " rename to temp_" + CUSTOMERVISIT_TB);
			// 创建新表结构
			db.execSQL("CREATE table IF NOT EXISTS " + CUSTOMERVISIT_TB + " ("
					+ VISITID + " TEXT unique PRIMARY KEY, " + CUSTOMERID
					+ " TEXT, " + CONTENT + " TEXT, " + PICS
					+ " TEXT, " + LOCATION + " TEXT, " + PRAISES + " TEXT, "
					+ COMMENTCOUNT + " TEXT, " + SENDER + " TEXT, "
					+ VISITTIME + " TEXT, " + VERSION + " TEXT, " + MEMO + " TEXT, "
					+ CUSTOMERNAME + " TEXT, " + OUTLOCATE + " TEXT, " + OUTTIME + " TEXT)");
			// 备份旧数据插入新表，空字段暂时补空字符串
			db.execSQL("insert into " + CUSTOMERVISIT_TB + " select *,'','','' from " +
					"temp_" + CUSTOMERVISIT_TB);
			// 删除旧表
			db.execSQL("drop table temp_" + CUSTOMERVISIT_TB);
			// Reached only after the old table is dropped; any earlier throw skips it, and the
			// work is rolled back.
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			// The error is logged and not rethrown, so onUpgrade returns normally even when this
			// migration fails.
			CAMLog.v(TAG, t.toString());
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Same steps as updateTableFrom1To2, but the copy appends two blanks, so the old table must
	 * have 12 columns (12 + 2 = 14). onUpgrade calls this for databases at version 2.
	 */
	private synchronized void updateTableFrom1To3(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			// 将原表结构改名
			db.execSQL("alter table " + CUSTOMERVISIT_TB + " rename to temp_" + CUSTOMERVISIT_TB);
			// 创建新表结构
			db.execSQL("CREATE table IF NOT EXISTS " + CUSTOMERVISIT_TB + " ("
					+ VISITID + " TEXT unique PRIMARY KEY, " + CUSTOMERID
					+ " TEXT, " + CONTENT + " TEXT, " + PICS
					+ " TEXT, " + LOCATION + " TEXT, " + PRAISES + " TEXT, "
					+ COMMENTCOUNT + " TEXT, " + SENDER + " TEXT, "
					+ VISITTIME + " TEXT, " + VERSION + " TEXT, " + MEMO + " TEXT, "
					+ CUSTOMERNAME + " TEXT, " + OUTLOCATE + " TEXT, " + OUTTIME + " TEXT)");
			// 备份旧数据插入新表，空字段暂时补空字符串
			db.execSQL("insert into " + CUSTOMERVISIT_TB + " select *,'','' from " +
					"temp_" + CUSTOMERVISIT_TB);
			// 删除旧表
			db.execSQL("drop table temp_" + CUSTOMERVISIT_TB);
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			CAMLog.v(TAG, t.toString());
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * 覆盖插入拜访记录
	 * @param visitRecord
	 */
	public synchronized void replaceVisit(VisitRecordBean visitRecord) {
		// Upserts one visit and, as a side effect, rewrites the bean's own memo with the merged
		// JSON, so the caller's object changes even if the database write later fails. replace()
		// deletes a conflicting row and inserts a fresh one, so columns not put here, pics and,
		// when the bean has none, location, come out empty for an existing visit. Pictures are
		// written through updateVisitPicinfos instead.
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(VISITID, visitRecord.getRecordId());
			values.put(CUSTOMERID, visitRecord.getCustomerId());
			values.put(CUSTOMERNAME, visitRecord.getCustomerName());
			values.put(CONTENT, visitRecord.getContent());
			// 图片字段不在此处写入
			visitRecord.getPics();
			if(visitRecord.getLocation() != null) {
				// Stored as the location object's toString(); readers rebuild it with
				// ParseUtil.getChatLocation, so both sides must agree on that text form.
				values.put(LOCATION, visitRecord.getLocation().toString());
			}		
			// The praise list goes through ParseUtil's serializer; addSelfPraise and
			// removeSelfPraise later parse this column as a JSON array.
			values.put(PRAISES, ParseUtil.getPraiseString(visitRecord.getPraises()));
			values.put(COMMENTCOUNT, visitRecord.getCommentCount());
			values.put(SENDER, visitRecord.getSender());
			
			// Booleans become "1"/"0" so that readers can compare the text against "1".
			if(visitRecord.isOutTime()) {
				values.put(OUTTIME, "1");
			} else {
				values.put(OUTTIME, "0");
			}
			if(visitRecord.isOutLocation()) {
				values.put(OUTLOCATE, "1");
			} else {
				values.put(OUTLOCATE, "0");
			}
			
			values.put(SENDER, visitRecord.getSender());
			values.put(VISITTIME, visitRecord.getVisittime());
			values.put(VERSION, visitRecord.getVersion());
			
			//写入客户市场信息
			if(visitRecord.cusMarketList != null && visitRecord.cusMarketList.size() > 0 ) {
				JSONObject memoJson = new JSONObject();
				String memo = visitRecord.getMemo();
				if(!TextUtils.isEmpty(memo)) {
					try {
						memoJson = new JSONObject(memo);
					} catch (JSONException e) {
						// A memo that is not valid JSON is dropped here; from this point only the
						// new keys survive.
						memoJson = new JSONObject();
					}
				}
				
				JSONArray idsArray = new JSONArray();
				for (int i = 0; i < visitRecord.cusMarketList.size(); i++) {
					String id = visitRecord.cusMarketList.get(i).id;
					idsArray.put(id);
				}
				// put replaces any earlier marketIds entirely, so the stored list is exactly the
				// bean's current markets, not a union.
				memoJson.put("marketIds", idsArray);
				
				visitRecord.setMemo(memoJson.toString());
			}
			
			//写入到访类型
			if(visitRecord.typeList != null && visitRecord.typeList.size() > 0 ) {
				JSONObject memoJson = new JSONObject();
				String memo = visitRecord.getMemo();
				if(!TextUtils.isEmpty(memo)) {
					try {
						memoJson = new JSONObject(memo);
					} catch (JSONException e) {
						memoJson = new JSONObject();
					}
				}
				
				JSONArray typeArray = new JSONArray();
				for (int i = 0; i < visitRecord.typeList.size(); i++) {
					JSONObject json = new JSONObject();
					json.put("code", visitRecord.typeList.get(i).code);
					json.put("title", visitRecord.typeList.get(i).title);
					typeArray.put(json);
				}
				memoJson.put("typeList", typeArray);
				
				visitRecord.setMemo(memoJson.toString());
			}
			
			//写入关联项目
			if(visitRecord.relatedProject != null) {
				JSONObject memoJson = new JSONObject();
				String memo = visitRecord.getMemo();
				if(!TextUtils.isEmpty(memo)) {
					try {
						memoJson = new JSONObject(memo);
					} catch (JSONException e) {
						memoJson = new JSONObject();
					}
				}
				
				// Only id and name are kept; setDataByMemoJson hands this object back to
				// setProjectByJson on read.
				JSONObject projectJson = new JSONObject();
				projectJson.put("id", visitRecord.relatedProject.id);
				projectJson.put("name", visitRecord.relatedProject.name);
				
				memoJson.put("project", projectJson);
				visitRecord.setMemo(memoJson.toString());
			}
			
			//增加 （反馈、结论、拜访完成是否需要发起立项）字段保存，方便编辑时的回显
			JSONObject factJson = new JSONObject();
			String memoFact = visitRecord.getMemo();
			if(!TextUtils.isEmpty(memoFact)) {
				try {
					factJson = new JSONObject(memoFact);
				} catch (JSONException e) {
					factJson = new JSONObject();
				}
			}
			if(!TextUtils.isEmpty(visitRecord.conclusion)) {
				factJson.put("conclusion", visitRecord.conclusion);
			}
			if(!TextUtils.isEmpty(visitRecord.nextPlan)) {
				factJson.put("nextPlan", visitRecord.nextPlan);
			}
			if(!TextUtils.isEmpty(visitRecord.projectInitiation)) {
				factJson.put("projectInitiation", visitRecord.projectInitiation);
			}
			// The memo is rewritten only when the object holds at least one key. Example: a memo
			// of "not json" with no fact fields parses to an empty object, has length 0, and is
			// kept as the original string.
			if(factJson.length() > 0) {
				visitRecord.setMemo(factJson.toString());
			}
			
			// By now the memo holds every key merged above and is what setDataByMemoJson will read
			// back.
			values.put(MEMO, visitRecord.getMemo());
			
			//不存在则新增，存在则更新
			db.replace(CUSTOMERVISIT_TB, null, values);
			
			// Any exception before this point, including a JSONException from a put, rolls the row
			// back and is only logged; the caller cannot tell the write failed.
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			CAMLog.v(TAG, t.toString());
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Upserts a whole list in one transaction: one failing record rolls back every record in the
	 * call, and a null list fails on iteration and is just logged. Unlike the single-record
	 * version, this writes pics and stores each memo as given, without merging markets, types,
	 * project or fact fields into it.
	 */
	public synchronized void replaceVisit(ArrayList<VisitRecordBean> visitRecords) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			for(VisitRecordBean visitRecord : visitRecords) {
				ContentValues values = new ContentValues();
				values.put(VISITID, visitRecord.getRecordId());
				values.put(CUSTOMERID, visitRecord.getCustomerId());
				values.put(CUSTOMERNAME, visitRecord.getCustomerName());
				values.put(CONTENT, visitRecord.getContent());
				// With no pictures the column is not put, and replace() leaves it empty on an
				// existing row.
				if(visitRecord.getPics() != null) {
					values.put(PICS, ParseUtil.getPicInfoString(visitRecord.getPics()));
				}
				if(visitRecord.getLocation() != null) {
					values.put(LOCATION, visitRecord.getLocation().toString());
				}		
				values.put(PRAISES, ParseUtil.getPraiseString(visitRecord.getPraises()));
				values.put(COMMENTCOUNT, visitRecord.getCommentCount());
				values.put(SENDER, visitRecord.getSender());
				
				if(visitRecord.isOutTime()) {
					values.put(OUTTIME, "1");
				} else {
					values.put(OUTTIME, "0");
				}
				if(visitRecord.isOutLocation()) {
					values.put(OUTLOCATE, "1");
				} else {
					values.put(OUTLOCATE, "0");
				}
				
				// The sender is written once here, before the time and version fields.
				values.put(VISITTIME, visitRecord.getVisittime());
				values.put(VERSION, visitRecord.getVersion());
				// The memo string is stored unchanged; the bean's structured memo fields are not
				// folded into it here.
				values.put(MEMO, visitRecord.getMemo());
				
				//不存在则新增，存在则更新
				db.replace(CUSTOMERVISIT_TB, null, values);
			}
			
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			CAMLog.v(TAG, t.toString());
		} finally {
			db.endTransaction();
		}
	}
	
	// 根据记录id获取数据
	public synchronized VisitRecordBean getVisitById(String visitId) {
		// Always returns a bean: when no row matches, or the read fails, it is a fresh empty
		// VisitRecordBean rather than null, so callers should check its record id. visitid is the
		// primary key, so the loop runs at most once.
		SQLiteDatabase db = this.getReadableDatabase();
		db.beginTransaction();
		VisitRecordBean visitRecord = new VisitRecordBean();
		try {
			// Filtered by the primary key with a bound argument, so the id is never spliced into
			// the SQL text.
			Cursor cursor = db.query(CUSTOMERVISIT_TB,
					allColumns, VISITID + " =?",
					new String[] { visitId }, null, null, null);
			while (cursor.moveToNext()) {
				
				visitRecord.setRecordId(cursor.getString(cursor
						.getColumnIndex(VISITID)));
				
				visitRecord.setCustomerId(cursor.getString(cursor.getColumnIndex(CUSTOMERID)));
				visitRecord.setCustomerName(cursor.getString(cursor
						.getColumnIndex(CUSTOMERNAME)));
				
				visitRecord.setContent(cursor.getString(cursor
						.getColumnIndex(CONTENT)));
				
				// Only the stored pictures are loaded here; unlike the list readers, failed
				// uploads are not merged in.
				visitRecord.setPics(ParseUtil.getPicInfoList(cursor.getString(cursor
						.getColumnIndex(PICS))));
				
				visitRecord.setLocation(ParseUtil.getChatLocation(cursor.getString(cursor
						.getColumnIndex(LOCATION))));
				
				visitRecord.setPraises(ParseUtil.getPraisesList(cursor.getString(cursor
						.getColumnIndex(PRAISES))));
				
				visitRecord.setCommentCount(cursor.getInt(cursor
						.getColumnIndex(COMMENTCOUNT)));
				
				visitRecord.setSender(cursor.getString(cursor
						.getColumnIndex(SENDER)));
				
				visitRecord.setVisittime(cursor.getLong(cursor
						.getColumnIndex(VISITTIME)));
				
				visitRecord.setVersion(cursor.getLong(cursor
						.getColumnIndex(VERSION)));
				
				String outtime = cursor
						.getString(cursor.getColumnIndex(OUTTIME));
				String outlocation = cursor.getString(cursor
						.getColumnIndex(OUTLOCATE));
				
				// Only the text "1" sets the flag; any other stored value leaves the bean at its
				// default.
				if (outtime.equals("1")) {
					visitRecord.setOutTime(true);
				}
				if (outlocation.equals("1")) {
					visitRecord.setOutLocation(true);
				}
				
				// The raw memo is kept on the bean and also unpacked. A memo that is not valid
				// JSON throws here, ending the read with the bean only partly filled.
				String memo = cursor.getString(cursor.getColumnIndex(MEMO));
				visitRecord.setMemo(memo);
				if(!StringUtil.isEmpty(memo)) {
					JSONObject memoJson = new JSONObject(memo);
					setDataByMemoJson(visitRecord, memoJson);
				}
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			CAMLog.v(TAG, t.toString());
		} finally {
			db.endTransaction();
		}
		return visitRecord;
	}
	
	// 根据客户id获取该客户的所有拜访
	public synchronized ListData<VisitRecordBean> getVisitsById(String customerId) {
		// Returns every visit of one customer, newest first, with no paging; no setAppend call is
		// made, so the flag keeps ListData's default.
		SQLiteDatabase db = this.getReadableDatabase();
		ListData<VisitRecordBean> visitRecords = new ListData<VisitRecordBean>();
		db.beginTransaction();
		try {
			Cursor cursor = db.query(CUSTOMERVISIT_TB,
					allColumns,CUSTOMERID + " =?",
					new String[] { customerId }, null, null, VISITTIME + " DESC");
			while (cursor.moveToNext()) {
				VisitRecordBean visitRecord = new VisitRecordBean();
				
				String visitId = cursor.getString(cursor
						.getColumnIndex(VISITID));
				visitRecord.setRecordId(visitId);
				
				visitRecord.setCustomerId(cursor.getString(cursor.getColumnIndex(CUSTOMERID)));
				visitRecord.setCustomerName(cursor.getString(cursor
						.getColumnIndex(CUSTOMERNAME)));
				
				visitRecord.setContent(cursor.getString(cursor
						.getColumnIndex(CONTENT)));
				
				ArrayList<PicInfo> sucPics = ParseUtil.getPicInfoList(cursor.getString(cursor
						.getColumnIndex(PICS)));
				// Pictures from the pics column are combined by ParseUtil with failed uploads for
				// the same visit id, so the bean shows pictures still waiting to upload.
				// getFailPicInfos is called once per row.
				visitRecord.setPics(ParseUtil.mergeSucAndFailPics(sucPics, getFailPicInfos(visitId)));
				
				visitRecord.setLocation(ParseUtil.getChatLocation(cursor.getString(cursor
						.getColumnIndex(LOCATION))));
				
				visitRecord.setPraises(ParseUtil.getPraisesList(cursor.getString(cursor
						.getColumnIndex(PRAISES))));
				
				visitRecord.setCommentCount(cursor.getInt(cursor
						.getColumnIndex(COMMENTCOUNT)));
				
				visitRecord.setSender(cursor.getString(cursor
						.getColumnIndex(SENDER)));
				
				visitRecord.setVisittime(cursor.getLong(cursor
						.getColumnIndex(VISITTIME)));
				
				visitRecord.setVersion(cursor.getLong(cursor
						.getColumnIndex(VERSION)));
				
				String outtime = cursor
						.getString(cursor.getColumnIndex(OUTTIME));
				String outlocation = cursor.getString(cursor
						.getColumnIndex(OUTLOCATE));
				
				if (outtime.equals("1")) {
					visitRecord.setOutTime(true);
				}
				if (outlocation.equals("1")) {
					visitRecord.setOutLocation(true);
				}
				
				// As in every list reader, a memo that fails to parse throws, ends the loop and
				// returns only the records added before that row.
				String memo = cursor.getString(cursor.getColumnIndex(MEMO));
				visitRecord.setMemo(memo);
				if(!StringUtil.isEmpty(memo)) {
					JSONObject memoJson = new JSONObject(memo);
					setDataByMemoJson(visitRecord, memoJson);
				}
				
				visitRecords.add(visitRecord);
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			CAMLog.v(TAG, t.toString());
		} finally {
			db.endTransaction();
		}
		return visitRecords;
	}
	
	// 根据拜访人获取从表中检索到的数据
		public synchronized ListData<VisitRecordBean> getVisitsBySender(String senderId) {
			// Same row mapping as getVisitsById, but matched on the sender column; newest first,
			// no paging.
			SQLiteDatabase database = this.getReadableDatabase();
			ListData<VisitRecordBean> visitRecords = new ListData<VisitRecordBean>();
			database.beginTransaction();
			try {
				Cursor cursor = database.query(CUSTOMERVISIT_TB,
						allColumns,SENDER + " =?",
						new String[] { senderId }, null, null, VISITTIME + " DESC");
				while (cursor.moveToNext()) {
					VisitRecordBean visitRecord = new VisitRecordBean();
					
					String visitId = cursor.getString(cursor
							.getColumnIndex(VISITID));
					visitRecord.setRecordId(visitId);
					
					visitRecord.setCustomerId(cursor.getString(cursor.getColumnIndex(CUSTOMERID)));
					visitRecord.setCustomerName(cursor.getString(cursor
							.getColumnIndex(CUSTOMERNAME)));
					
					visitRecord.setContent(cursor.getString(cursor
							.getColumnIndex(CONTENT)));
					
					ArrayList<PicInfo> sucPics = ParseUtil.getPicInfoList(cursor.getString(cursor
							.getColumnIndex(PICS)));
					// Pictures are merged with the failed-upload list for this visit, as in the
					// other list readers.
					visitRecord.setPics(ParseUtil.mergeSucAndFailPics(sucPics, getFailPicInfos(visitId)));
					
					visitRecord.setLocation(ParseUtil.getChatLocation(cursor.getString(cursor
							.getColumnIndex(LOCATION))));
					
					visitRecord.setPraises(ParseUtil.getPraisesList(cursor.getString(cursor
							.getColumnIndex(PRAISES))));
					
					visitRecord.setCommentCount(cursor.getInt(cursor
							.getColumnIndex(COMMENTCOUNT)));
					
					visitRecord.setSender(cursor.getString(cursor
							.getColumnIndex(SENDER)));
					
					visitRecord.setVisittime(cursor.getLong(cursor
							.getColumnIndex(VISITTIME)));
					
					visitRecord.setVersion(cursor.getLong(cursor
							.getColumnIndex(VERSION)));
					
					String outtime = cursor
							.getString(cursor.getColumnIndex(OUTTIME));
					String outlocation = cursor.getString(cursor
							.getColumnIndex(OUTLOCATE));
					
					if (outtime.equals("1")) {
						visitRecord.setOutTime(true);
					}
					if (outlocation.equals("1")) {
						visitRecord.setOutLocation(true);
					}
					
					String memo = cursor.getString(cursor.getColumnIndex(MEMO));
					visitRecord.setMemo(memo);
					if(!StringUtil.isEmpty(memo)) {
						JSONObject memoJson = new JSONObject(memo);
						setDataByMemoJson(visitRecord, memoJson);
					}
					
					visitRecords.add(visitRecord);
				}
				cursor.close();
				database.setTransactionSuccessful();
			} catch (Throwable t) {
				CAMLog.v(TAG, t.toString());
			} finally {
				database.endTransaction();
			}
			return visitRecords;
		}
	
	// 根据部门成员（拜访人）获取从表中检索到的数据
		public synchronized ListData<VisitRecordBean> getVisitsByDeptStaffs(ListData<Staff> staffs) {
			// Fetches visits whose sender is any of the given staff ids, newest first, with no
			// paging.
			SQLiteDatabase database = this.getReadableDatabase();
			ListData<VisitRecordBean> visitRecords = new ListData<VisitRecordBean>();
			database.beginTransaction();
			try {
				StringBuilder sb = new StringBuilder();
				ArrayList<String> staffIds = new ArrayList<String>();
				// Builds one "?" per staff id so the ids are bound, not spliced. Example: staff
				// ids 7, 8, 9 give "sender in (?,?,?)" with arguments ["7","8","9"]. A null or
				// empty list gives "in ()", which SQLite accepts and which matches no rows.
				if (staffs != null) {
					for (int i = 0; i < staffs.size(); i++) {
							sb.append("?");
							// Ids are bound as strings via String.valueOf so they compare against
							// the TEXT sender column.
							staffIds.add(String.valueOf(staffs.get(i).getId()));
							if (i < staffs.size() - 1) {
								sb.append(",");
							}
					}
				}

				Cursor cursor = database.query(CUSTOMERVISIT_TB,
						allColumns,SENDER + " in (" + sb.toString() + ")",
						staffIds.toArray(new String[0]), null, null, VISITTIME + " DESC");
				while (cursor.moveToNext()) {
					VisitRecordBean visitRecord = new VisitRecordBean();
					
					String visitId = cursor.getString(cursor
							.getColumnIndex(VISITID));
					visitRecord.setRecordId(visitId);
					
					visitRecord.setCustomerId(cursor.getString(cursor.getColumnIndex(CUSTOMERID)));
					visitRecord.setCustomerName(cursor.getString(cursor
							.getColumnIndex(CUSTOMERNAME)));
					
					visitRecord.setContent(cursor.getString(cursor
							.getColumnIndex(CONTENT)));
					
					ArrayList<PicInfo> sucPics = ParseUtil.getPicInfoList(cursor.getString(cursor
							.getColumnIndex(PICS)));
					visitRecord.setPics(ParseUtil.mergeSucAndFailPics(sucPics, getFailPicInfos(visitId)));
					
					visitRecord.setLocation(ParseUtil.getChatLocation(cursor.getString(cursor
							.getColumnIndex(LOCATION))));
					
					visitRecord.setPraises(ParseUtil.getPraisesList(cursor.getString(cursor
							.getColumnIndex(PRAISES))));
					
					visitRecord.setCommentCount(cursor.getInt(cursor
							.getColumnIndex(COMMENTCOUNT)));
					
					visitRecord.setSender(cursor.getString(cursor
							.getColumnIndex(SENDER)));
					
					visitRecord.setVisittime(cursor.getLong(cursor
							.getColumnIndex(VISITTIME)));
					
					visitRecord.setVersion(cursor.getLong(cursor
							.getColumnIndex(VERSION)));
					
					String outtime = cursor
							.getString(cursor.getColumnIndex(OUTTIME));
					String outlocation = cursor.getString(cursor
							.getColumnIndex(OUTLOCATE));
					
					if (outtime.equals("1")) {
						visitRecord.setOutTime(true);
					}
					if (outlocation.equals("1")) {
						visitRecord.setOutLocation(true);
					}
					
					String memo = cursor.getString(cursor.getColumnIndex(MEMO));
					visitRecord.setMemo(memo);
					if(!StringUtil.isEmpty(memo)) {
						JSONObject memoJson = new JSONObject(memo);
						setDataByMemoJson(visitRecord, memoJson);
					}
					
					visitRecords.add(visitRecord);
				}
				cursor.close();
				database.setTransactionSuccessful();
			} catch (Throwable t) {
				CAMLog.v(TAG, t.toString());
			} finally {
				database.endTransaction();
			}
			return visitRecords;
		}
	
		/**
		 * 根据客户id分页查询拜访
		 * @param customerId
		 * @param pageIndex
		 * @return 
		 */
		public synchronized ListData<VisitRecordBean> getVisitsByCustomer(String customerId, int pageIndex) {
			// pageIndex is zero-based and is incremented to one-based before use. Offset =
			// PAGER_LIMIT * page - PAGER_LIMIT and the limit is PAGER_LIMIT + 1. Example:
			// pageIndex 0 gives "LIMIT 0,21"; pageIndex 2 gives page 3 and "LIMIT 40,21", rows 41
			// to 61 of this customer's visits, newest first.
			SQLiteDatabase db = this.getReadableDatabase();
			ListData<VisitRecordBean> visitRecords = new ListData<VisitRecordBean>();
			db.beginTransaction();
			pageIndex++;

			try {
				// SQLite's "LIMIT offset,count" form is used; both numbers are computed ints, so
				// only the customer id needs binding.
				String sql = "SELECT " + VISITID + "," + CUSTOMERID + ","
						+ CUSTOMERNAME + "," + CONTENT + "," + PICS + "," + LOCATION + "," + PRAISES + ","
						+ COMMENTCOUNT + "," + SENDER + "," + VISITTIME + "," + OUTTIME + "," + OUTLOCATE + "," +
						VERSION + "," + MEMO
						+ " FROM " + CUSTOMERVISIT_TB + " "
						+ "WHERE " + CUSTOMERID + " =?" + " ORDER BY " + VISITTIME + " DESC"
						+ " LIMIT " + (PAGER_LIMIT * pageIndex - PAGER_LIMIT) + "," + (Integer.valueOf(PAGER_LIMIT) + 1);

				Cursor cursor = db.rawQuery(sql, new String[]{customerId});
				// A 21st row means at least one more page exists; setAppend(true) tells the caller
				// to offer loading more.
				if(cursor.getCount() > PAGER_LIMIT) {
					visitRecords.setAppend(true);
				} else {
					visitRecords.setAppend(false);
				}

				int nCount = 0;
				// moveToNext is evaluated first, so the cursor may step onto the 21st row, but
				// nCount stops it from being turned into a record.
				while (cursor.moveToNext() && nCount < PAGER_LIMIT) {
					VisitRecordBean visitRecord = new VisitRecordBean();

					String visitId = cursor.getString(cursor
							.getColumnIndex(VISITID));
					visitRecord.setRecordId(visitId);

					visitRecord.setCustomerId(cursor.getString(cursor.getColumnIndex(CUSTOMERID)));
					visitRecord.setCustomerName(cursor.getString(cursor
							.getColumnIndex(CUSTOMERNAME)));
					visitRecord.setContent(cursor.getString(cursor
							.getColumnIndex(CONTENT)));
					
					ArrayList<PicInfo> sucPics = ParseUtil.getPicInfoList(cursor.getString(cursor
							.getColumnIndex(PICS)));
					// Failed uploads for this visit are merged in, as in the other list readers.
					visitRecord.setPics(ParseUtil.mergeSucAndFailPics(sucPics, getFailPicInfos(visitId)));

					visitRecord.setLocation(ParseUtil.getChatLocation(cursor
							.getString(cursor.getColumnIndex(LOCATION))));
					visitRecord.setPraises(ParseUtil.getPraisesList(cursor
							.getString(cursor.getColumnIndex(PRAISES))));
					visitRecord.setCommentCount(cursor.getInt(cursor
							.getColumnIndex(COMMENTCOUNT)));
					visitRecord.setSender(cursor.getString(cursor
							.getColumnIndex(SENDER)));
					visitRecord.setVisittime(cursor.getLong(cursor
							.getColumnIndex(VISITTIME)));
					visitRecord.setVersion(cursor.getLong(cursor
							.getColumnIndex(VERSION)));
					String outtime = cursor
							.getString(cursor.getColumnIndex(OUTTIME));
					String outlocation = cursor.getString(cursor
							.getColumnIndex(OUTLOCATE));
					if (outtime.equals("1")) {
						visitRecord.setOutTime(true);
					}
					if (outlocation.equals("1")) {
						visitRecord.setOutLocation(true);
					}
					
					String memo = cursor.getString(cursor.getColumnIndex(MEMO));
					visitRecord.setMemo(memo);
					if(!StringUtil.isEmpty(memo)) {
						JSONObject memoJson = new JSONObject(memo);
						setDataByMemoJson(visitRecord, memoJson);
					}
					
					visitRecords.add(visitRecord);
					nCount++;
				}
				cursor.close();
				db.setTransactionSuccessful();
			} catch (Throwable t) {
				CAMLog.v(TAG, t.toString());
			} finally {
				db.endTransaction();
			}
			return visitRecords;
		}
	
	/**
	 * 数据库分页查询客户拜访 ，按客户拜访时间降序排列
	 */
	public synchronized ListData<VisitRecordBean> getVisits(int pageIndex) {
		// Same paging as getVisitsByCustomer but across all customers: pageIndex 1 gives "LIMIT
		// 20,21", rows 21 to 41 newest first, with at most 20 returned.
		SQLiteDatabase db = this.getReadableDatabase();
		ListData<VisitRecordBean> visitRecords = new ListData<VisitRecordBean>();
		db.beginTransaction();
		pageIndex++;
		
		try {
			String sql = "SELECT " + VISITID + "," + CUSTOMERID + ","
					+ CUSTOMERNAME + "," + CONTENT + "," + PICS + "," + LOCATION + "," + PRAISES + ","
					+ COMMENTCOUNT + "," + SENDER + "," + VISITTIME + "," + OUTTIME + "," + OUTLOCATE + "," +
					VERSION + "," + MEMO 
					+ " FROM " + CUSTOMERVISIT_TB
					+ " ORDER BY " + VISITTIME + " DESC"
					+ " LIMIT " + (PAGER_LIMIT * pageIndex - PAGER_LIMIT) + "," + (Integer.valueOf(PAGER_LIMIT) + 1);
			
			// No placeholders in the SQL, so no arguments are passed.
			Cursor cursor = db.rawQuery(sql, null);
			if(cursor.getCount() > PAGER_LIMIT) {
				visitRecords.setAppend(true);
			} else {
				visitRecords.setAppend(false);
			}
			
			int nCount = 0;
			// The PAGER_LIMIT cap keeps the look-ahead row out of the result.
			while (cursor.moveToNext() && nCount < PAGER_LIMIT) {
				VisitRecordBean visitRecord = new VisitRecordBean();
				
				String visitId = cursor.getString(cursor
						.getColumnIndex(VISITID));
				visitRecord.setRecordId(visitId);
				
				visitRecord.setCustomerId(cursor.getString(cursor.getColumnIndex(CUSTOMERID)));
				visitRecord.setCustomerName(cursor.getString(cursor
						.getColumnIndex(CUSTOMERNAME)));
				visitRecord.setContent(cursor.getString(cursor
						.getColumnIndex(CONTENT)));
				
				ArrayList<PicInfo> sucPics = ParseUtil.getPicInfoList(cursor.getString(cursor
						.getColumnIndex(PICS)));
				visitRecord.setPics(ParseUtil.mergeSucAndFailPics(sucPics, getFailPicInfos(visitId)));
				
				visitRecord.setLocation(ParseUtil.getChatLocation(cursor
						.getString(cursor.getColumnIndex(LOCATION))));
				visitRecord.setPraises(ParseUtil.getPraisesList(cursor
						.getString(cursor.getColumnIndex(PRAISES))));
				visitRecord.setCommentCount(cursor.getInt(cursor
						.getColumnIndex(COMMENTCOUNT)));
				visitRecord.setSender(cursor.getString(cursor
						.getColumnIndex(SENDER)));
				visitRecord.setVisittime(cursor.getLong(cursor
						.getColumnIndex(VISITTIME)));
				visitRecord.setVersion(cursor.getLong(cursor
						.getColumnIndex(VERSION)));
				String outtime = cursor
						.getString(cursor.getColumnIndex(OUTTIME));
				String outlocation = cursor.getString(cursor
						.getColumnIndex(OUTLOCATE));
				if (outtime.equals("1")) {
					visitRecord.setOutTime(true);
				}
				if (outlocation.equals("1")) {
					visitRecord.setOutLocation(true);
				}
				
				String memo = cursor.getString(cursor.getColumnIndex(MEMO));
				visitRecord.setMemo(memo);
				if(!StringUtil.isEmpty(memo)) {
					JSONObject memoJson = new JSONObject(memo);
					setDataByMemoJson(visitRecord, memoJson);
				}
				
				visitRecords.add(visitRecord);
				nCount++;
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			CAMLog.v(TAG, t.toString());
		} finally {
			db.endTransaction();
		}
		return visitRecords;
	}
	
	/**
	 * 数据库查询所有客户拜访 ，按客户拜访时间降序排列
	 */
	public synchronized ListData<VisitRecordBean> getAllVisits() {
		// Reads the whole table newest first; setAppend(false) marks that no further page exists.
		SQLiteDatabase db = this.getReadableDatabase();
		ListData<VisitRecordBean> visitRecords = new ListData<VisitRecordBean>();
		db.beginTransaction();
		
		try {
			Cursor cursor = db
					.query(CUSTOMERVISIT_TB, allColumns, null,null, null, null, VISITTIME + " DESC");
			visitRecords.setAppend(false);
			while (cursor.moveToNext()) {
				VisitRecordBean visitRecord = new VisitRecordBean();
				
				String visitId = cursor.getString(cursor
						.getColumnIndex(VISITID));
				visitRecord.setRecordId(visitId);
				
				visitRecord.setCustomerId(cursor.getString(cursor.getColumnIndex(CUSTOMERID)));
				visitRecord.setCustomerName(cursor.getString(cursor
						.getColumnIndex(CUSTOMERNAME)));
				visitRecord.setContent(cursor.getString(cursor
						.getColumnIndex(CONTENT)));
				
				// Pictures are merged with failed uploads per visit, so a large table means one
				// FailUploadConfig lookup per row.
				ArrayList<PicInfo> sucPics = ParseUtil.getPicInfoList(cursor.getString(cursor
						.getColumnIndex(PICS)));
				visitRecord.setPics(ParseUtil.mergeSucAndFailPics(sucPics, getFailPicInfos(visitId)));
				
				visitRecord.setLocation(ParseUtil.getChatLocation(cursor.getString(cursor
						.getColumnIndex(LOCATION))));
				
				visitRecord.setPraises(ParseUtil.getPraisesList(cursor.getString(cursor
						.getColumnIndex(PRAISES))));
				visitRecord.setCommentCount(cursor.getInt(cursor
						.getColumnIndex(COMMENTCOUNT)));
				visitRecord.setSender(cursor.getString(cursor
						.getColumnIndex(SENDER)));
				visitRecord.setVisittime(cursor.getLong(cursor
						.getColumnIndex(VISITTIME)));
				visitRecord.setVersion(cursor.getLong(cursor
						.getColumnIndex(VERSION)));
				String outtime = cursor
						.getString(cursor.getColumnIndex(OUTTIME));
				String outlocation = cursor.getString(cursor
						.getColumnIndex(OUTLOCATE));
				
				if (outtime.equals("1")) {
					visitRecord.setOutTime(true);
				}
				if (outlocation.equals("1")) {
					visitRecord.setOutLocation(true);
				}
				
				String memo = cursor.getString(cursor.getColumnIndex(MEMO));
				visitRecord.setMemo(memo);
				if(!StringUtil.isEmpty(memo)) {
					JSONObject memoJson = new JSONObject(memo);
					setDataByMemoJson(visitRecord, memoJson);
				}
				
				visitRecords.add(visitRecord);
				
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			CAMLog.v(TAG, t.toString());
		} finally {
			db.endTransaction();
		}
		return visitRecords;
	}
	
	/**
	 * 查询客户拜访 客户id 、记录者 、时间范围 ，按客户拜访时间降序排列
	 */
	public synchronized ListData<VisitRecordBean> getVisits(String sender, String customerId,
			long timeGte, long timeLt) {
		// Filters by customer, sender and the half-open time range timeGte <= visittime < timeLt,
		// newest first, with no paging and no setAppend call. Example: timeGte 1000 and timeLt
		// 2000 include a visit at 1000 and exclude one at 2000.
		SQLiteDatabase db = this.getReadableDatabase();
		ListData<VisitRecordBean> visitRecords = new ListData<VisitRecordBean>();
		db.beginTransaction();
		
		try {
			String sql = "SELECT " + VISITID + "," + CUSTOMERID + ","
					+ CUSTOMERNAME + "," + CONTENT + "," + PICS + "," + LOCATION + "," + PRAISES + ","
					+ COMMENTCOUNT + "," + SENDER + "," + VISITTIME + "," + OUTTIME + "," + OUTLOCATE + "," +
					VERSION + "," + MEMO 
					+ " FROM " + CUSTOMERVISIT_TB
					+ " WHERE " + CUSTOMERID + " =?" + " AND " + SENDER + " =?" + " AND "
					+ VISITTIME + " >=? " + " AND " + VISITTIME + " < ?" 
					+ " ORDER BY " + VISITTIME + " DESC  ";
			
			// Arguments follow the placeholder order (customer, sender, start, end), not the
			// parameter order of the method; the two long bounds are bound as their decimal text.
			Cursor cursor = db.rawQuery(sql, new String[] { customerId, sender, ""
					+ timeGte, "" + timeLt });
			
			while (cursor.moveToNext()) {
				VisitRecordBean visitRecord = new VisitRecordBean();
				
				String visitId = cursor.getString(cursor
						.getColumnIndex(VISITID));
				visitRecord.setRecordId(visitId);
				
				visitRecord.setCustomerId(cursor.getString(cursor.getColumnIndex(CUSTOMERID)));
				visitRecord.setCustomerName(cursor.getString(cursor
						.getColumnIndex(CUSTOMERNAME)));
				visitRecord.setContent(cursor.getString(cursor
						.getColumnIndex(CONTENT)));
				
				ArrayList<PicInfo> sucPics = ParseUtil.getPicInfoList(cursor.getString(cursor
						.getColumnIndex(PICS)));
				visitRecord.setPics(ParseUtil.mergeSucAndFailPics(sucPics, getFailPicInfos(visitId)));
				
				visitRecord.setLocation(ParseUtil.getChatLocation(cursor.getString(cursor
						.getColumnIndex(LOCATION))));
				visitRecord.setPraises(ParseUtil.getPraisesList(cursor.getString(cursor
						.getColumnIndex(PRAISES))));
				visitRecord.setCommentCount(cursor.getInt(cursor
						.getColumnIndex(COMMENTCOUNT)));
				visitRecord.setSender(cursor.getString(cursor
						.getColumnIndex(SENDER)));
				visitRecord.setVisittime(cursor.getLong(cursor
						.getColumnIndex(VISITTIME)));
				visitRecord.setVersion(cursor.getLong(cursor
						.getColumnIndex(VERSION)));
				String outtime = cursor
						.getString(cursor.getColumnIndex(OUTTIME));
				String outlocation = cursor.getString(cursor
						.getColumnIndex(OUTLOCATE));
				
				if (outtime.equals("1")) {
					visitRecord.setOutTime(true);
				}
				if (outlocation.equals("1")) {
					visitRecord.setOutLocation(true);
				}
				
				String memo = cursor.getString(cursor.getColumnIndex(MEMO));
				visitRecord.setMemo(memo);
				if(!StringUtil.isEmpty(memo)) {
					JSONObject memoJson = new JSONObject(memo);
					setDataByMemoJson(visitRecord, memoJson);
				}

				visitRecords.add(visitRecord);
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			CAMLog.v(TAG, t.toString());
		} finally {
			db.endTransaction();
		}
		return visitRecords;
	}
	
	/**
	 * 分页查询updatetime之前的客户拜访 ，按客户拜访时间降序排列
	 */
	public synchronized ListData<VisitRecordBean> getBeforeDateVisits(int pageIndex,long updatetime) {
		// Pages through visits at or before updatetime, newest first, with the same offset and
		// look-ahead rule as getVisits. updatetime is a long, so concatenating it inserts only a
		// number into the SQL.
		SQLiteDatabase db = this.getReadableDatabase();
		ListData<VisitRecordBean> visitRecords = new ListData<VisitRecordBean>();
		db.beginTransaction();
		pageIndex++;
		
		try {
			String sql = "SELECT " + VISITID + "," + CUSTOMERID + ","
					+ CUSTOMERNAME + "," + CONTENT + "," + PICS + "," + LOCATION + "," + PRAISES + ","
					+ COMMENTCOUNT + "," + SENDER + "," + VISITTIME + "," + OUTTIME + "," + OUTLOCATE + "," +
					VERSION + "," + MEMO 
					+ " FROM " + CUSTOMERVISIT_TB
					+ " WHERE " + VISITTIME + " <= " + updatetime 
					+ " ORDER BY " + VISITTIME + " DESC"
					+ " LIMIT " + (PAGER_LIMIT * pageIndex - PAGER_LIMIT) + "," + (Integer.valueOf(PAGER_LIMIT) + 1);
			
			Cursor cursor = db.rawQuery(sql, null);
			// More than PAGER_LIMIT rows means older visits remain past this page.
			if(cursor.getCount() > PAGER_LIMIT) {
				visitRecords.setAppend(true);
			} else {
				visitRecords.setAppend(false);
			}
			
			int nCount = 0;
			while (cursor.moveToNext() && nCount < PAGER_LIMIT) {
				VisitRecordBean visitRecord = new VisitRecordBean();
				
				String visitId = cursor.getString(cursor
						.getColumnIndex(VISITID));
				visitRecord.setRecordId(visitId);
				
				visitRecord.setCustomerId(cursor.getString(cursor.getColumnIndex(CUSTOMERID)));
				visitRecord.setCustomerName(cursor.getString(cursor
						.getColumnIndex(CUSTOMERNAME)));
				visitRecord.setContent(cursor.getString(cursor
						.getColumnIndex(CONTENT)));
				
				ArrayList<PicInfo> sucPics = ParseUtil.getPicInfoList(cursor.getString(cursor
						.getColumnIndex(PICS)));
				// Failed uploads are merged in per visit, as in the other list readers.
				visitRecord.setPics(ParseUtil.mergeSucAndFailPics(sucPics, getFailPicInfos(visitId)));
				
				visitRecord.setLocation(ParseUtil.getChatLocation(cursor
						.getString(cursor.getColumnIndex(LOCATION))));
				visitRecord.setPraises(ParseUtil.getPraisesList(cursor
						.getString(cursor.getColumnIndex(PRAISES))));
				visitRecord.setCommentCount(cursor.getInt(cursor
						.getColumnIndex(COMMENTCOUNT)));
				visitRecord.setSender(cursor.getString(cursor
						.getColumnIndex(SENDER)));
				visitRecord.setVisittime(cursor.getLong(cursor
						.getColumnIndex(VISITTIME)));
				visitRecord.setVersion(cursor.getLong(cursor
						.getColumnIndex(VERSION)));
				String outtime = cursor
						.getString(cursor.getColumnIndex(OUTTIME));
				String outlocation = cursor.getString(cursor
						.getColumnIndex(OUTLOCATE));
				
				if (outtime.equals("1")) {
					visitRecord.setOutTime(true);
				}
				if (outlocation.equals("1")) {
					visitRecord.setOutLocation(true);
				}
				
				String memo = cursor.getString(cursor.getColumnIndex(MEMO));
				visitRecord.setMemo(memo);
				if(!StringUtil.isEmpty(memo)) {
					JSONObject memoJson = new JSONObject(memo);
					setDataByMemoJson(visitRecord, memoJson);
				}
				
				visitRecords.add(visitRecord);
				nCount ++;
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			CAMLog.v(TAG, t.toString());
		} finally {
			db.endTransaction();
		}
		return visitRecords;
	}
	
	/**
	 * 分页查询updatetime之后的客户拜访 ，按客户拜访时间升序查询后反序返回
	 */
	public synchronized ListData<VisitRecordBean> getAfterDateVisits(int pageIndex, long updatetime) {
		// Pages forward through visits strictly after updatetime, ordered oldest first so that
		// page 0 is the block right after updatetime. Example: visits at times 11 to 40 and
		// updatetime 10; page 0 fetches 11 to 31, keeps 11 to 30, sets append because of the 21st
		// row, then returns them as 30 down to 11.
		SQLiteDatabase db = this.getReadableDatabase();
		ListData<VisitRecordBean> visitRecords = new ListData<VisitRecordBean>();
		db.beginTransaction();
		pageIndex++;
		
		try {
			String sql = "SELECT " + VISITID + "," + CUSTOMERID + ","
					+ CUSTOMERNAME + "," + CONTENT + "," + PICS + "," + LOCATION + "," + PRAISES + ","
					+ COMMENTCOUNT + "," + SENDER + "," + VISITTIME + "," + OUTTIME + "," + OUTLOCATE + "," +
					VERSION + "," + MEMO 
					+ " FROM " + CUSTOMERVISIT_TB
					+ " WHERE " + VISITTIME + " > "	+ updatetime
					+ " ORDER BY " + VISITTIME + " ASC"
					+ " LIMIT " + (PAGER_LIMIT * pageIndex - PAGER_LIMIT) + "," + (Integer.valueOf(PAGER_LIMIT) + 1);
			
			Cursor cursor = db.rawQuery(sql, null);
			// The look-ahead row here means still-newer visits remain after this page.
			if(cursor.getCount() > PAGER_LIMIT) {
				visitRecords.setAppend(true);
			} else {
				visitRecords.setAppend(false);
			}
			
			int nCount = 0;
			while (cursor.moveToNext() && nCount < PAGER_LIMIT) {
				VisitRecordBean visitRecord = new VisitRecordBean();
				
				String visitId = cursor.getString(cursor
						.getColumnIndex(VISITID));
				visitRecord.setRecordId(visitId);
				
				visitRecord.setCustomerId(cursor.getString(cursor.getColumnIndex(CUSTOMERID)));
				visitRecord.setCustomerName(cursor.getString(cursor
						.getColumnIndex(CUSTOMERNAME)));
				visitRecord.setContent(cursor.getString(cursor
						.getColumnIndex(CONTENT)));
				
				ArrayList<PicInfo> sucPics = ParseUtil.getPicInfoList(cursor.getString(cursor
						.getColumnIndex(PICS)));
				visitRecord.setPics(ParseUtil.mergeSucAndFailPics(sucPics, getFailPicInfos(visitId)));
				
				visitRecord.setLocation(ParseUtil.getChatLocation(cursor
						.getString(cursor.getColumnIndex(LOCATION))));
				visitRecord.setPraises(ParseUtil.getPraisesList(cursor
						.getString(cursor.getColumnIndex(PRAISES))));
				visitRecord.setCommentCount(cursor.getInt(cursor
						.getColumnIndex(COMMENTCOUNT)));
				visitRecord.setSender(cursor.getString(cursor
						.getColumnIndex(SENDER)));
				visitRecord.setVisittime(cursor.getLong(cursor
						.getColumnIndex(VISITTIME)));
				visitRecord.setVersion(cursor.getLong(cursor
						.getColumnIndex(VERSION)));
				String outtime = cursor
						.getString(cursor.getColumnIndex(OUTTIME));
				String outlocation = cursor.getString(cursor
						.getColumnIndex(OUTLOCATE));
				
				if (outtime.equals("1")) {
					visitRecord.setOutTime(true);
				}
				if (outlocation.equals("1")) {
					visitRecord.setOutLocation(true);
				}
				
				String memo = cursor.getString(cursor.getColumnIndex(MEMO));
				visitRecord.setMemo(memo);
				if(!StringUtil.isEmpty(memo)) {
					JSONObject memoJson = new JSONObject(memo);
					setDataByMemoJson(visitRecord, memoJson);
				}
				
				visitRecords.add(visitRecord);
				nCount ++;
			}
			// Reversing after the loop lets ascending order choose the page while the caller still
			// receives the page newest first; only the kept rows are reversed.
			Collections.reverse(visitRecords.getArrayList()); //反序输出
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			CAMLog.v(TAG, t.toString());
		} finally {
			db.endTransaction();
		}
		return visitRecords;
	}
	
	/**
	 * 根据备注栏json数据设置bean
	 * @param visitRecordBean
	 * @param memoJson
	 */
	public void setDataByMemoJson(VisitRecordBean visitRecordBean, JSONObject memoJson) {
		// Uses opt* getters, so a missing key gives "" for strings and null for arrays or objects,
		// which are passed straight to the bean setters. A null memoJson leaves the bean
		// unchanged. Public and not synchronized; it touches no database.
		if(memoJson != null) {
			// contactname is only read here; replaceVisit keeps it only when it is already present
			// in the incoming memo.
			visitRecordBean.setContactName(memoJson.optString("contactname"));
			visitRecordBean.setCusMarkets(memoJson.optJSONArray("marketIds"));
			visitRecordBean.setTypeListByArray(memoJson.optJSONArray("typeList"));
			//读取关联项目
			visitRecordBean.setProjectByJson(memoJson.optJSONObject("project"));
			
			// optString yields "" when the key is absent, so these three fields become empty
			// strings, not null, after any read with a memo.
			visitRecordBean.conclusion = memoJson.optString("conclusion");
			visitRecordBean.nextPlan = memoJson.optString("nextPlan");
			visitRecordBean.projectInitiation = memoJson.optString("projectInitiation");
		}
	}
	
	/**
	 * 更新客户拜访的图片字段
	 * @param visitId
	 * @param pics
	 */
	public synchronized void updateVisitPicinfos(String visitId, ArrayList<PicInfo> pics) {
		// Rewrites only the pics column of an existing visit; if no row has this id, update
		// affects zero rows and nothing is inserted. The list is serialized by
		// ParseUtil.getPicInfoStringWithoutFail, and failed uploads are supplied at read time from
		// FailUploadConfig.
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(PICS, ParseUtil.getPicInfoStringWithoutFail(pics));
			db.update(CUSTOMERVISIT_TB, values, VISITID + " =?",
					new String[] { visitId });
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			CAMLog.v(TAG, t.toString());
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * 更新客户拜访的评论点赞版本号
	 * @param visitId
	 * @param version
	 */
	public synchronized void updateVisitCommentVersion(String visitId, long version) {
		// Changes only the version column; a missing visit id updates nothing and is not reported.
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(VERSION, version);
			db.update(CUSTOMERVISIT_TB, values, VISITID + " =?",
					new String[] { visitId });
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			CAMLog.v(TAG, t.toString());
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * 获取客户拜访的评论点赞版本号
	 * @param visitId
	 */
	public synchronized long getVisitCommentVersion(String visitId) {
		// Returns 0 both when no row matches and when the query fails, so callers cannot tell
		// those cases from a stored version of 0.
		SQLiteDatabase db = this.getReadableDatabase();
		db.beginTransaction();
		long version = 0;
		try {
			Cursor cursor = db.query(CUSTOMERVISIT_TB, new String[]{VERSION}, VISITID + " =?",
					new String[] { visitId }, null,
					null, null);
			
			if(cursor.moveToFirst()){
				version = cursor.getLong(cursor.getColumnIndex(VERSION));
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			CAMLog.v(TAG, t.toString());
		} finally {
			db.endTransaction();
		}
		return version;
	}
	
	/**
	 * 批量获取客户拜访的评论点赞版本号
	 * @param visitIds
	 * @return 
	 */
	public synchronized ArrayList<CommentVersionBean> getVisitCommentVersions(ArrayList<String> visitIds) {
		// Runs one query per id inside a single transaction. Null or empty ids are skipped, so the
		// result can be shorter than the input; ids with no row get version 0. Results keep the
		// input order. Example: ["a", "", "b"] with only "a" stored at 5 gives [(a,5), (b,0)].
		SQLiteDatabase db = this.getReadableDatabase();
		db.beginTransaction();
		ArrayList<CommentVersionBean> comments = new ArrayList<CommentVersionBean>();
		try {
			if(visitIds != null && visitIds.size() > 0) {
				for(int i=0; i<visitIds.size(); i++) {
					String visitId = visitIds.get(i);
					if(StringUtil.isEmpty(visitId)) {
						continue;
					}
					Cursor cursor = db.query(CUSTOMERVISIT_TB, new String[]{VERSION}, VISITID + " =?",
							new String[] { visitId }, null,
							null, null);
					
					if(cursor.moveToFirst()) {
						CommentVersionBean comment = new CommentVersionBean(visitId, cursor.getLong(cursor.getColumnIndex(VERSION)));
						comments.add(comment);
					} else {
						CommentVersionBean comment = new CommentVersionBean(visitId, 0);
						comments.add(comment);
					}
					cursor.close();
				}
			}
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			CAMLog.v(TAG, t.toString());
		} finally {
			db.endTransaction();
		}
		return comments;
	}
	
	
	/**
	 * 从数据库获取指定拜访的图片
	 * @param visitId
	 * @return String
	 */
	public synchronized String getVisitPics(String visitId) {
		// Returns the raw stored pics text, or "" when the row is missing, the column is empty, or
		// the read fails; failed uploads are not included.
		SQLiteDatabase db = this.getReadableDatabase();
		db.beginTransaction();
		String visitPics = "";
		try {
			Cursor cursor = db.query(CUSTOMERVISIT_TB, new String[]{PICS}, VISITID + " =?",
					new String[] { visitId }, null,
					null, null);
			
			if(cursor.moveToFirst()){
				visitPics = cursor.getString(cursor.getColumnIndex(PICS));
				if(StringUtil.isEmpty(visitPics)) {
					visitPics = "";
				}
			} else {
				visitPics = "";
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			CAMLog.v(TAG, t.toString());
		} finally {
			db.endTransaction();
		}
		return visitPics;
	}
	
	/**
	 * 在指定拜访的点赞列表中加入自己
	 * @param visitId
	 */
	public synchronized void addSelfPraise(String visitId) {
		// Read-modify-write of the praises array under one transaction: parses the stored array,
		// appends the current user's id from CAMApp when isCanPutInArray finds no match, and
		// writes the array back. If no row matches, reading the column throws, the error is logged
		// and nothing is written.
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = db.query(CUSTOMERVISIT_TB, new String[]{PRAISES}, VISITID + " =?",
					new String[] { visitId }, null,
					null, null);
			
			cursor.moveToNext();
			String prasieOld = cursor.getString(cursor.getColumnIndex(PRAISES));
			if (!StringUtil.isEmpty(prasieOld)) {
				String selfId = CAMApp.getInstance().getSelfId();
				JSONArray prasiesOldJsonArray = new JSONArray(prasieOld);
				// -1 means no entry matched, so the id is appended; otherwise the array is written
				// back as it was.
				int index = isCanPutInArray(prasiesOldJsonArray, selfId);
				if(index == -1){
					prasiesOldJsonArray.put(selfId);
				}
				ContentValues values = new ContentValues();
				values.put(PRAISES, prasiesOldJsonArray.toString());
				db.update(CUSTOMERVISIT_TB, values, VISITID + " =?",
						new String[] { visitId });

			} else {
				// An empty or null praises column starts a new array holding only the current
				// user's id.
				JSONArray selfJsonArray = new JSONArray();
				selfJsonArray.put(CAMApp.getInstance().getSelfId());
				ContentValues values = new ContentValues();
				values.put(PRAISES, selfJsonArray.toString());
				db.update(CUSTOMERVISIT_TB, values, VISITID + " =?",
						new String[] { visitId });
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			CAMLog.v(TAG, t.toString());
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Removes the current user from a visit's praises: only the first entry isCanPutInArray
	 * reports is left out, and nothing is written when there is no match. An empty column is
	 * rewritten as "[]". As in addSelfPraise, a missing row throws on read and is only logged.
	 */
	public synchronized void removeSelfPraise(String visitId) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = db.query(CUSTOMERVISIT_TB, new String[]{PRAISES}, VISITID + " =?",
					new String[] { visitId }, null,
					null, null);
			
			cursor.moveToNext();
			String prasieOld = cursor.getString(cursor.getColumnIndex(PRAISES));
			if (!StringUtil.isEmpty(prasieOld)) {
				String selfId = CAMApp.getInstance().getSelfId();
				JSONArray prasiesOldJsonArray = new JSONArray(prasieOld);

				JSONArray prasiesNewJsonArray = new JSONArray();

				int index = isCanPutInArray(prasiesOldJsonArray, selfId);
				if(index != -1){
					// Copies every entry except the matched index into a new array, since the
					// array is rebuilt rather than edited; each kept entry is copied as its string
					// form.
					for(int i=0; i< prasiesOldJsonArray.length(); i++){
						if(i != index){
							prasiesNewJsonArray.put(prasiesOldJsonArray.optString(i, ""));
						}
					}
					ContentValues values = new ContentValues();
					values.put(PRAISES, prasiesNewJsonArray.toString());
					db.update(CUSTOMERVISIT_TB, values, VISITID + " =?",
							new String[] { visitId });
				}
			} else {
				ContentValues values = new ContentValues();
				JSONArray selfJsonArray = new JSONArray();
				values.put(PRAISES, selfJsonArray.toString());
				db.update(CUSTOMERVISIT_TB, values, VISITID + " =?",
						new String[] { visitId });
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			CAMLog.v(TAG, t.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 *判断点赞列表中是否有自己
	 * 有则返回自己在列表中的位置
	 * 没有则返回-1
	 * @param jsonArray
	 * @param selfId
	 * @return
	 */
	private int isCanPutInArray(JSONArray jsonArray, String selfId){
		// Returns the first index whose string form contains selfId as a substring, or -1 for a
		// null array or no hit. Both praise methods rely on this single index: add skips on any
		// hit, and remove drops only that one entry.
		if(jsonArray != null){
			for(int i=0; i<jsonArray.length(); i++){
				String selfJson = jsonArray.optString(i);
				if(selfJson.contains(selfId)){
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * 根据拜访记录id删除指定记录
	 * @param visitId
	 */
	public synchronized void delVisit(String visitId) {
		// Deletes the row with this primary key; an unknown id deletes nothing and is not
		// reported.
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(CUSTOMERVISIT_TB, VISITID + " =?",
					new String[] { visitId });
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			CAMLog.v(TAG, t.toString());
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * 根据拜访id批量删除数据库表中记录
	 * @param visitIds
	 */
	public synchronized void delVisits(ArrayList<String> visitIds) {
		// All deletes share one transaction, so either every listed id is removed or, on failure,
		// none are. A null list fails inside the try and is only logged; duplicate ids are
		// harmless.
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();

		try {
			for (int i = 0; i < visitIds.size(); i++) {
				db.delete(CUSTOMERVISIT_TB, VISITID + " =?",
						new String[] { visitIds.get(i) });
			}
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			CAMLog.v(TAG, t.toString());
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Deletes every visit of each listed customer in one transaction; a null or empty list commits
	 * without deleting anything.
	 */
	public synchronized void delVisitsByCustomerIds(ArrayList<String> customerIds) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			if (customerIds != null && customerIds.size() > 0) {
				for (int i = 0; i < customerIds.size(); i++) {
					db.delete(CUSTOMERVISIT_TB, CUSTOMERID + " =?",
							new String[] { customerIds.get(i) });
				}
			}
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			CAMLog.v(TAG, t.toString());
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * 根据客户id删除相关客户拜访
	 * @param customerId
	 */
	public synchronized void delVisitsByCustomerId(String customerId) {
		// Removes every visit stored for this customer in one statement.
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(CUSTOMERVISIT_TB, CUSTOMERID + " =?",
					new String[] { customerId });
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			CAMLog.v(TAG, t.toString());
		} finally {
			db.endTransaction();
		}
	}
	
	//清除数据库表
	public synchronized void delete() {
		// Empties the table but keeps it. This is the one data method with no transaction or
		// catch, so a database error reaches the caller.
		SQLiteDatabase database = this
				.getWritableDatabase();
		database.execSQL("delete from " + CUSTOMERVISIT_TB);
	}
	
	/**
	 * Fetches the failed-upload records for the app's current tenant from FailUploadConfig,
	 * passing the fixed argument 9, and keeps those that belong to visitId. It is not synchronized
	 * itself but is only called from the synchronized readers above.
	 */
	private ArrayList<PicInfo> getFailPicInfos(String visitId) {
		CAMApp mApp = CAMApp.getInstance();
		ArrayList<PicInfo> picInfos = FailUploadConfig.getFailPicInfoList(
				FailUploadConfig.getFailUploadInfo(mApp, mApp.getTenant(), 9), visitId);
		return picInfos;
	}
}
