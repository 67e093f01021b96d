/*
 * Stores customer contacts in a SQLite file named per prefix and maps rows to and from
 * CustomerContact objects. Writes replace by contact id, overwriting any existing row, and reads
 * fetch every column by name, so table column order does not matter. The read, write and delete
 * methods are synchronized on the helper. All but delete run in a transaction whose failures are
 * logged and swallowed, so callers see no error and reads may return a partial or empty list. A
 * version 1 table is migrated with its four newer columns left empty, and the full read then
 * derives phonetic data from names.
 */
package com.cyvonia.cam.android.customerinfo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.customerinfo.bean.CustomerContact;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.projectstatistics.util.SearchUtil;

import java.util.ArrayList;

/**
 * 联系人数据库帮助类
 */
public class CustContactDbHelper extends SQLiteOpenHelper {
	public static final String CUSTOMERCONTACT_INFO_TB = "customercontact";
	public static final String CONTACTID = "contactid";
	public static final String CUSTOMERID = "customerid";
	public static final String NAME = "name";
	public static final String GENDER = "gender";
	public static final String PHONE = "phone";
	public static final String TELEPHONE = "telephone";
	public static final String EMAIL = "email";
	/**
	 * Several constants map to columns with unrelated names: QQ is stored in "website", BIRTHDAY
	 * in "location", DUTY in "address" and HOBBY in "scale". These strings are the real column
	 * names in existing databases, so they must not be changed to match the constants.
	 */
	public static final String QQ = "website";
	public static final String BIRTHDAY = "location";
	public static final String DUTY = "address";
	public static final String DEPT = "dept";
	public static final String HOBBY = "scale";
	public static final String REMARK = "remark";
	public static final String PHONETIC = "phonetic";// 姓名的拼音，多音字用“;”隔开，如张三：zhang;chang;zhan;shan
	public static final String WHOLE_SPELL = "wholespell";// 姓名的全拼
	public static final String SIMPLE_SPELL = "simplespell";// 姓名的简拼
	public static final String MEMO = "memo";
	/**
	 * The file name is the constructor's prefix followed by this suffix, so each prefix gets its
	 * own database.
	 */
	public static final String DB_SUFFIX = "customercontact.db";
	/**
	 * A new version needs its own branch in onUpgrade, since only an upgrade from 1 is handled.
	 */
	private static final int DBVERSION = 2;
	
	public static final String TAG = "respone customercontact";

	/**
	 * Both queries select these columns; their order here is irrelevant because values are read
	 * with getColumnIndex.
	 */
	private final String allColumns[] = { CONTACTID, CUSTOMERID, NAME, PHONE,
			GENDER, TELEPHONE, EMAIL, QQ, 
			BIRTHDAY, DUTY, HOBBY,REMARK, DEPT,
			PHONETIC, WHOLE_SPELL, SIMPLE_SPELL, MEMO };

	/**
	 * 创建帮助类
	 */
	public CustContactDbHelper(Context context,
			SQLiteDatabase.CursorFactory factory, String dbPrefix) {
		super(context, dbPrefix + DB_SUFFIX, factory, DBVERSION);
	}

