package com.cyvonia.cam.android.phone.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩文件
 */
public class ZipUtils {

	/** 把多个文件（路径）压缩到zipFile，压缩包内只保留文件名 */
	public static void zipFiles(Collection<String> filePaths, File zipFile) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			byte[] buffer = new byte[8192];
			for (String path : filePaths) {
				File file = new File(path);
				if (!file.isFile() || file.equals(zipFile)) {
					continue;
				}
				InputStream in = new BufferedInputStream(new FileInputStream(file));
				try {
					out.putNextEntry(new ZipEntry(file.getName()));
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
					out.closeEntry();
				} finally {
					in.close();
				}
			}
		} finally {
			out.close();
		}
	}
}
