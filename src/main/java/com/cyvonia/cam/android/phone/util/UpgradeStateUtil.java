/*
 * Saves and checks upgrade flags stored as properties through PropertiesConfig, always using the
 * application context. saveUpgradeFlag writes a key and value pair. getUpgradeState loads the
 * properties and reports whether the key's stored value equals the expected value. The public
 * constants are the key and value strings passed to these calls.
 */
package com.cyvonia.cam.android.phone.util;

import android.content.Context;

import com.cyvonia.cam.android.phone.config.PropertiesConfig;

import java.util.Properties;

public class UpgradeStateUtil {

	public static final String UPGRAD_CUS_KEY = "upgrade_cus_key";

	public static final String UPGRAD_CUS_VALUE = "upgrade_cus";

	public static final String UPGRAD_STAFF_KEY = "upgrade_staff_key";

	public static final String UPGRAD_STAFF_VALUE = "upgrade_staff";

	public static void saveUpgradeFlag(Context context, String flagKey,
			String flagValue) {
		PropertiesConfig propertiesConfig = new PropertiesConfig();
		propertiesConfig.saveProperty(context.getApplicationContext(), flagKey,
				flagValue);
	}

	public static boolean getUpgradeState(Context context, String flagKey,
			String falgValue) {
		PropertiesConfig propertiesConfig = new PropertiesConfig();
		Properties properties = propertiesConfig
				.loadConfig(context.getApplicationContext());
		String property = properties.getProperty(flagKey);
		// A missing or empty stored value gives false, so the flag counts as set only after a
		// matching saveUpgradeFlag.
		if (property != null && !property.equals("")
				&& property.equals(falgValue)) {
			return true;
		} else {
			return false;
		}

	}
	
}
