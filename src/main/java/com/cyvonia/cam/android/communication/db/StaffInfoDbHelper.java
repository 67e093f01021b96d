/*
 * Caches staff directory records in a local SQLite table and maps rows to and from Staff objects.
 * Writers such as replaceStaff, updateUserMsg and delStaff open the writable database, change rows
 * keyed by staffid inside a transaction, and on a Throwable only log it and end the transaction
 * without marking it successful. Readers such as selectStaff, getStaff and getStaffByDeptid query
 * by staffid, department or delete flag and rebuild each Staff field by field. The avatar, office
 * phone, fax and memo columns hold JSON text that the readers parse, and setDataByMemo derives
 * code, post and other extras from the memo. The del methods only set a flag, delete() empties the
 * table, and schema creation and the 1-to-2 migration run through the SQLiteOpenHelper callbacks.
 */
package com.cyvonia.cam.android.communication.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.bean.Tel;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every public data method is synchronized on the helper instance, so calls through one instance
 * run one at a time. All of them except delete() wrap their work in beginTransaction and
 * endTransaction, and they commit only on a path that reaches setTransactionSuccessful.
 */
public class StaffInfoDbHelper extends SQLiteOpenHelper {
	public static final String TAG = "respone staffinfo";
	/**
	 * Appended directly to the path prefix given to the constructor to form the database file
	 * name.
	 */
	public static final String DB_SUFFIX = "staffinfo.db";
	public static final String STAFFINFO_TB = "staffinfo";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
	 * they differ; only the 1-to-2 step has a branch there.
	 */
	private static final int DBVERSION = 2;
	public static final String STAFF = "staffid";
	public static final String DEPT = "deptid";
	public static final String STAFFNAME = "staffname";
	public static final String BIRTHDAY = "birthday";
	public static final String NICKNAME = "nickname";
	public static final String TITLE = "title";
	public static final String ICONID = "iconid";
	public static final String ICONCUSTOM = "iconcustom";
	public static final String ADDRESS = "address";
	public static final String ZIPCODE = "zipcode";
	public static final String OFFICETEL = "officetel";
	public static final String FAX = "fax";
	public static final String DEFAULTMOBILE = "defaultmobile";
	public static final String MOBILE = "mobile";
	public static final String DESCRIPTION = "description";
	public static final String GENDER = "gender";
	public static final String EMAIL = "email";
	/**
	 * Stored as the text "true" or "false" through String.valueOf, and the filtered queries
	 * compare against String.valueOf(false), so this text column serves as a soft-delete flag.
	 */
	public static final String ISDELETE = "isdelete";
	public static final String USERSTATE = "userstate";
	/**
	 * Also stored as "true"/"false" text and read back with Boolean.valueOf, which yields false
	 * for null and for any text other than a case-insensitive "true".
	 */
	public static final String ACCEPTPUSH = "acceptpush";
	public static final String MEMO = "memo";
	public static final String PHONETIC = "phonetic";
	public static final String WHOLE_SPELL = "wholespell";
	public static final String SIMPLE_SPELL = "simplespell";
	public static final String POST = "post";

	/**
	 * Columns read by the full row mappers, 24 in all and matching every column the table is
	 * created with; values are fetched by name through getColumnIndex, so the order here does not
	 * matter.
	 */
	private final String[] allColumns = new String[] { STAFF, DEPT, STAFFNAME,BIRTHDAY,NICKNAME,TITLE,ICONID,ICONCUSTOM,ADDRESS,ZIPCODE,OFFICETEL,FAX,DEFAULTMOBILE,MOBILE,DESCRIPTION,GENDER,EMAIL,ISDELETE,USERSTATE,MEMO,ACCEPTPUSH,PHONETIC,WHOLE_SPELL,SIMPLE_SPELL };

	/**
	 * Delegates with a null cursor factory, so SQLite's default cursors are used.
	 */
	public StaffInfoDbHelper(Context context, String path) {
		this(context, null, path);
	}
	
	public StaffInfoDbHelper(Context context, SQLiteDatabase.CursorFactory factory, String path) {
		// The file name is the path with DB_SUFFIX appended directly, so path acts as a prefix:
		// "/data/u1/" gives "/data/u1/staffinfo.db", while "u1" gives "u1staffinfo.db".
		super(context, path + DB_SUFFIX, factory, DBVERSION);
	}
	
