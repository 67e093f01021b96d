/*
 * Named location sources, each carrying a fixed integer code in m.
 */
package com.cyvonia.cam.android.phone.util;

public enum LocationMethod {
	GPS(0), BAIDU(1), GOOGLE(2), AMAP(3), IOS(4), ANDROID(5), TENCENT(6), HUAWEI(7);

	public int m;

	private LocationMethod(int code) {
		this.m = code;
	}
}
