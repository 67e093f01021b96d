/*
 * Static helpers for the work-log image cache on external storage: cache path constants, a
 * mounted-storage check, directory creation, renaming picked photos by log id, pairing old and new
 * names, and writing a Bitmap out as a JPEG. The methods keep no state of their own.
 * getNameMapList reads the pre-rename photo list held by the application object and pairs it by
 * index with a list such as the one getNewNameList returns.
 */
package com.cyvonia.cam.android.phone.worklog.util;

import android.graphics.Bitmap;
import android.os.Environment;

import com.cyvonia.cam.android.phone.CAMApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 文件工具类
 */
public class FileTools {

	/**员工头像保存路径*/
	public final static String staffImgePath = Environment.getExternalStorageDirectory().toString() + "/worlog_cache/staffImg";

	/**查看工作状况保存员工路径*/
	public final static String mngerImgePath = Environment.getExternalStorageDirectory().toString() + "/worlog_cache/managerImge";

	/**
	 * 图片缓存父目录
	 */
	public final static String IMAGE_PATH = Environment.getExternalStorageDirectory().toString() + "/worlog_cache/imge";

	/**
	 * 获取目录路径，不存在则创建
	 * 
	 * @param path
	 *            目录路径
	 * @return 目录路径，SD卡不可用时为null
	 */
	public static String getFullImageDownPathDir(String path) {
		// Stays null when storage is not mounted or when anything throws. If mkdirs fails without
		// throwing, the path is still returned.
		String pathDir = null;
		try {
			if (!isCanUseSD()) {
				return null;
			}
			File dir = new File(path);
			if (!dir.exists())
				dir.mkdirs();
			pathDir = dir.getPath();
		} catch (Exception e) {

		}
		return pathDir;
	}

	public static boolean isCanUseSD() {
		try {
			return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 工作日志和回复带出的图片名称 */
	public static ArrayList<String> getNewNameList(final ArrayList<String> picNameList, String logId) {
		ArrayList<String> newNameList = new ArrayList<String>();
		for (int i = 0; i < picNameList.size(); i++) {
			// Keeps the directory segments after the leading '/' and replaces only the file name.
			// For example, "/sdcard/a/p.jpg" with logId 7 becomes "/sdcard/a/7_<millis>_0.jpg".
			// The index i keeps the names distinct when the millisecond clock does not move
			// between entries.
			String[] dir = picNameList.get(i).split("/");
			String newFile = logId + "_" + System.currentTimeMillis() + "_" + i + ".jpg";
			String newName = "/";
			for (int j = 1; j < dir.length - 1;
			j++) {
				newName += dir[j].toString() + File.separator;
			}
			newName += newFile;
			newNameList.add(newName);
		}
		return newNameList;
	}

	/** 获取旧图片名跟新图片名的键值对列表 */
	public static ArrayList<HashMap<String, String>> getNameMapList(ArrayList<String> newNameList, CAMApp application) {
		ArrayList<HashMap<String, String>> nameMapList = new ArrayList<HashMap<String, String>>();
		// Returns null rather than an empty list when the application holds no pre-rename list.
		// Entry i pairs old name i with new name i.
		if (application.getBeforeRenamePhotoList() != null) {
			for (int i = 0; i < newNameList.size();
			i++) {
				HashMap<String, String> nameMap = new HashMap<String, String>();
				nameMap.put("oldname", (String) application.getBeforeRenamePhotoList().get(i));
				nameMap.put("newname", newNameList.get(i));
				nameMapList.add(nameMap);
			}
			return nameMapList;
		}
		return null;
	}

	/**保存Bitmap对象到文件*/
	public static void saveMyBitmap(final Bitmap mBitmap, String bitName) throws IOException {
		// Writes into IMAGE_PATH at full JPEG quality, so that directory must already exist;
		// getFullImageDownPathDir can create it.
		File f = new File(IMAGE_PATH + File.separator + bitName);
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**从下载路径中截取图片所在目录*/
	public static String getImgDirectory(String filePath) {
		// Everything after the last '/' is removed, so "/a/b/c.jpg" gives "/a/b/".
		String filename = filePath.substring(filePath.lastIndexOf("/") + 1);
		String directory = filePath.replace(filename, "");
		return directory;
	}

}
