package com.cyvonia.cam.android.phone.uploadphoto.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 复制、删除文件
 */
public class FileCopyUtil {

	/**
	 * 复制文件
	 * @param overlay 目标文件已存在时是否覆盖
	 * @return 是否复制成功
	 */
	public static boolean copyFile(String srcFileName, String destFileName, boolean overlay) {
		File srcFile = new File(srcFileName);
		if (!srcFile.isFile()) {
			return false;
		}
		File destFile = new File(destFileName);
		if (destFile.exists()) {
			if (!overlay || !destFile.delete()) {
				return false;
			}
		} else if (destFile.getParentFile() != null && !destFile.getParentFile().exists()
				&& !destFile.getParentFile().mkdirs()) {
			return false;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(srcFile);
			out = new FileOutputStream(destFile);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/** 删除文件 */
	public static boolean DelFile(String fileName) {
		File file = new File(fileName);
		return file.isFile() && file.delete();
	}
}
