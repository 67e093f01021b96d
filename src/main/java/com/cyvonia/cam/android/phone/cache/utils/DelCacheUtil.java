/*
 * Removes the on-disk data behind one cache category per call. Each del method clears a fixed set
 * of CachePath directories. The chat and cloud methods also delete tenant databases by name and
 * empty the matching in-memory maps on the app object. Before deleting each file or database, the
 * helpers open it to read its byte count and pass that count to delProgress with the category
 * label. The stop flag is checked at the start of each directory or database step, so setting it
 * makes later steps return, while a step already running finishes its loop.
 */
package com.cyvonia.cam.android.phone.cache.utils;

import android.content.Context;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.cache.common.CachePath;
import com.cyvonia.cam.android.phone.cache.inf.DelListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class DelCacheUtil {
	private Context mContext;
	private DelListener listener;
	/**
	 * Read only at the entry of each helper, and set to true by DeLFile.setStop.
	 */
	public boolean stop = false;

	public DelCacheUtil(Context mContext, DelListener listener) {
		this.mContext = mContext;
		this.listener = listener;
	}

	public boolean isStop() {
		return stop;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	/**
	 * Seven directories are cleared in this order, with no database step. Example: if stop is set
	 * during the third call, the remaining four return at once, and DeLFile still reports success
	 * for the category.
	 */
	public void delWorklog(String str) throws Exception {
		deleteFilesByDirectory(CachePath.WORKLOG_PATH, str);
		deleteFilesByDirectory(CachePath.SUMMARY_PATH, str);
		deleteFilesByDirectory(CachePath.BLANKSTAFF_PATH, str);
		deleteFilesByDirectory(CachePath.STAFF_SUMMARY_PATH, str);
		deleteFilesByDirectory(CachePath.STAFF_BLANKSTAFF_PATH, str);
		deleteFilesByDirectory(CachePath.STAFF_WORKLOG_PATH, str);
		//删除图片目录
		deleteFilesByDirectory(CachePath.WORKLOG_IMG_PATH, str);
	}

	/**
	 * The databases go before the file directories. The two maps are cleared even when stop made
	 * every earlier step return early.
	 */
	public void delChat(String str) throws Exception {
		cleanDatabaseByName(CAMApp.tenant + "msgrecent.db",
				CachePath.getChatMsgRecentPath(mContext), str);
		cleanDatabaseByName(CAMApp.tenant + "msgrecord.db",
				CachePath.getChatMsgRecordPath(mContext), str);
		deleteFilesByDirectory(CachePath.CHAT_IMG_PATH, str);
		deleteFilesByDirectory(CachePath.CHAT_FILE_PATH, str);
		deleteFilesByDirectory(CachePath.CHAT_VOICES, str);

		deleteFilesByDirectory(CachePath.ATTACHMENT_PATH, str);
		/* 清空app全局变量的聊天相关数据 */
		CAMApp.getInstance().msgRecentDBMap.clear();
		CAMApp.getInstance().msgRecordDBMap.clear();
	}

	/**
	 * Three directories, no database.
	 */
	public void delChecked(String str) throws Exception {
		deleteFilesByDirectory(CachePath.CHECK_PATH, str);
		deleteFilesByDirectory(CachePath.FACE_IMG_PATH, str);
		deleteFilesByDirectory(CachePath.LEAVE_PATH, str);
	}

	public void delCustomerVisit(String str) throws Exception {
		deleteFilesByDirectory(CachePath.VISIT_IMG_PATH, str);
	}

	/**
	 * Unlike chat, files are removed first and the two databases after; the maps are then emptied
	 * regardless of stop.
	 */
	public void delCloud(String str) throws Exception {
		deleteFilesByDirectory(CachePath.CLOUD_FILES_PATH, str);
		cleanDatabaseByName(CAMApp.tenant + "fileinfo.db",
				CachePath.getYunFilePath(mContext), str);
		cleanDatabaseByName(CAMApp.tenant + "sharedfile.db",
				CachePath.getShareDocPath(mContext), str);
		CAMApp.getInstance().shareDocDBmap.clear();
		CAMApp.getInstance().latelyFileDBMap.clear();
	}

	public void delApply(String str) throws Exception {
		deleteFilesByDirectory(CachePath.APPLY_IMG_PATH, str);
	}

	/**
	 * name is the bare database name given to Context.deleteDatabase, and path is the full
	 * location of that same file, used only for the existence check and the size. Example: a
	 * 4096-byte t1fileinfo.db reports delProgress(4096, label) and is then deleted. A missing file
	 * reports nothing. Any exception goes to delError, and the finally block closes the stream
	 * again, which has no effect once it is closed.
	 */
	private void cleanDatabaseByName(String name, String path, String str) {
		if (stop) {
			return;
		}
		File f = new File(path);
		FileInputStream fis = null;
		try {
			if (f.exists()) {
				fis = new FileInputStream(f);
				long finishedSize = fis.available();
				listener.delProgress(finishedSize, str);
				// The stream is closed before the deletion, so no handle stays open on the file
				// being removed.
				fis.close();
				mContext.deleteDatabase(name);
			}
		} catch (Exception e) {
			listener.delError(e.toString());
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Deletes only the direct children of path. Each regular file is opened to report its size
	 * through delProgress and is then deleted. A child directory just gets File.delete, which
	 * removes it only when it is already empty. A path that is missing or is not a directory is
	 * left alone.
	 */
	private void deleteFilesByDirectory(String path, String str) {
		if (stop) {
			return;
		}
		File directory = null;
		FileInputStream fis = null;
		try {
			directory = new File(path);
			if (directory.exists() && directory.isDirectory()) {
				for (File item : directory.listFiles()) {
					if (item.isDirectory()) {
						item.delete();
						continue;
					}
					fis = new FileInputStream(item);
					// For a fresh stream on a regular file, available() gives the file's length in
					// bytes.
					long finishedSize = fis.available();
					listener.delProgress(finishedSize, str);
					fis.close();
					item.delete();
				}
			}
		} catch (Exception e) {
			// the error is reported only when a stream was opened and closes cleanly
			if (fis != null) {
				try {
					fis.close();
					listener.delError(e.toString());
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
