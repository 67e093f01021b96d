package com.cyvonia.cam.android.utils.other;

import android.Manifest;
import android.content.Context;

import com.cyvonia.cam.android.phone.util.Helper;
import com.ysbing.ypermission.PermissionManager.PermissionsListener;

/**
 * 拍照、扫码前申请所需的权限
 */
public class NewPhotoUitl {

	/** 拍照：相机与存储（照片存到存储卡） */
	public static void cameraIsCanUse(Context context, PermissionsListener listener) {
		Helper.getPermission(context, new String[] { Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE }, listener);
	}

	/** 扫码：相机 */
	public static void scanIsCanUse(Context context, PermissionsListener listener) {
		Helper.getPermission(context, new String[] { Manifest.permission.CAMERA }, listener);
	}
}
