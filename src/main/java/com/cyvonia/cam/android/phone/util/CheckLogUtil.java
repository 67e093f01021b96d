/*
 * Appends a text entry to a daily log file named with the current yyyy-MM-dd date. On API 30 and
 * above the file goes under the app's file root; below that it goes under a folder on external
 * storage. saveConnectErrorLog also deletes the connect-error file dated seven days back, one file
 * per call.
 */
package com.cyvonia.cam.android.phone.util;

import android.os.Build;
import android.os.Environment;

import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.utils.other.LogWriter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CheckLogUtil {

	/*
	 * 记录打卡日志
	 */
	public static void saveCheckLog(String checklog) {
		try {

			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) - 7);
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
			String nowTime = fmt.format(new Date());
			String sevenDaysAgo = fmt.format(cal.getTime());

			LogWriter lw;
			// From API 30 the log goes under the directory from Tools.getFileRoot instead of the
			// external storage path.
			if (Build.VERSION.SDK_INT >= 30) {
				lw = LogWriter.open(Tools.getFileRoot(null),
						"checklog-" + nowTime + ".log");
			} else {
				lw = LogWriter.open(Environment.getExternalStorageDirectory().getAbsolutePath() + "/examplecorp" + "/checklog",
						"checklog-" + nowTime + ".log");
			}
			lw.print(checklog);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void saveConnectErrorLog(String checklog) {

		LogWriter lw = null;
		try {

			Calendar cal = Calendar.getInstance();
			// Setting DAY_OF_YEAR to a value below 1 rolls into the previous year on a lenient
			// Calendar. For example, January 3 minus 7 gives December 27.
			cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) - 7);
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
			String nowTime = fmt.format(new Date());
			String sevenDaysAgo = fmt.format(cal.getTime());

			if (Build.VERSION.SDK_INT >= 30) {
				lw = LogWriter.open(Tools.getFileRoot(null),
						"connecterror-" + nowTime + ".log");
				FileUtils.removeCamImage(Tools.getFileRoot(null) + "connecterror-" + sevenDaysAgo
						+ ".log");
			} else {
				lw = LogWriter.open(Environment.getExternalStorageDirectory().getAbsolutePath() + "/examplecorp" + "/connecterror",
						"connecterror-" + nowTime + ".log");
				FileUtils.removeCamImage(Environment.getExternalStorageDirectory().getAbsolutePath() + "/examplecorp" + "/connecterror/connecterror-" + sevenDaysAgo
						+ ".log");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (lw != null) {
			lw.print(checklog);
		}

	}
}
