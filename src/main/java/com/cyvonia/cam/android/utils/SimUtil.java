package com.cyvonia.cam.android.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cyvonia.cam.android.phone.config.PropertiesConfig;

/**
 * SIM卡检测
 */
public class SimUtil {

	/** 手机里是否有可用的SIM卡 */
	public static boolean isSimInPhone(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/** 把SIM卡的IMSI保存到配置的imsi项（没有读取权限或没有卡时不保存） */
	public static void saveIMSIInConfig(Context context) {
		String imsi = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				imsi = tm.getSubscriberId();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(imsi)) {
			new PropertiesConfig().saveProperty(context, "imsi", imsi);
		}
	}
}
