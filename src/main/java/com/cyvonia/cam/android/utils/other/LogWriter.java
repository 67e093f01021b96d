package com.cyvonia.cam.android.utils.other;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 把日志逐行追加到文件，每行前加时间
 */
public class LogWriter {

	private Writer writer;

	public LogWriter() {
	}

	/** 打开（没有时创建）目录dir下的日志文件name，以追加方式写入 */
	public static LogWriter open(String dir, String name) throws IOException {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		LogWriter lw = new LogWriter();
		lw.writer = new FileWriter(new File(folder, name), true);
		return lw;
	}

	/** 写一行日志；写失败时忽略 */
	public void print(String log) {
		if (writer == null) {
			return;
		}
		try {
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
			writer.write(time + " " + log + "\n");
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
