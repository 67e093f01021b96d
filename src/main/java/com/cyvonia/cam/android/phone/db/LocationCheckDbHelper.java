package com.cyvonia.cam.android.phone.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.cam.android.phone.bean.CheckBean;

import java.util.ArrayList;

/**
 * 外勤自动定位签到的本地缓存：每个账号一个库（账号 + "locationcheck.db"），
 * 上传成功的记录标为已上传，签退时整表清空。
 */
public class LocationCheckDbHelper extends SQLiteOpenHelper {
	public static final String DB_SUFFIX = "locationcheck.db";
	public static final String TABLE = "locationcheck";
	private static final int DBVERSION = 1;

	public LocationCheckDbHelper(Context context, String account) {
		super(context, account + DB_SUFFIX, null, DBVERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, checktime INTEGER, lng REAL, lat REAL,"
				+ " accuracy REAL, address TEXT, remark TEXT, uploaded INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public ArrayList<CheckBean> getChecks() {
		return getChecks(getWritableDatabase());
	}

	public void updateCheck(ArrayList<String> ids) {
		updateCheck(ids, getWritableDatabase());
	}

	/** 缓存一条定位签到，等下次上传 */
	public void addCheck(CheckBean check) {
		ContentValues values = new ContentValues();
		values.put("checktime", check.getCheckTime());
		values.put("lng", check.getLng());
		values.put("lat", check.getLat());
		values.put("accuracy", check.getAccuracy());
		values.put("address", check.getAddress());
		values.put("remark", check.getRemark());
		getWritableDatabase().insert(TABLE, null, values);
	}

	/** 签退后清空全部缓存的定位签到 */
	public void delLocationChecks() {
		getWritableDatabase().delete(TABLE, null, null);
	}

	/** 尚未上传的定位签到，按时间先后 */
	public static ArrayList<CheckBean> getChecks(SQLiteDatabase db) {
		ArrayList<CheckBean> checks = new ArrayList<CheckBean>();
		if (db == null) {
			return checks;
		}
		Cursor c = db.query(TABLE, new String[] { "id", "checktime", "lng", "lat", "accuracy",
				"address", "remark" }, "uploaded = ?", new String[] { "0" }, null, null, "checktime");
		try {
			while (c.moveToNext()) {
				CheckBean bean = new CheckBean();
				bean.setId(c.getString(0));
				bean.setCheckTime(c.getLong(1));
				bean.setLng(c.getDouble(2));
				bean.setLat(c.getDouble(3));
				bean.setAccuracy(c.getDouble(4));
				bean.setAddress(c.getString(5));
				bean.setRemark(c.getString(6));
				checks.add(bean);
			}
		} finally {
			c.close();
		}
		return checks;
	}

	/** 把已上传的记录标为已上传 */
	public static void updateCheck(ArrayList<String> ids, SQLiteDatabase db) {
		if (db == null || ids == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("uploaded", 1);
		for (String id : ids) {
			db.update(TABLE, values, "id = ?", new String[] { id });
		}
	}
}
