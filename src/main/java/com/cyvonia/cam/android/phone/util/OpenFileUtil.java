package com.cyvonia.cam.android.phone.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.cyvonia.cam.android.phone.bean.FileBean;

import java.io.File;
import java.util.Locale;

/**
 * 用手机上的应用打开文件
 */
public class OpenFileUtil {

	private static final String AUTHORITY = "com.cyvonia.cam.android.phone.fileprovider";

	public static boolean isFileExists(String path) {
		return !TextUtils.isEmpty(path) && new File(path).isFile();
	}

	/** 文件在本地是否存在 */
	public static boolean isExist(FileBean file) {
		return file != null && isFileExists(file.getPath());
	}

	private static String getMimeType(String path) {
		String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString());
		if (TextUtils.isEmpty(ext)) {
			int dot = path.lastIndexOf('.');
			ext = dot >= 0 ? path.substring(dot + 1) : "";
		}
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				ext.toLowerCase(Locale.US));
		return type == null ? "*/*" : type;
	}

	/**
	 * 打开文件，打不开时（文件不存在或没有可用的应用）返回false
	 */
	private static boolean open(Context context, String path, boolean tip) {
		if (!isFileExists(path)) {
			if (tip) {
				T.showShort(context, "文件不存在");
			}
			return false;
		}
		File file = new File(path);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(context, AUTHORITY, file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(file);
		}
		intent.setDataAndType(uri, getMimeType(path));
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			if (tip) {
				T.showShort(context, "没有可以打开该文件的应用");
			}
			return false;
		}
	}

	public static boolean openFile(Context context, String path) {
		return open(context, path, true);
	}

	/** 打开目录dir下名为name的文件 */
	public static boolean openFile(Context context, String dir, String name) {
		return open(context, dir + File.separator + name, true);
	}

	/** 同openFile(context, dir, name)，打不开时不提示 */
	public static boolean openFileNoTip(Context context, String dir, String name) {
		return open(context, dir + File.separator + name, false);
	}

	/**
	 * 打开附件的本地文件
	 * @param canDelete 附件是否可删除
	 * @param fromServer 附件是否来自服务器（本地新加的附件打不开时不提示）
	 * @param functionType 附件所属的功能
	 */
	public static boolean openFile(Context context, FileBean file, boolean canDelete,
			boolean fromServer, int functionType) {
		return file != null && open(context, file.getPath(), fromServer);
	}

	/** 在线预览文件（用浏览器打开文件地址） */
	public static void openKKFileView(Context context, String url, String name) {
		if (TextUtils.isEmpty(url)) {
			T.showShort(context, "文件地址为空");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			T.showShort(context, "无法预览" + name);
		}
	}
}
