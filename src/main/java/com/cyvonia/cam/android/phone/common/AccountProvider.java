/*
 * Declares a ContentProvider together with the authority, account type, content URI and table name
 * used to address it. Its callbacks hold no data: query and insert return null, update returns 0,
 * getType returns an empty string, and delete throws UnsupportedOperationException.
 */
package com.cyvonia.cam.android.phone.common;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class AccountProvider extends ContentProvider {
	// 访问内容提供者用的AUTHORITY
	public static final String AUTHORITY = "com.cyvonia.cam.android.phone.provider";
	public static final String ACCOUNT_TYPE = "com.cyvonia.cam.android.phone";
	// 访问内容提供者用的CONTENT_URI
	public static final String CONTENT_URI_BASE = "content://" + AUTHORITY;
	/**
	 * The URI is the authority followed by the path segment data, the same text as TABLE_NAME.
	 */
	public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE + "/data");
	// 表名
	public static final String TABLE_NAME = "data";

	@Override
	public int delete(Uri arg0, String arg1, String[] arg2) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public String getType(Uri uri) {
		return new String();
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		// Returning true reports to Android that the provider loaded.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

}