	/**
	 * Reads one row by primary key and maps every column onto a fresh Staff, returning null when
	 * no row matches. If something throws midway, the error is only logged and the partly filled
	 * Staff is returned, so the caller gets an object either way once a row was found.
	 */
	public synchronized Staff selectStaff(String staffid) {
		Staff staff = new Staff();
		SQLiteDatabase db = this.getReadableDatabase();
		db.beginTransaction();
		try {
			// Binding the id through "=?" keeps it out of the SQL text; staffid is the primary
			// key, so at most one row comes back.
			Cursor cursor = db.query(STAFFINFO_TB, allColumns, STAFF
					+ " =?", new String[] { staffid }, null, null, null);
			if (cursor.moveToFirst()) {
				staff.setId(cursor.getString(cursor.getColumnIndex(STAFF)));
				staff.setDeptid(cursor.getString(cursor.getColumnIndex(DEPT)));
				staff.setWholeSpell(cursor.getString(cursor.getColumnIndex(WHOLE_SPELL)));
				staff.setSimpleSpell(cursor.getString(cursor.getColumnIndex(SIMPLE_SPELL)));
				String phonetic = cursor.getString(cursor.getColumnIndex(PHONETIC));
				// When a phonetic string is stored, the name goes through the two-argument setName
				// with false and the phonetic is set from the column; otherwise the one-argument
				// setName is used.
				if (phonetic != null && phonetic.length() > 0) {
					staff.setName(cursor.getString(cursor.getColumnIndex(STAFFNAME)),false);
					staff.setPhonetic(phonetic);
				}else {
					staff.setName(cursor.getString(cursor.getColumnIndex(STAFFNAME)));
				}
				// BIRTHDAY and GENDER are TEXT columns; getLong and getInt convert numeric text,
				// and text that is not numeric reads as 0.
				staff.setBirthday(cursor.getLong(cursor.getColumnIndex(BIRTHDAY)));
				staff.setNickName(cursor.getString(cursor.getColumnIndex(NICKNAME)));
				staff.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
				staff.setIconId(cursor.getString(cursor.getColumnIndex(ICONID)));
				staff.setAddress(cursor.getString(cursor.getColumnIndex(ADDRESS)));
				staff.setZipcode(cursor.getString(cursor.getColumnIndex(ZIPCODE)));
				String icon = cursor.getString(cursor.getColumnIndex(ICONCUSTOM));
				// ICONCUSTOM holds JSON such as {"type":1,"name":"a.png","fileid":"f9"}; a missing
				// type reads as 0 through optInt, a missing fileid as "", and text that is not
				// JSON leaves the avatar null.
				if (!StringUtil.isEmpty(icon)) {
					JSONObject iconConvert = null;
					try {
						iconConvert = new JSONObject(icon);
						AvatarImage avatar = new AvatarImage();
						avatar.setType(iconConvert.optInt("type"));
						avatar.setName(iconConvert.optString("name"));
						avatar.setFileId(iconConvert.optString("fileid", ""));
						staff.setIconCustom(avatar);
					} catch (Exception e) {
						staff.setIconCustom(null);
					}
				}
				Tel otel = null;
				JSONObject telConvert = null;
				// Office phone and fax share one JSON shape with keys c_code, a_code, number and
				// extension, each read with optString so an absent key becomes ""; unparseable
				// text sets the field to null.
				String tel = cursor.getString(cursor.getColumnIndex(OFFICETEL));
				if (!StringUtil.isEmpty(tel)) {
					try {
						telConvert = new JSONObject(tel);
						otel = new Tel();
						otel.setCountryCode(telConvert.optString("c_code"));
						otel.setAreaCode(telConvert.optString("a_code"));
						otel.setNumber(telConvert.optString("number"));
						otel.setExtension(telConvert.optString("extension"));
						staff.setOfficeTel(otel);
					} catch (Exception e) {
						staff.setOfficeTel(null);
					}
				}
				otel = null;
				tel = cursor.getString(cursor.getColumnIndex(FAX));
				if (!StringUtil.isEmpty(tel)) {
					try {
						telConvert = new JSONObject(tel);
						otel = new Tel();
						otel.setCountryCode(telConvert.optString("c_code"));
						otel.setAreaCode(telConvert.optString("a_code"));
						otel.setNumber(telConvert.optString("number"));
						otel.setExtension(telConvert.optString("extension"));
						staff.setFax(otel);
					} catch (Exception e) {
						staff.setFax(null);
					}
				}
				staff.setDefaultMobile(cursor.getString(cursor.getColumnIndex(DEFAULTMOBILE)));
				staff.setMobile(cursor.getString(cursor.getColumnIndex(MOBILE)));
				staff.setDescription(cursor.getString(cursor.getColumnIndex(DESCRIPTION)));
				staff.setGender(cursor.getInt(cursor.getColumnIndex(GENDER)));
				staff.setEmail(cursor.getString(cursor.getColumnIndex(EMAIL)));
				staff.setDelete(Boolean.valueOf(cursor.getString(cursor
						.getColumnIndex(ISDELETE))));

				// The memo has to be stored on the Staff before setDataByMemo runs, because that
				// method reads the memo from the Staff and not from the cursor.
				staff.setMemo(cursor.getString(cursor.getColumnIndex(MEMO)));
				//根据memo的字符串初始化code、post、extend等
				setDataByMemo(staff);
				staff.setState(cursor.getInt(cursor.getColumnIndex(USERSTATE)));
				staff.setAcceptPush(Boolean.valueOf(cursor.getString(cursor
						.getColumnIndex(ACCEPTPUSH))));
				cursor.close();
				// The transaction only reads, so marking it successful here changes nothing in
				// stored data.
				db.setTransactionSuccessful();
			} else
				staff = null;
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}

		return staff;
	}
	
