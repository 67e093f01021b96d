package com.cyvonia.cam.android.phone.util;

import android.content.Context;

import java.io.File;

/**
 * 判断应用是否运行在多开（分身）环境中：分身应用的数据目录套在另一个应用的数据目录里
 */
public class MultipleJudge {

	public static boolean isMultip(Context context) {
		File filesDir = context.getFilesDir();
		if (filesDir == null) {
			return false;
		}
		String path = filesDir.getAbsolutePath();
		String pkg = context.getPackageName();
		int index = path.indexOf(pkg);
		if (index < 0) {
			return false;
		}
		// 包名出现多次，或包名之前的路径中还有别的应用包名（含"."的目录名），都是多开
		if (path.indexOf(pkg, index + pkg.length()) >= 0) {
			return true;
		}
		for (String seg : path.substring(0, index).split("/")) {
			if (seg.matches("[a-zA-Z][\\w]*(\\.[a-zA-Z][\\w]*)+")) {
				return true;
			}
		}
		return false;
	}
}
