/*
 * Opens the phone book SQLite database at schema version 1 and, when the file is first created,
 * builds the version table in which SQLExecute keeps one version number per tenant.
 */
package com.cyvonia.cam.android.phonebook.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBPhoneBookHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;
    public static final String DB_ENTERPRISE_PHONE_BOOK = "jqdb_enterprise_phonebook";
    public static final String TABLE_VERSION = "version";
    public static final String F_VERSION_KEY = "v_name";
    public static final String F_VERSION_NUMBER = "v_number";

    public DBPhoneBookHelper(Context context, SQLiteDatabase.CursorFactory cursorFatory) {
        super(context, DB_ENTERPRISE_PHONE_BOOK, cursorFatory, VERSION);
    }

    public DBPhoneBookHelper(Context context) {
        this(context, null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The unique constraint on the key column is what lets SQLExecute.updateVersion use
        // replace to overwrite a tenant's earlier row instead of adding a second one.
        db.execSQL("create table " + TABLE_VERSION + "(" + F_VERSION_KEY
                + " varchar(1) unique," + F_VERSION_NUMBER + " int)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
