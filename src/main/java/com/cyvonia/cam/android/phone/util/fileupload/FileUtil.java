package com.cyvonia.cam.android.phone.util.fileupload;

import android.content.Context;
import android.graphics.Bitmap;

import com.cyvonia.cam.android.phone.util.CAMLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 上传图片用的文件操作
 */
public class FileUtil {

	/**
	 * 把图片保存为folder下的fileName（已有同名文件时覆盖），png文件存为PNG，其它存为JPEG
	 * @return 是否保存成功
	 */
	public static boolean saveBitmap(Context context, String folder, String fileName, Bitmap bitmap) {
		if (bitmap == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			File dir = new File(folder);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, fileName);
			out = new FileOutputStream(file);
			Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
					? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			bitmap.compress(format, 90, out);
			out.flush();
			return true;
		} catch (Exception e) {
			CAMLog.e("FileUtil", "saveBitmap " + e.toString());
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
