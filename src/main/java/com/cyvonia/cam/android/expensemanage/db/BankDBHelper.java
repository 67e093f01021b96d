/*
 * Keeps a list of bank records in a local SQLite table, in a database file named from a
 * caller-supplied prefix. replaceBanks upserts beans keyed on id, delAllBanks empties the table,
 * and getBanks reads every row back and adds an image path built from each fileid. The three
 * methods are synchronized on the helper and each runs inside a transaction, so a failure rolls
 * back that call's work instead of leaving it half done.
 */
package com.cyvonia.cam.android.expensemanage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.cam.android.expensemanage.bean.BankBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class BankDBHelper extends SQLiteOpenHelper {

	public static final String CITY_INFO_TB = "bank";
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String FILEID = "fileid";
	public static final String PHONETIC = "phonetic";
	private final String[] allColumns = { ID, NAME, FILEID, PHONETIC };
	public static final String DB_SUFFIX = "bank.db";
	private static final int DBVERSION = 1;

	public BankDBHelper(Context context, SQLiteDatabase.CursorFactory factory, String dbPre) {
		// The file name is the prefix followed by "bank.db", so each distinct prefix opens its own
		// separate database.
		super(context, dbPre + DB_SUFFIX, factory, DBVERSION);
	}

	public BankDBHelper(Context context, String dbPre) {
		this(context, null, dbPre);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Because id is the primary key, a replace with an id already present overwrites that row
		// instead of adding a second one.
		db.execSQL("CREATE table IF NOT EXISTS " + CITY_INFO_TB + " (id TEXT unique PRIMARY KEY, name TEXT, fileid TEXT, phonetic TEXT)");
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

	public synchronized void replaceBanks(ArrayList<BankBean> banksList) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (BankBean citybean : banksList) {
				ContentValues values = new ContentValues();

				values.put(ID, citybean.id);
				values.put(NAME, citybean.name);
				values.put(FILEID, citybean.fileid);
				values.put(PHONETIC, citybean.phonetic);

				db.replace(CITY_INFO_TB, null, values);
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			// Any throwable stops the loop and skips setTransactionSuccessful, so endTransaction
			// discards every row of this batch, not just the failing one.
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized void delAllBanks() {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(BankDBHelper.CITY_INFO_TB, null, null);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized ArrayList<BankBean> getBanks() {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<BankBean> banks = new ArrayList<BankBean>();
		db.beginTransaction();
		try {
			Cursor cursor = db.query(CITY_INFO_TB, allColumns, null, null, null,
					null, null);
			while (cursor.moveToNext()) {
				BankBean bank = new BankBean();
				bank.id = cursor.getString(cursor.getColumnIndex(ID));
				bank.name = cursor.getString(cursor.getColumnIndex(NAME));
				bank.fileid = cursor.getString(cursor.getColumnIndex(FILEID));
				bank.phonetic = cursor.getString(cursor.getColumnIndex(PHONETIC));
				// The path is "$", the OCR picture directory, a separator, "small_", the fileid
				// and ".cam"; for fileid "42" that ends in "small_42.cam".
				bank.imageFullPath= "$"+FileUtils.getOCRPicPathDir()+File.separator
                        + "small_"+bank.fileid+".cam";
				banks.add(bank);
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable e) {

		} finally {
			db.endTransaction();
		}
		// Errors during the read are swallowed, so the list holds only the rows read before the
		// failure and may be empty, but it is not null.
		return banks;
	}

}
