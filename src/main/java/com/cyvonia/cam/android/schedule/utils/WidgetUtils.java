/*
 * Saves and reads single string settings through PropertiesConfig, handing both calls the
 * application context; reading loads the whole property set and returns null for an absent key.
 */
package com.cyvonia.cam.android.schedule.utils;

import android.content.Context;

import com.cyvonia.cam.android.phone.config.PropertiesConfig;

import java.util.Properties;

public class WidgetUtils {
	public static final String PREFIX_TENANTS = "prefix_tenants";
	public static void savePropertiesConfig(Context context,String key,String value){
		PropertiesConfig propertiesConfig = new PropertiesConfig();
		propertiesConfig.saveProperty(context.getApplicationContext(), key, value);
	}
	
	public static String getPropertiesConfig(Context context,String key) {
		PropertiesConfig propertiesConfig = new PropertiesConfig();
		Properties properties = propertiesConfig.loadConfig(context.getApplicationContext());
		return properties.getProperty(key);
	}
	
}
