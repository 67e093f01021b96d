/*
 * Holds the string constants for the ad SDK setup: the app id and name, the code ids of the
 * banner, interstitial and splash ad slots, and two shared-preferences names. ADShowUtils passes
 * BANNER_ID and INSERTSCREEN_ID to AdSlot.Builder.setCodeId when it requests ads.
 */
package com.cyvonia.cam.android.ad.utils;

/**
 * Every member is a static final String, so nothing here changes at runtime and the class holds no
 * instance state.
 */
public class ADConst {

	// ###############################################################################
	// 穿山甲广告列表相关参数配置
	// ###############################################################################
	public static final String AD_ID = "YOUR_PANGLE_APP_ID";// 穿山甲AD
	public static final String AD_NAME = "哒咔办公_android";//广告名称

	// ###############################################################################
	// banner广告位的ID
	// ###############################################################################
	public static final String BANNER_ID = "YOUR_BANNER_CODE_ID";

	// ###############################################################################
	// 插屏广告位的ID
	// ##############################################################################
	public static final String INSERTSCREEN_ID = "YOUR_INTERACTION_CODE_ID";

	// ###############################################################################
	// csj平台启动页广告位的id
	// ###############################################################################
	public static final String SPLASH_ID = "YOUR_SPLASH_CODE_ID";

	/**
	 * Paired with SHAREDPREENCES_KEY_TIME below, as a store name and a key within it.
	 */
	public static final String SHAREDPREENCES_AD_NAME = "sharedPreferencesAd";

	public static final String SHAREDPREENCES_KEY_TIME = "time";
}
