package com.cyvonia.cam.android.ad.config;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * 广告SDK管理对象的持有者
 */
public class TTAdManagerHolder {

	public static TTAdManager get() {
		return TTAdSdk.getAdManager();
	}
}
