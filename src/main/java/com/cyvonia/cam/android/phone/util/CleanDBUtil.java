/*
 * Works on the app's private databases directory, built from the data directory and package name.
 * cleanMsgDatabase deletes every database whose file name ends in "msgrecent.db" or
 * "msgrecord.db". getDatabase opens a database whose file name ends with the given name,
 * read-write, or returns null when the directory or a match is missing.
 */
package com.cyvonia.cam.android.phone.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.io.File;

public class CleanDBUtil {
	/*
	 * 删除数据库
	 */
	public static void cleanMsgDatabase(Context context) {
		String path = Environment.getDataDirectory() + "/data/" 
				+ CAMApp.getInstance().getPackageName() + "/databases/";
		File file = new File(path);
		if (!file.exists()) {
			return;
		}
		if (!file.isDirectory()) {
			return;
		}
		for (File myFile : file.listFiles()) {
			if (myFile.getName().endsWith("msgrecent.db")
					|| myFile.getName().endsWith("msgrecord.db")) {
				// deleteDatabase takes the bare file name and also removes the database's journal
				// files.
				context.deleteDatabase(myFile.getName());
				CAMLog.d("CleanDBUtil", "删除数据库:" + myFile.getName());
			}
		}
	}
	
	/*读取数据库*/
	public static SQLiteDatabase getDatabase(String name) {
		SQLiteDatabase reSQLiteDatabase = null;
		String path = Environment.getDataDirectory() + "/data/" 
				+ CAMApp.getInstance().getPackageName() + "/databases/";
		File file = new File(path);
		if (!file.exists()) {
			return reSQLiteDatabase;
		}
		if (!file.isDirectory()) {
			return reSQLiteDatabase;
		}
		// listFiles order is not sorted, so with several matching files the first one listed is
		// opened.
		for (File dicfile : file.listFiles()) {
			if (dicfile == null) {
				continue;
			}
			if (StringUtil.isEmpty(dicfile.getName())) {
				continue;
			}
			if (dicfile.getName().endsWith(name)) {
				// The path is built from the requested name when that file exists, so a file such
				// as "x_msg.db" matched by "msg.db" still opens "msg.db"; otherwise the matched file opens.
				String finalName = new File(path + name).exists() ? path + name : path + dicfile.getName();
				// openDatabase throws SQLiteException if the file cannot be opened, and the caller
				// must close the returned handle.
				reSQLiteDatabase = SQLiteDatabase.openDatabase(finalName, null, SQLiteDatabase.OPEN_READWRITE);
				return reSQLiteDatabase;
			}
		}
		return reSQLiteDatabase;
	}
}