	/**
	 * Lighter reader that fetches only simpleColumns and fills id, department, name, title, icon
	 * id, the memo-derived fields and the avatar. Returns null when the database cannot be opened
	 * or no row matches; the return inside the try still runs the finally block, so the
	 * transaction is ended.
	 */
	public synchronized Staff selectSimpleStaff(String staffid) {
		Staff staff = new Staff();
		SQLiteDatabase db = null;
		try {
			// Opening is guarded on its own, so a failure returns null before beginTransaction and
			// the finally block below only ever ends a transaction that was begun.
			db = this.getReadableDatabase();
		} catch (Exception e) {
			CAMLog.e(TAG, e.toString());
			return null;
		}
		try {
			db.beginTransaction();
			// simpleColumns is declared lower in the class, but as an instance field initializer
			// it is assigned before any method can run.
			Cursor cursor = db.query(STAFFINFO_TB, simpleColumns, STAFF
					+ " =?", new String[] { staffid }, null, null, null);
			if (cursor.moveToFirst()) {
				staff.setId(cursor.getString(cursor.getColumnIndex(STAFF)));
				staff.setDeptid(cursor.getString(cursor.getColumnIndex(DEPT)));
				// The name is always set with true here, and phonetic and the spell columns are
				// not fetched at all.
				staff.setName(cursor.getString(cursor.getColumnIndex(STAFFNAME)), true);
				// The memo is parsed here outside the inner try, so text that is not JSON throws
				// to the outer catch, which logs it and returns the Staff with only id, department
				// and name filled.
				if (!StringUtil.isEmpty(cursor.getString(cursor.getColumnIndex(MEMO)))) {
					JSONObject memoObj = new JSONObject(cursor.getString(cursor.getColumnIndex(MEMO)));
					try {
						staff.setCode(memoObj.optString("code"));
					} catch (Exception e) {
					}
				}
				staff.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
				staff.setIconId(cursor.getString(cursor.getColumnIndex(ICONID)));
				staff.setMemo(cursor.getString(cursor.getColumnIndex(MEMO)));
				// setDataByMemo parses the same memo again, setting code once more along with
				// post, extend, ordinal and the internship times.
				setDataByMemo(staff);
				JSONObject iconConvert = null;
				String icon = cursor.getString(cursor
						.getColumnIndex(ICONCUSTOM));
				if (!StringUtil.isEmpty(icon)) {
					try {
						iconConvert = new JSONObject(icon);
						AvatarImage avatar = new AvatarImage();
						avatar.setType(iconConvert.optInt("type"));
						avatar.setName(iconConvert.optString("name"));
						avatar.setFileId(iconConvert.optString("fileid", ""));
						staff.setIconCustom(avatar);
					} catch (Exception e) {
						staff.setIconCustom(null);
					}
				}
				cursor.close();
				db.setTransactionSuccessful();
			} else
				return null;
		} catch (Throwable e) {
			CAMLog.e(TAG, e.toString());
		} finally {
			// endTransaction is wrapped so an error while closing the transaction is logged
			// instead of leaving the method.
			try {
				db.endTransaction();
			} catch (Exception e) {
				CAMLog.e(TAG, e.toString());
			}
		}
		return staff;
	}
	
	/**
	 * Returns only the stored name for an id, or "" when no row matches or the query throws. The
	 * while loop returns on its first pass, so it acts as a single if.
	 */
	public synchronized String getStaffName(String staffId) {
		SQLiteDatabase db = null;
		db = this.getReadableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = db.query(STAFFINFO_TB, new String[] {STAFFNAME}, STAFF
					+ " =?", new String[] { staffId }, null, null, null);
			while (cursor.moveToFirst()) {
				String result = cursor.getString(cursor.getColumnIndex(STAFFNAME));
				cursor.close();
				db.setTransactionSuccessful();
				return result;
			} 
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
		return "";
	}

