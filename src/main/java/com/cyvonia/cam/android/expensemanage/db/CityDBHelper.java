/*
 * Stores city records (code, name, phonetic) in a SQLite table, in a database file named from a
 * caller-supplied prefix plus "city.db". The write, clear and read methods mirror the bank helper:
 * each is synchronized and transactional, and a failure discards that call's changes. The read
 * skips rows without a city name.
 */
package com.cyvonia.cam.android.expensemanage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.cam.android.expensemanage.bean.CityBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;

public class CityDBHelper extends SQLiteOpenHelper {

	public static final String CITY_INFO_TB = "city";
	public static final String CODE = "code";
	public static final String CITY = "city";
	public static final String PHONETIC = "phonetic";
	private final String[] allColumns = { CODE, CITY, PHONETIC };
	public static final String DB_SUFFIX = "city.db";
	private static final int DBVERSION = 1;

	public CityDBHelper(Context context, SQLiteDatabase.CursorFactory factory, String dbPre) {
		super(context, dbPre + DB_SUFFIX, factory, DBVERSION);
	}

	public CityDBHelper(Context context, String dbPre) {
		this(context, null, dbPre);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The only key is the auto-increment id, and code has no unique constraint, so nothing in
		// the written values can match an existing row.
		db.execSQL("CREATE table IF NOT EXISTS " + CITY_INFO_TB + " (id INTEGER PRIMARY KEY AUTOINCREMENT, code TEXT, city TEXT, phonetic TEXT)");
	}

	/**
	 * @param versionNow
	 *            当前版本
	 * @param versionNew
	 *            新增版本
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int versionNow, int versionNew) {

	}

	public synchronized void replaceCitys(ArrayList<CityBean> cityList) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (CityBean citybean : cityList) {
				ContentValues values = new ContentValues();

				values.put(CODE, citybean.code);
				values.put(CITY, citybean.city);
				values.put(PHONETIC, citybean.phonetic);

				// No id is put, so each replace adds a new row; reloading a list without calling
				// delAllCitys first leaves the previous rows in place as well.
				db.replace(CITY_INFO_TB, null, values);
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized void delAllCitys() {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(CityDBHelper.CITY_INFO_TB, null, null);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized ArrayList<CityBean> getCitys() {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<CityBean> citys = new ArrayList<CityBean>();
		db.beginTransaction();
		try {
			Cursor cursor = db.query(CITY_INFO_TB, allColumns, null, null, null,
					null, null);
			while (cursor.moveToNext()) {
				CityBean city = new CityBean();
				city.code = cursor.getString(cursor.getColumnIndex(CODE));
				city.city = cursor.getString(cursor.getColumnIndex(CITY));
				city.phonetic = cursor.getString(cursor.getColumnIndex(PHONETIC));
				// A row whose city value StringUtil.isEmpty reports as empty is read but left out
				// of the returned list.
				if (!StringUtil.isEmpty(city.city)) {
					citys.add(city);
				}
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable e) {

		} finally {
			db.endTransaction();
		}
		// After a failed read, this returns the cities collected up to that point, possibly an
		// empty list.
		return citys;
	}

}
