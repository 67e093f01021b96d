/*
 * Measures cached files and keeps a running byte total. getFileSizes and scanFile add each
 * measured size to currentSize and push the formatted and raw total to the ScanListener after
 * every item, pausing 100 ms each time. The volatile scan flag, set in the constructor or by
 * setScan, lets another thread stop a scan between items. Sizes come from
 * FileInputStream.available(), and FormetFileSize turns a byte count into a KB, MB or GB string.
 */
package com.cyvonia.cam.android.phone.cache.utils;

import com.cyvonia.cam.android.phone.cache.inf.ScanListener;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;

public class FileUtil {
	/**
	 * Running total across every getFileSizes and scanFile call on this instance; it is not reset
	 * here, so callers read it before and after a step to get that step's share.
	 */
	private long currentSize;

	private ScanListener listener;

	public long getCurrentSize() {
		return currentSize;
	}

	public void setCurrentSize(long currentSize) {
		this.currentSize = currentSize;
	}

	private volatile boolean scan = true;

	public FileUtil(ScanListener listener, Boolean scan) {
		this.listener = listener;
		this.scan = scan;
	}

	public static String getAutoFileOrFilesSize(String filePath) {
		File file = new File(filePath);
		long blockSize = 0;
		try {
			if (!file.isDirectory()) {
				blockSize = getFileSize(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return FormetFileSize(blockSize);
	}

	public void getFileSizes(String pathname) throws Exception {
		if (scan) {
			File file = new File(pathname);
			if (file.exists()) {
				// Only direct children are measured, not the contents of subfolders; a child
				// directory cannot be opened as a stream, so getFileSize returns 0 for it.
				File[] children = file.listFiles();
				if (children != null && children.length > 0) {
					// 如果下面还有文件
					for (int i = 0; i < children.length && scan; i++) {
						currentSize += getFileSize(children[i]);
						listener.onProgress(FormetFileSize(currentSize),
								currentSize);
						Thread.sleep(100);
					}
				}
			}
		}
	}

	@SuppressWarnings("resource")
	private static long getFileSize(File f) throws Exception {
		long size = 0;
		FileInputStream fis = null;
		if (f.exists()) {
			try {
				fis = new FileInputStream(f);
				size = fis.available();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {// 关闭资源
					fis.close();
				}
			}
		}
		return size;
	}

	public void scanFile(String pathName) throws Exception {
		if (scan) {
			File file = new File(pathName);
			if (file.exists()) {
				// Unlike getFileSize, an open failure here, such as a directory path, is not
				// caught and goes up to the caller.
				FileInputStream fis = new FileInputStream(file);
				long blockSize = fis.available();
				currentSize += blockSize;
				listener.onProgress(FormetFileSize(currentSize), currentSize);
				Thread.sleep(100);
				fis.close();
			}
		}
	}

	public static String FormetFileSize(long fileS) {// 计算文件大小规格
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";

		// Example: 1536 gives 1.5, formatted as 1.50KB; 512 gives 0.5, formatted as .50KB because
		// the pattern has no required integer digit; 2097152 gives 2.00MB.
		if (fileS == 0) {
			fileSizeString = "0KB";
		} else if (fileS < 1024) {
			double temp = (double) fileS / 1024.0d;
			fileSizeString = df.format(temp) + "KB";
		} else if (fileS < 1048576) {
			double temp = (double) fileS / 1024.0d;
			fileSizeString = df.format(temp) + "KB";
		} else if (fileS < 1073741824) {
			double temp = (double) fileS / (1024.0d * 1024.0d);
			fileSizeString = df.format(temp) + "MB";
		} else {
			double temp = (double) fileS / (1024.0d * 1024.0d * 1024.0d);
			fileSizeString = df.format(temp) + "GB";
		}
		return fileSizeString;
	}

	public void setScan(boolean scan) {
		this.scan = scan;
	}

}
