package com.cyvonia.cam.android.phone.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

/**
 * 引导用户把应用加入系统的后台运行白名单（忽略电池优化、允许自启动），以保证后台功能正常
 */
public class IntentWrapper {

	/**
	 * @param reason 需要后台运行的功能，如"实时定位"
	 */
	public static void whiteListMatters(final Activity activity, String reason) {
		final CustomDialog dialog = new CustomDialog(activity);
		dialog.setTitle("提示");
		dialog.setMessage("为保证" + reason + "正常使用，请在接下来的设置中允许应用后台运行、自启动，并忽略电池优化。");
		dialog.setPositiveButton("去设置", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
				} else {
					intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
							Uri.fromParts("package", activity.getPackageName(), null));
				}
				try {
					activity.startActivity(intent);
				} catch (Exception e) {
					activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
							Uri.fromParts("package", activity.getPackageName(), null)));
				}
			}
		});
		dialog.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.showDialog();
	}
}