	/**
	 * Writes a batch in one transaction using SQLite REPLACE on the staffid primary key: an
	 * existing row is deleted and a new one inserted, so any column not put into the ContentValues
	 * ends up NULL. A Throwable from any staff skips setTransactionSuccessful, and the whole batch
	 * is rolled back with only a log line.
	 */
	public synchronized void replaceStaff(final List<Staff> staffs) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			for (Staff staff : staffs) {
				ContentValues cv = new ContentValues();
				cv.put(STAFF, staff.getId());
				cv.put(STAFFNAME, staff.getName());
				cv.put(DEPT, staff.getDeptid());
				cv.put(PHONETIC, staff.getPhonetic());
				cv.put(WHOLE_SPELL, staff.getWholeSpell());
				cv.put(SIMPLE_SPELL, staff.getSimpleSpell());
				cv.put(NICKNAME, staff.getNickName());
				cv.put(BIRTHDAY, staff.getBirthday());
				cv.put(TITLE, staff.getTitle());
				cv.put(ICONID, staff.getIconId());
				// The avatar, office phone and fax are stored through their toString() only when
				// present; when one is null its key is left out, and under replace that column
				// becomes NULL.
				if (staff.getIconCustom() != null) {
					cv.put(ICONCUSTOM, staff.getIconCustom().toString());
				}
				cv.put(ADDRESS, staff.getAddress());
				cv.put(ZIPCODE, staff.getZipcode());
				if (staff.getOfficeTel() != null) {
					cv.put(OFFICETEL, staff.getOfficeTel().toString());
				}

				if (staff.getFax() != null) {
					cv.put(FAX, staff.getFax().toString());
				}

				cv.put(DEFAULTMOBILE, staff.getDefaultMobile());
				cv.put(MOBILE, staff.getMobile());
				cv.put(DESCRIPTION, staff.getDescription());
				cv.put(GENDER, staff.getGender());
				cv.put(EMAIL, staff.getEmail());
				// Every replace writes isdelete as "false", so saving a soft-deleted staff again
				// brings it back into the filtered queries.
				cv.put(ISDELETE, String.valueOf(false));
				cv.put(MEMO, staff.getMemo());
				cv.put(USERSTATE, staff.getState());
				cv.put(ACCEPTPUSH, String.valueOf(staff.isAcceptPush()));
				// replace reports an SQL error by returning -1 instead of throwing, and the result
				// is ignored here, so such a row is skipped while the rest of the batch still
				// commits.
				db.replace(STAFFINFO_TB, null, cv);
				// Logs each written staff's name, or "" when it is empty.
				CAMLog.v(TAG, StringUtil.isEmpty(staff.getName())?"":staff.getName());
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}
	/**
	 * 更新staff的memo
	 * @param staffs
	 */
	public synchronized void updateStaffMemo(final List<Staff> staffs) {
		// Only the memo column is rewritten per id; an id with no row updates zero rows without
		// error, and memo-derived fields are recomputed only when a reader later calls
		// setDataByMemo.
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			for (Staff staff : staffs) {
				ContentValues cv = new ContentValues();
				cv.put(MEMO, staff.getMemo());
				db.update(STAFFINFO_TB, cv, STAFF + " =?",
						new String[] { staff.getId() });
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Single-staff form of the batch replaceStaff, with the same columns, the same REPLACE
	 * behaviour and the same omission of null avatar, phone and fax, but no per-staff log line.
	 */
	public synchronized void replaceStaff(final Staff staff) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues cv = new ContentValues();
			cv.put(STAFF, staff.getId());
			cv.put(STAFFNAME, staff.getName());
			cv.put(PHONETIC, staff.getPhonetic());
			cv.put(WHOLE_SPELL, staff.getWholeSpell());
			cv.put(SIMPLE_SPELL, staff.getSimpleSpell());
			cv.put(DEPT, staff.getDeptid());
			cv.put(NICKNAME, staff.getNickName());
			cv.put(BIRTHDAY, staff.getBirthday());
			cv.put(TITLE, staff.getTitle());
			cv.put(ICONID, staff.getIconId());
			if (staff.getIconCustom() != null) {
				cv.put(ICONCUSTOM, staff.getIconCustom().toString());
			}
			cv.put(ADDRESS, staff.getAddress());
			cv.put(ZIPCODE, staff.getZipcode());
			if (staff.getOfficeTel() != null) {
				cv.put(OFFICETEL, staff.getOfficeTel().toString());
			}

			if (staff.getFax() != null) {
				cv.put(FAX, staff.getFax().toString());
			}

			cv.put(DEFAULTMOBILE, staff.getDefaultMobile());
			cv.put(MOBILE, staff.getMobile());
			cv.put(DESCRIPTION, staff.getDescription());
			cv.put(GENDER, staff.getGender());
			cv.put(EMAIL, staff.getEmail());
			cv.put(ISDELETE, String.valueOf(false));
			cv.put(MEMO, staff.getMemo());
			cv.put(USERSTATE, staff.getState());
			cv.put(ACCEPTPUSH, String.valueOf(staff.isAcceptPush()));
			db.replace(STAFFINFO_TB, null, cv);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Returns every row when cache is true, soft-deleted ones included, and only rows whose
	 * isdelete equals "false" otherwise. The LinkedList follows cursor order; on an error the
	 * staff mapped so far are returned and the failure is only logged.
	 */
	public synchronized List<Staff> getStaff(boolean cache) {
		SQLiteDatabase db = this.getReadableDatabase();
		List<Staff> staffs = new LinkedList<Staff>();
		db.beginTransaction();
		try {
			Cursor cursor;
			if (cache) {
				cursor = db.query(STAFFINFO_TB, allColumns, null, null, null, null, null);
			} else {
				cursor = db.query(STAFFINFO_TB, allColumns, ISDELETE + " =?",
								new String[] { String.valueOf(false) }, null,
								null, null);
			}
			while (cursor.moveToNext()) {
				Staff staff = new Staff();
				staff.setId(cursor.getString(cursor.getColumnIndex(STAFF)));
				staff.setDeptid(cursor.getString(cursor.getColumnIndex(DEPT)));
				staff.setWholeSpell(cursor.getString(cursor.getColumnIndex(WHOLE_SPELL)));
				staff.setSimpleSpell(cursor.getString(cursor.getColumnIndex(SIMPLE_SPELL)));
				String phonetic = cursor.getString(cursor.getColumnIndex(PHONETIC));
				if (phonetic != null && phonetic.length() > 0) {
					staff.setName(cursor.getString(cursor.getColumnIndex(STAFFNAME)),false);
					staff.setPhonetic(phonetic);
				}else {
					staff.setName(cursor.getString(cursor.getColumnIndex(STAFFNAME)));
				}
				// The spell fields are set again from the same columns, so they keep the values
				// assigned above.
				staff.setWholeSpell(cursor.getString(cursor.getColumnIndex(WHOLE_SPELL)));
				staff.setSimpleSpell(cursor.getString(cursor.getColumnIndex(SIMPLE_SPELL)));
				staff.setBirthday(cursor.getLong(cursor.getColumnIndex(BIRTHDAY)));
				staff.setNickName(cursor.getString(cursor.getColumnIndex(NICKNAME)));
				staff.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
				staff.setIconId(cursor.getString(cursor.getColumnIndex(ICONID)));
				
				String icon = cursor.getString(cursor.getColumnIndex(ICONCUSTOM));
				if (!StringUtil.isEmpty(icon)) {
					JSONObject convert = null;
					try {
						convert = new JSONObject(icon);
						AvatarImage avatar = new AvatarImage();
						avatar.setType(convert.optInt("type"));
						avatar.setName(convert.optString("name"));
						avatar.setFileId(convert.optString("fileid", ""));
						staff.setIconCustom(avatar);
					} catch (Exception e) {
						staff.setIconCustom(null);
					}
				}
				staff.setAddress(cursor.getString(cursor.getColumnIndex(ADDRESS)));
				staff.setZipcode(cursor.getString(cursor.getColumnIndex(ZIPCODE)));
				// Unlike selectStaff, a parse failure here only clears the local otel and never
				// calls setOfficeTel or setFax, so the Staff keeps whatever those fields held when
				// it was created.
				Tel otel = null;
				JSONObject convert = null;
				String tel = cursor.getString(cursor.getColumnIndex(OFFICETEL));
				if (!StringUtil.isEmpty(tel)) {
					try {
						convert = new JSONObject(tel);
						otel = new Tel();
						otel.setCountryCode(convert.optString("c_code"));
						otel.setAreaCode(convert.optString("a_code"));
						otel.setNumber(convert.optString("number"));
						otel.setExtension(convert.optString("extension"));
						staff.setOfficeTel(otel);
					} catch (Exception e) {
						otel = null;
					}
				}
				tel = cursor.getString(cursor.getColumnIndex(FAX));
				if (!StringUtil.isEmpty(tel)) {
					try {
						convert = new JSONObject(tel);
						otel = new Tel();
						otel.setCountryCode(convert.optString("c_code"));
						otel.setAreaCode(convert.optString("a_code"));
						otel.setNumber(convert.optString("number"));
						otel.setExtension(convert.optString("extension"));
						staff.setFax(otel);
					} catch (Exception e) {
						otel = null;
					}
				}
				staff.setDefaultMobile(cursor.getString(cursor.getColumnIndex(DEFAULTMOBILE)));
				staff.setMobile(cursor.getString(cursor.getColumnIndex(MOBILE)));
				staff.setDescription(cursor.getString(cursor.getColumnIndex(DESCRIPTION)));
				staff.setGender(cursor.getInt(cursor.getColumnIndex(GENDER)));
				staff.setEmail(cursor.getString(cursor.getColumnIndex(EMAIL)));
				staff.setDelete(Boolean.valueOf(cursor.getString(cursor
						.getColumnIndex(ISDELETE))));
				
				staff.setMemo(cursor.getString(cursor.getColumnIndex(MEMO)));
				
				setDataByMemo(staff);
				
				staff.setState(cursor.getInt(cursor.getColumnIndex(USERSTATE)));
				staff.setAcceptPush(Boolean.valueOf(cursor.getString(cursor
						.getColumnIndex(ACCEPTPUSH))));
				staffs.add(staff);
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
		return staffs;
	}
	
	/**
	 * Filters by department with the same meaning of cache as getStaff. The cached branch selects
	 * allColumns by deptid, and the other runs a raw "select *" with isdelete and deptid both
	 * bound, which also returns every column; both are read by name, so column order does not
	 * matter.
	 */
	public synchronized ListData<Staff> getStaffByDeptid(boolean cache,String deptId) {
		SQLiteDatabase db = this.getReadableDatabase();
		ListData<Staff> staffs = new ListData<Staff>();
		db.beginTransaction();
		try {
			Cursor cursor;
			if (cache) {
				cursor = db.query(STAFFINFO_TB, allColumns, DEPT + " =?", new String[]{deptId}, null, null, null);
			} else {
				cursor = db.rawQuery("select * from " + STAFFINFO_TB +" where "+ISDELETE + " =? and "+DEPT + " =?",
						new String[] { String.valueOf(false),deptId });
			}
			while (cursor.moveToNext()) {
				Staff staff = new Staff();
				staff.setId(cursor.getString(cursor.getColumnIndex(STAFF)));
				staff.setDeptid(cursor.getString(cursor.getColumnIndex(DEPT)));
				staff.setWholeSpell(cursor.getString(cursor.getColumnIndex(WHOLE_SPELL)));
				staff.setSimpleSpell(cursor.getString(cursor.getColumnIndex(SIMPLE_SPELL)));
				String phonetic = cursor.getString(cursor.getColumnIndex(PHONETIC));
				if (phonetic != null && phonetic.length() > 0) {
					staff.setName(cursor.getString(cursor.getColumnIndex(STAFFNAME)),false);
					staff.setPhonetic(phonetic);
				}else {
					staff.setName(cursor.getString(cursor.getColumnIndex(STAFFNAME)));
				}
				staff.setWholeSpell(cursor.getString(cursor.getColumnIndex(WHOLE_SPELL)));
				staff.setSimpleSpell(cursor.getString(cursor.getColumnIndex(SIMPLE_SPELL)));
				staff.setBirthday(cursor.getLong(cursor.getColumnIndex(BIRTHDAY)));
				staff.setNickName(cursor.getString(cursor.getColumnIndex(NICKNAME)));
				staff.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
				staff.setIconId(cursor.getString(cursor.getColumnIndex(ICONID)));
				
				String icon = cursor.getString(cursor.getColumnIndex(ICONCUSTOM));
				if (!StringUtil.isEmpty(icon)) {
					JSONObject iconConvert = null;
					try {
						iconConvert = new JSONObject(icon);
						AvatarImage avatar = new AvatarImage();
						avatar.setType(iconConvert.optInt("type"));
						avatar.setName(iconConvert.optString("name"));
						avatar.setFileId(iconConvert.optString("fileid", ""));
						staff.setIconCustom(avatar);
					} catch (Exception e) {
						staff.setIconCustom(null);
					}
				}
				staff.setAddress(cursor.getString(cursor.getColumnIndex(ADDRESS)));
				staff.setZipcode(cursor.getString(cursor.getColumnIndex(ZIPCODE)));
				Tel otel = null;
				JSONObject convert = null;
				String tel = cursor.getString(cursor.getColumnIndex(OFFICETEL));
				if (!StringUtil.isEmpty(tel)) {
					try {
						convert = new JSONObject(tel);
						otel = new Tel();
						otel.setCountryCode(convert.optString("c_code"));
						otel.setAreaCode(convert.optString("a_code"));
						otel.setNumber(convert.optString("number"));
						otel.setExtension(convert.optString("extension"));
						staff.setOfficeTel(otel);
					} catch (Exception e) {
						otel = null;
					}
				}
				tel = cursor.getString(cursor.getColumnIndex(FAX));
				if (!StringUtil.isEmpty(tel)) {
					try {
						convert = new JSONObject(tel);
						otel = new Tel();
						otel.setCountryCode(convert.optString("c_code"));
						otel.setAreaCode(convert.optString("a_code"));
						otel.setNumber(convert.optString("number"));
						otel.setExtension(convert.optString("extension"));
						staff.setFax(otel);
					} catch (Exception e) {
						otel = null;
					}
				}
				staff.setDefaultMobile(cursor.getString(cursor.getColumnIndex(DEFAULTMOBILE)));
				staff.setMobile(cursor.getString(cursor.getColumnIndex(MOBILE)));
				staff.setDescription(cursor.getString(cursor.getColumnIndex(DESCRIPTION)));
				staff.setGender(cursor.getInt(cursor.getColumnIndex(GENDER)));
				staff.setEmail(cursor.getString(cursor.getColumnIndex(EMAIL)));
				staff.setDelete(Boolean.valueOf(cursor.getString(cursor
						.getColumnIndex(ISDELETE))));

				staff.setMemo(cursor.getString(cursor.getColumnIndex(MEMO)));
				setDataByMemo(staff);
				staff.setState(cursor.getInt(cursor.getColumnIndex(USERSTATE)));
				staff.setAcceptPush(Boolean.valueOf(cursor.getString(cursor
						.getColumnIndex(ACCEPTPUSH))));
				staffs.add(staff);
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
		return staffs;
	}
	
	/**
	 * Parses the memo JSON and copies code, post, the customlist value (as extend), ordinal,
	 * internshipStartTime and internshipEndTime onto the staff. Missing longs become -1 and
	 * missing strings "", so {"code":"A7","ordinal":3} gives code "A7", post "", ordinal 3 and
	 * both internship times -1. A customlist array comes through as its JSON text, and invalid
	 * JSON prints the stack trace before any field is touched.
	 */
	private void setDataByMemo(Staff staff) {
		if (!StringUtil.isEmpty(staff.getMemo())) {
			JSONObject staffInfo = null;
			try {
				staffInfo = new JSONObject(staff.getMemo());
				staff.setCode(staffInfo.optString("code"));
				staff.setPost(staffInfo.optString("post"));
				staff.setExtend(staffInfo.optString("customlist"));
				staff.ordinal = staffInfo.optLong("ordinal", -1);
				staff.internshipStartTime = staffInfo.optLong("internshipStartTime", -1);
				staff.internshipEndTime = staffInfo.optLong("internshipEndTime", -1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Returns the last non-deleted row in the order the query yields, which has no ORDER BY. With
	 * no such row it returns a new empty Staff rather than null, and on an error the partly filled
	 * Staff.
	 */
	public synchronized Staff getLastStaff() {
		SQLiteDatabase db = this.getReadableDatabase();
		Staff staff = new Staff(); 
		db.beginTransaction();
		try {
			Cursor cursor = db.query(STAFFINFO_TB, allColumns, ISDELETE +" =?",
					new String[] { String.valueOf(false) }, null, null, null);
			if (cursor.moveToLast()) {
				staff.setId(cursor.getString(cursor.getColumnIndex(STAFF)));
				staff.setDeptid(cursor.getString(cursor.getColumnIndex(DEPT)));
				staff.setWholeSpell(cursor.getString(cursor.getColumnIndex(WHOLE_SPELL)));
				staff.setSimpleSpell(cursor.getString(cursor.getColumnIndex(SIMPLE_SPELL)));
				String phonetic = cursor.getString(cursor.getColumnIndex(PHONETIC));
				if (phonetic != null && phonetic.length() > 0) {
					staff.setName(cursor.getString(cursor.getColumnIndex(STAFFNAME)),false);
					staff.setPhonetic(phonetic);
				}else {
					staff.setName(cursor.getString(cursor.getColumnIndex(STAFFNAME)));
				}
				staff.setBirthday(cursor.getLong(cursor.getColumnIndex(BIRTHDAY)));
				staff.setNickName(cursor.getString(cursor.getColumnIndex(NICKNAME)));
				staff.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
				staff.setIconId(cursor.getString(cursor.getColumnIndex(ICONID)));
				String icon = cursor.getString(cursor.getColumnIndex(ICONCUSTOM));
				if (!StringUtil.isEmpty(icon)) {
					JSONObject iconConvert = null;
					try {
						iconConvert = new JSONObject(icon);
						AvatarImage avatar = new AvatarImage();
						avatar.setType(iconConvert.optInt("type"));
						avatar.setName(iconConvert.optString("name"));
						avatar.setFileId(iconConvert.optString("fileid", ""));
						staff.setIconCustom(avatar);
					} catch (Exception e) {
						staff.setIconCustom(null);
					}
				}
				staff.setAddress(cursor.getString(cursor.getColumnIndex(ADDRESS)));
				staff.setZipcode(cursor.getString(cursor.getColumnIndex(ZIPCODE)));
				Tel otel = null;
				JSONObject telConvert = null;
				String tel = cursor.getString(cursor.getColumnIndex(OFFICETEL));
				if (!StringUtil.isEmpty(tel)) {
					try {
						telConvert = new JSONObject(tel);
						otel = new Tel();
						otel.setCountryCode(telConvert.optString("c_code"));
						otel.setAreaCode(telConvert.optString("a_code"));
						otel.setNumber(telConvert.optString("number"));
						otel.setExtension(telConvert.optString("extension"));
						staff.setOfficeTel(otel);
					} catch (Exception e) {
					}
				}
				otel = null;
				tel = cursor.getString(cursor.getColumnIndex(FAX));
				if (!StringUtil.isEmpty(tel)) {
					try {
						telConvert = new JSONObject(tel);
						otel = new Tel();
						otel.setCountryCode(telConvert.optString("c_code"));
						otel.setAreaCode(telConvert.optString("a_code"));
						otel.setNumber(telConvert.optString("number"));
						otel.setExtension(telConvert.optString("extension"));
						staff.setFax(otel);
					} catch (Exception e) {
					}
				}
				staff.setDefaultMobile(cursor.getString(cursor.getColumnIndex(DEFAULTMOBILE)));
				staff.setMobile(cursor.getString(cursor.getColumnIndex(MOBILE)));
				staff.setDescription(cursor.getString(cursor.getColumnIndex(DESCRIPTION)));
				staff.setGender(cursor.getInt(cursor.getColumnIndex(GENDER)));
				staff.setEmail(cursor.getString(cursor.getColumnIndex(EMAIL)));
				staff.setDelete(Boolean.valueOf(cursor.getString(cursor
						.getColumnIndex(ISDELETE))));
				staff.setMemo(cursor.getString(cursor.getColumnIndex(MEMO)));
				// Only code and post are read from the memo here instead of through setDataByMemo,
				// so extend, ordinal and the internship times keep the values a new Staff starts
				// with.
				if (!StringUtil.isEmpty(staff.getMemo())) {
					try {
						JSONObject staffInfo = new JSONObject(staff.getMemo());
						staff.setCode(staffInfo.optString("code"));
						staff.setPost(staffInfo.optString("post"));
					} catch (Exception e) {
					}
				}
				staff.setState(cursor.getInt(cursor.getColumnIndex(USERSTATE)));
				staff.setAcceptPush(Boolean.valueOf(cursor.getString(cursor
						.getColumnIndex(ACCEPTPUSH))));
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
		return staff;
	}
	
	/**
	 * 更新通讯录人员的汉字全拼和汉字全拼首字母
	 * @param staffs
	 */
	public synchronized void updateStaffSpell( ArrayList<Staff> staffs) {
		// Writes phonetic, whole spell and simple spell for each id in one transaction and leaves
		// other columns alone; a Throwable on any staff rolls back all of them.
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try{
			for (Staff staff : staffs) {
				ContentValues cv = new ContentValues();
				cv.put(PHONETIC,staff.getPhonetic());
				cv.put(WHOLE_SPELL, staff.getWholeSpell());
				cv.put(SIMPLE_SPELL, staff.getSimpleSpell());
				db.update(STAFFINFO_TB, cv, STAFF + " =?",
						new String[] { staff.getId() });
			}
			db.setTransactionSuccessful();
		}catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * USERSTATE is a TEXT column, so SQLite stores the int as text and the readers turn it back
	 * with getInt.
	 */
	public synchronized void updateUserState(String staffid,int userstate) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues cv = new ContentValues();
			cv.put(USERSTATE, userstate);
			db.update(STAFFINFO_TB, cv, STAFF + " =?",
					new String[] { staffid });
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Applies each map entry, id to state, in one transaction. Unboxing a null value throws, which
	 * rolls back every update made from the map.
	 */
	public synchronized void updateUserStates(HashMap<String, Integer>map) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			String staffid="";
			int userstate;
			for(Iterator<Map.Entry<String, Integer>> it = map.entrySet().iterator(); it.hasNext(); ){  
				   Map.Entry<String, Integer> entry = it.next();  
				   staffid = entry.getKey();  
				   userstate = entry.getValue();
				   ContentValues cv = new ContentValues();
					cv.put(USERSTATE, userstate);
					db.update(STAFFINFO_TB, cv, STAFF + " =?",
							new String[] { staffid });
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Puts free text into the column the caller names and returns true only when at least one row
	 * with that id changed, so an unknown id gives false. The name is used as the ContentValues
	 * key, so a name that is not a column of this table makes update throw, and false is returned.
	 */
	public synchronized boolean updateUserMsg(String staffid,String column,String des) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		boolean updateSuccess = false;
		try {
			ContentValues cv = new ContentValues();
			cv.put(column, des);
			if (db.update(STAFFINFO_TB, cv, STAFF + " =?",
					new String[] { staffid }) > 0)
				updateSuccess = true;
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
		return updateSuccess;
	}
	
	/**
	 * Turns a Tel into the JSON shape the readers parse, writing "" for a null or empty country
	 * code, area code or extension. Country "1", area null, number "555" and extension "" are
	 * stored as {"c_code":"1","a_code":"","number":"555","extension":""}. number is put as given;
	 * org.json drops a key whose value is null, and the readers then get "" for it.
	 */
	public synchronized boolean updateUserMsg(String staffid,String column,Tel tel) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		boolean updateSuccess = false;
		try {
			ContentValues cv = new ContentValues();
			String c_code = tel.getCountryCode();
			String a_code = tel.getAreaCode();
			String number = tel.getNumber();
			String extension = tel.getExtension();
			
			JSONObject object = new JSONObject();
			if (c_code != null && c_code.length() != 0) {
				object.put("c_code", c_code);
			}else{
				object.put("c_code", "");
			}
			if (a_code != null && a_code.length() != 0) {
				object.put("a_code", a_code);
			}else{
				object.put("a_code", "");
			}
			object.put("number", number);
			if (extension != null && extension.length() != 0) {
				object.put("extension", extension);
			}else{
				object.put("extension", "");
			}
			cv.put(column, object.toString());
			if (db.update(STAFFINFO_TB, cv, STAFF + " =?",
					new String[] { staffid }) > 0)
				updateSuccess = true;
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
		return updateSuccess;
	}
	
	/**
	 * Stores the avatar as JSON with type and name, adding fileid only when non-empty; the readers
	 * turn a missing fileid into "". Returns true when a row changed.
	 */
	public synchronized boolean updateUserMsg(String staffid,AvatarImage iconCustom) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		boolean updateSuccess = false;
		try {
			ContentValues cv = new ContentValues();
			String name = iconCustom.getName();
			int type = iconCustom.getType();
			String fileid = iconCustom.getFileId();
			JSONObject object = new JSONObject();
			object.put("type",type);
			object.put("name", name);
			if (!StringUtil.isEmpty(fileid)) {
				object.put("fileid",fileid);
			}
			cv.put(ICONCUSTOM, object.toString());
			if (db.update(STAFFINFO_TB, cv, STAFF + " =?",
					new String[] { staffid }) > 0)
				updateSuccess = true;
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
		return updateSuccess;
	}
	
	/**
	 * Soft delete: isdelete becomes "true" while the row stays, so getStaff(true) and
	 * getStaffByDeptid(true) still return it, and a later replaceStaff sets the flag back to
	 * "false".
	 */
	public synchronized void delStaff(Staff obj) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues cv = new ContentValues();
			cv.put(ISDELETE, String.valueOf(true));
			db.update(STAFFINFO_TB, cv, STAFF + " =?",
					new String[] { obj.getId() });

			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Same soft delete keyed by id; an id with no row changes nothing and raises no error.
	 */
	public synchronized void delStaff(String staffid) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues cv = new ContentValues();
			cv.put(ISDELETE, String.valueOf(true));
			db.update(STAFFINFO_TB, cv, STAFF + " =?",
					new String[] { staffid });

			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Flags each id in one transaction, and null or empty input returns before the database is
	 * opened. One ContentValues is reused for every update because it only ever holds isdelete
	 * "true".
	 */
	public synchronized void delStaffs(ArrayList<String>staff) {
		if ((staff == null) || staff.size() <= 0)
			return;
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues cv = new ContentValues();
			cv.put(ISDELETE, String.valueOf(true));
			for(int i=0;i<staff.size();i++){
				db.update(STAFFINFO_TB, cv, STAFF + " =?",
						new String[] { staff.get(i) });
				CAMLog.v(TAG, StringUtil.isEmpty(staff.get(i))?"":staff.get(i));
			}

			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Staff-list form of delStaffs with the same early return; a null element throws on getId and
	 * rolls back every flag set earlier in the loop.
	 */
	public synchronized void delStaffList(ArrayList<Staff> staff) {
		if ((staff == null) || staff.size() <= 0)
			return;
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues cv = new ContentValues();
			cv.put(ISDELETE, String.valueOf(true));
			for(int i=0;i<staff.size();i++){
				db.update(STAFFINFO_TB, cv, STAFF + " =?",
						new String[] { staff.get(i).getId() });
			}

			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}
	

	/**
	 * Removes every row outright, with no transaction and no catch, unlike the flag-based deletes;
	 * an exception from execSQL reaches the caller.
	 */
	public synchronized void delete() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from " + STAFFINFO_TB);
	}

	/**
	 * Columns fetched by selectSimpleStaff.
	 */
	private final String[] simpleColumns = new String[] { STAFF, DEPT, STAFFNAME,TITLE,ICONID,ICONCUSTOM,MEMO};

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs when the file has no schema yet. Every column is TEXT, and staffid is the primary
		// key that REPLACE in replaceStaff matches on to overwrite a row instead of adding a
		// second one. The column order differs from the table built in updateTableFrom1To2, which
		// every reader tolerates because columns are looked up by name.
		db.execSQL("CREATE table IF NOT EXISTS " + STAFFINFO_TB
				+ " (" + STAFF + " TEXT unique PRIMARY KEY, "
				+ STAFFNAME + " TEXT, " + DEPT + " TEXT, "
				+ BIRTHDAY + " TEXT, " + GENDER + " TEXT, "
				+ NICKNAME + " TEXT, " + TITLE + " TEXT, "
				+ ICONID + " TEXT, " + ICONCUSTOM + " TEXT, " 
				+ EMAIL + " TEXT, " + ADDRESS + " TEXT, "
				+ ZIPCODE + " TEXT, " + OFFICETEL + " TEXT, "
				+ FAX + " TEXT, " + DEFAULTMOBILE + " TEXT, "
				+ MOBILE + " TEXT, " + DESCRIPTION + " TEXT, "
				+ ACCEPTPUSH + " TEXT, " +ISDELETE + " TEXT, "+USERSTATE + " TEXT, "
				+ PHONETIC + " TEXT, " + WHOLE_SPELL + " TEXT, " +SIMPLE_SPELL + " TEXT, "
				+ MEMO + " TEXT" + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		// Only the exact pair 1 to 2 is handled; any other pair of old and new versions leaves the
		// existing table as it is.
		if (arg1 == 1 && arg2 == 2) {
			updateTableFrom1To2(db);
		}
	}
	/**
	 * Adds phonetic, wholespell and simplespell by renaming the old table, creating the new
	 * layout, copying the rows by position and dropping the renamed copy. The select * plus three
	 * '' literals needs the old table to supply exactly 21 columns in the order of the new table's
	 * first 21, and each added spell column starts as an empty string.
	 */
	private synchronized void updateTableFrom1To2(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			// Renaming first frees the table name, so the CREATE IF NOT EXISTS below builds the
			// new layout instead of finding the old table.
			db.execSQL("alter table " + STAFFINFO_TB + " rename to temp_" + STAFFINFO_TB);
			db.execSQL("CREATE table IF NOT EXISTS " + STAFFINFO_TB
					+ " (" + STAFF + " TEXT unique PRIMARY KEY, "
					+ STAFFNAME + " TEXT, " + DEPT + " TEXT, "
					+ BIRTHDAY + " TEXT, " + GENDER + " TEXT, "
					+ NICKNAME + " TEXT, " + TITLE + " TEXT, "
					+ ICONID + " TEXT, " + ICONCUSTOM + " TEXT, " 
					+ EMAIL + " TEXT, " + ADDRESS + " TEXT, "
					+ ZIPCODE + " TEXT, " + OFFICETEL + " TEXT, "
					+ FAX + " TEXT, " + DEFAULTMOBILE + " TEXT, "
					+ MOBILE + " TEXT, " + DESCRIPTION + " TEXT, "
					+ ACCEPTPUSH + " TEXT, " +ISDELETE + " TEXT, "+USERSTATE + " TEXT, "
					+ MEMO + " TEXT, "
					+ PHONETIC + " TEXT, " + WHOLE_SPELL + " TEXT, " +SIMPLE_SPELL + " TEXT" + ")");
			// A row's columns map by position, not by name: the old memo lands in memo and the
			// three literals fill phonetic, wholespell and simplespell.
			db.execSQL("insert into " + STAFFINFO_TB + " select *,'','','' from temp_" + STAFFINFO_TB);
			db.execSQL("drop table temp_" + STAFFINFO_TB);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			// Errors in any step are logged, not thrown, and the transaction ends without being
			// marked successful.
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}
}
