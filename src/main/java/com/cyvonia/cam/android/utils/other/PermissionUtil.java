package com.cyvonia.cam.android.utils.other;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

/**
 * 检查权限是否真正可用：运行时权限已授予，且系统的AppOps也允许
 */
public class PermissionUtil {

	/**
	 * @param op AppOps编号：0 粗略定位，1 精确定位，26 相机
	 */
	public static boolean checkOp(Context context, int op) {
		String permission;
		String opStr;
		switch (op) {
		case 0:
			permission = Manifest.permission.ACCESS_COARSE_LOCATION;
			opStr = AppOpsManager.OPSTR_COARSE_LOCATION;
			break;
		case 1:
			permission = Manifest.permission.ACCESS_FINE_LOCATION;
			opStr = AppOpsManager.OPSTR_FINE_LOCATION;
			break;
		case 26:
			permission = Manifest.permission.CAMERA;
			opStr = AppOpsManager.OPSTR_CAMERA;
			break;
		default:
			return false;
		}
		if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		if (manager == null) {
			return true;
		}
		try {
			int mode = manager.checkOpNoThrow(opStr, Binder.getCallingUid(), context.getPackageName());
			return mode == AppOpsManager.MODE_ALLOWED
					|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && mode == AppOpsManager.MODE_FOREGROUND);
		} catch (Exception e) {
			return true;
		}
	}

	/** 打开MIUI的应用权限设置页，不是MIUI时打开系统的应用详情页 */
	public static void gotoMiuiPermission(Context context) {
		Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
		intent.setClassName("com.miui.securitycenter",
				"com.miui.permcenter.permissions.PermissionsEditorActivity");
		intent.putExtra("extra_pkgname", context.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.fromParts("package", context.getPackageName(), null));
			settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(settings);
		}
	}
}