	public CustContactDbHelper(Context context, String dbPrefix) {
		this(context, null, dbPrefix);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order here differs from the migrated table in updateTableFrom1To2. The two
		// layouts hold the same columns, which is enough because every read and write goes by
		// column name.
		db.execSQL("CREATE table IF NOT EXISTS " + CUSTOMERCONTACT_INFO_TB
				+ " (" + CONTACTID + " TEXT unique PRIMARY KEY, " + CUSTOMERID
				+ " TEXT, " + NAME + " TEXT, " + PHONE + " TEXT, " + GENDER
				+ " TEXT, " + TELEPHONE + " TEXT, " + EMAIL + " TEXT, " + QQ
				+ " TEXT, " + BIRTHDAY + " TEXT, " + DUTY + " TEXT, " 
			    + DEPT + " TEXT, " + PHONETIC + " TEXT, " + WHOLE_SPELL + " TEXT, "
			    + SIMPLE_SPELL + " TEXT, " + HOBBY + " TEXT, " + REMARK + " TEXT, "
				+ MEMO + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any other older version leaves the schema untouched.
		if (oldVersion == 1) {
			updateTableFrom1To2(db);
		}
	}
	
	private synchronized void updateTableFrom1To2(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			db.execSQL("alter table " + CUSTOMERCONTACT_INFO_TB + " rename to temp_" 
					+ CUSTOMERCONTACT_INFO_TB);
			db.execSQL("CREATE table IF NOT EXISTS " + CUSTOMERCONTACT_INFO_TB
					+ " (" + CONTACTID + " TEXT unique PRIMARY KEY, " + CUSTOMERID
					+ " TEXT, " + NAME + " TEXT, " + PHONE + " TEXT, " + GENDER
					+ " TEXT, " + TELEPHONE + " TEXT, " + EMAIL + " TEXT, " + QQ
					+ " TEXT, " + BIRTHDAY + " TEXT, " + DUTY + " TEXT, " 
					+ HOBBY + " TEXT, " + REMARK + " TEXT, "
				    + MEMO + " TEXT, " + DEPT + " TEXT, "  + PHONETIC + " TEXT, "
					+ WHOLE_SPELL + " TEXT, " + SIMPLE_SPELL + " TEXT)");
			// The insert is positional: each old row's columns fill the new table from CONTACTID
			// to MEMO, and the four empty strings fill DEPT, PHONETIC, WHOLE_SPELL and
			// SIMPLE_SPELL. The old table must therefore have exactly those thirteen columns in
			// that order. The empty PHONETIC later makes getCustomerContacts derive the readings
			// from the name.
			db.execSQL("insert into " + CUSTOMERCONTACT_INFO_TB + " select *,'','','',''"
					+ " from " + "temp_" + CUSTOMERCONTACT_INFO_TB);
			db.execSQL("drop table " + "temp_" + CUSTOMERCONTACT_INFO_TB);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			// The error is only logged; ending without setTransactionSuccessful leaves none of the
			// rename, create, copy or drop steps committed.
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Writes one contact, replacing any row with the same id since CONTACTID is the primary key.
	 * Unlike replaceContacts, the phonetic and both spellings are recomputed from the name instead
	 * of taken from the contact.
	 */
	public synchronized void replaceContact(CustomerContact contact) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();

		try {
			ContentValues values = new ContentValues();
			values.put(CONTACTID, contact.getId());
			values.put(CUSTOMERID, contact.getCustomerid());
			values.put(NAME, contact.getName());
			values.put(PHONE, contact.getPhone());
			values.put(GENDER, contact.getGender());
			values.put(TELEPHONE, contact.getTelephone());
			values.put(EMAIL, contact.getEmail());
			values.put(QQ, contact.getQQ());
			values.put(BIRTHDAY, contact.getBirthday());
			values.put(DUTY, contact.getDuty());
			values.put(DEPT, contact.getDept());
			String phonetic = PinYin.transform(contact.getName());
			values.put(PHONETIC, phonetic);
			values.put(WHOLE_SPELL, SearchUtil.getWholeSpell(phonetic));
			values.put(SIMPLE_SPELL, SearchUtil.getSimpleSpell(phonetic));
			values.put(HOBBY, contact.getHobby());
			values.put(REMARK, contact.getRemark());
			values.put(MEMO, contact.getMemo());

			db.replace(CUSTOMERCONTACT_INFO_TB, null, values);
			db.setTransactionSuccessful();

		} catch (Throwable e) {
			// Any exception, including one from a null contact, is logged and swallowed, so the
			// caller gets no sign the write failed.
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Writes all contacts in one transaction, storing their phonetic and spelling fields as given,
	 * so callers must fill those fields beforehand. A thrown exception, such as from a null list,
	 * rolls back the whole batch. A row that db.replace rejects instead returns -1 without
	 * throwing, and the rest still commit.
	 */
	public synchronized void replaceContacts(ArrayList<CustomerContact> contacts) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();

		try {
			for (CustomerContact contact : contacts) {
				ContentValues values = new ContentValues();
				values.put(CONTACTID, contact.getId());
				values.put(CUSTOMERID, contact.getCustomerid());
				values.put(NAME, contact.getName());
				values.put(PHONE, contact.getPhone());
				values.put(GENDER, contact.getGender());
				values.put(TELEPHONE, contact.getTelephone());
				values.put(EMAIL, contact.getEmail());
				values.put(QQ, contact.getQQ());
				values.put(BIRTHDAY, contact.getBirthday());
				values.put(DUTY, contact.getDuty());
				values.put(DEPT, contact.getDept());
				values.put(PHONETIC, contact.getPhonetic());
				values.put(WHOLE_SPELL, contact.getWholeSpell());
				values.put(SIMPLE_SPELL, contact.getSimpleSpell());
				values.put(HOBBY, contact.getHobby());
				values.put(REMARK, contact.getRemark());
				values.put(MEMO, contact.getMemo());

				db.replace(CUSTOMERCONTACT_INFO_TB, null, values);
			}

			db.setTransactionSuccessful();

		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Loads every contact row. GENDER is stored as text but read with getInt, and BIRTHDAY with
	 * getLong, so SQLite converts the text and non-numeric values read as 0.
	 */
	public synchronized ArrayList<CustomerContact> getCustomerContacts() {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<CustomerContact> conList = new ArrayList<CustomerContact>();

		db.beginTransaction();

		try {
			Cursor cursor = db.query(CUSTOMERCONTACT_INFO_TB, allColumns, null,
					null, null, null, null);
			while (cursor.moveToNext()) {
				CustomerContact person = new CustomerContact();
				person.setId(cursor.getString(cursor.getColumnIndex(CONTACTID)));
				person.setCustomerid(cursor.getString(cursor
						.getColumnIndex(CUSTOMERID)));
				String name = cursor.getString(cursor.getColumnIndex(NAME));
				person.setName(name);
				person.setPhone(cursor.getString(cursor.getColumnIndex(PHONE)));
				person.setGender(cursor.getInt(cursor.getColumnIndex(GENDER)));
				person.setTelephone(cursor.getString(cursor
						.getColumnIndex(TELEPHONE)));
				person.setEmail(cursor.getString(cursor.getColumnIndex(EMAIL)));
				person.setQQ(cursor.getString(cursor.getColumnIndex(QQ)));
				person.setBirthday(cursor.getLong(cursor.getColumnIndex(BIRTHDAY)));
				person.setDuty(cursor.getString(cursor.getColumnIndex(DUTY)));
				person.setDept(cursor.getString(cursor.getColumnIndex(DEPT)));
				String phonetic = cursor.getString(cursor.getColumnIndex(PHONETIC));
				// Rows with no stored phonetic, such as those migrated from version 1, get it
				// derived from the name here. The result lives only in the returned objects and is
				// not written back.
				if(StringUtil.isEmpty(phonetic)){
					phonetic = PinYin.transform(name);
					person.setPhonetic(phonetic);
					person.setWholeSpell(SearchUtil.getWholeSpell(phonetic));
					person.setSimpleSpell(SearchUtil.getSimpleSpell(phonetic));
				} else {
					person.setPhonetic(phonetic);
					person.setWholeSpell(cursor.getString(cursor.getColumnIndex(WHOLE_SPELL)));
					person.setSimpleSpell(cursor.getString(cursor.getColumnIndex(SIMPLE_SPELL)));
				}
				person.setHobby(cursor.getString(cursor.getColumnIndex(HOBBY)));
				person.setRemark(cursor.getString(cursor.getColumnIndex(REMARK)));
				person.setMemo(cursor.getString(cursor.getColumnIndex(MEMO)));

				conList.add(person);
			}

			cursor.close();

			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}

		return conList;
	}

	/**
	 * Returns every contact whose CUSTOMERID equals customerId, which may be zero or more rows.
	 * Phonetic and spelling fields are not read here, so the returned objects keep whatever
	 * CustomerContact holds by default.
	 */
	public synchronized ArrayList<CustomerContact> getCustomerContactById(
			String customerId) {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<CustomerContact> conList = new ArrayList<CustomerContact>();

		db.beginTransaction();

		try {
			Cursor cursor = db.query(CUSTOMERCONTACT_INFO_TB, allColumns,
					CUSTOMERID + " =?", new String[] { customerId }, null,
					null, null);
			while (cursor.moveToNext()) {
				CustomerContact person = new CustomerContact();
				person.setId(cursor.getString(cursor.getColumnIndex(CONTACTID)));
				person.setCustomerid(cursor.getString(cursor
						.getColumnIndex(CUSTOMERID)));
				person.setName(cursor.getString(cursor.getColumnIndex(NAME)));
				person.setPhone(cursor.getString(cursor.getColumnIndex(PHONE)));
				person.setGender(cursor.getInt(cursor.getColumnIndex(GENDER)));
				person.setTelephone(cursor.getString(cursor
						.getColumnIndex(TELEPHONE)));
				person.setEmail(cursor.getString(cursor.getColumnIndex(EMAIL)));
				person.setQQ(cursor.getString(cursor.getColumnIndex(QQ)));
				person.setBirthday(cursor.getLong(cursor.getColumnIndex(BIRTHDAY)));
				person.setDuty(cursor.getString(cursor.getColumnIndex(DUTY)));
				person.setDept(cursor.getString(cursor.getColumnIndex(DEPT)));
				person.setHobby(cursor.getString(cursor.getColumnIndex(HOBBY)));
				person.setRemark(cursor.getString(cursor.getColumnIndex(REMARK)));
				person.setMemo(cursor.getString(cursor.getColumnIndex(MEMO)));

				conList.add(person);
			}

			cursor.close();

			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}

		return conList;
	}

	/**
	 * Deletes the row whose contact id matches; an unknown id deletes nothing and is not reported.
	 */
	public synchronized void delCustomerContact(String id) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();

		try {
			db.delete(CUSTOMERCONTACT_INFO_TB, CONTACTID + " =?",
					new String[] { id });
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Empties the table outside any transaction; unlike the other methods, a failure here
	 * propagates to the caller.
	 */
	public synchronized void delete() {
		SQLiteDatabase db = getWritableDatabase();
		String sql = "delete from " + CUSTOMERCONTACT_INFO_TB;
		db.execSQL(sql);
	}

	/**
	 * Each entry is matched against CONTACTID, not CUSTOMERID. All deletions share one
	 * transaction, so a thrown exception keeps every row, and duplicate or unknown ids simply
	 * match nothing.
	 */
	public synchronized void delCustomers(ArrayList<String> conId) {
		SQLiteDatabase db = getWritableDatabase();

		db.beginTransaction();
		try {
			for (int i = 0; i < conId.size(); i++) {
				db.delete(CUSTOMERCONTACT_INFO_TB, CONTACTID + " =?",
						new String[] { conId.get(i) });
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}
}
