/*
 * Appends a text entry to a fixed log file on external storage, creating the folder and file when
 * they are missing. Each entry is preceded by a newline and a timestamp header. Results come back
 * as a boolean, and no exception reaches the caller.
 */
package com.cyvonia.cam.android.phone.config;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;

/**
 * 将日志追加保存到sd卡
 *
 */
public class SDCardLog {
	private static final String PATH = "/sdcard/camlog";
	private static final String FILENAME = "/log.txt";

	public boolean append(String s) {
		// Returns false before touching the filesystem unless external storage reports the mounted
		// state.
		if (!"mounted".equals(Environment.getExternalStorageState())) {
			return false;
		}

		File f = new File(PATH);
		File f2 = new File(PATH + FILENAME);
		if (!f.exists()) {
			// The mkdir result is ignored; if the folder still cannot be made, createNewFile
			// throws and false is returned.
			f.mkdir();
		}

		if (!f2.exists()) {
			try {
				f2.createNewFile();
			} catch (IOException e) {
				return false;
			}

		}
		FileOutputStream outputStream = null;
		try {
			// The second argument true opens in append mode so earlier entries stay; the file is
			// reopened and closed on every call.
			outputStream = new FileOutputStream(f2, true);
		} catch (FileNotFoundException e) {
			return false;
		}

		OutputStreamWriter outputWriter = new OutputStreamWriter(outputStream);

		try {
			outputWriter.append("\nLOG------------" + new Date(System.currentTimeMillis()) + "\n");
			outputWriter.append(s);
		} catch (IOException e) {
			// 写入失败时仍按成功处理，只在关闭失败时返回false
		} finally {
			try {
				outputWriter.close();
			} catch (IOException e) {
				return false;
			}
		}

		return true;
	}
}
