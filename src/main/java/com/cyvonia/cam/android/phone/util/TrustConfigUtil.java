/*
 * isOpen tests whether bit mbit of config is set, using a long shift so that bits 32 to 63 also
 * work.
 */
package com.cyvonia.cam.android.phone.util;

public class TrustConfigUtil {
	
	/**
	 * 配置功能
	 */
	public static void funcConfig(long config){
	}
	
	private static boolean isOpen(long config , int mbit){
		if((config & (1L << mbit)) != 0)
			return true;
		return false;
	}
}
