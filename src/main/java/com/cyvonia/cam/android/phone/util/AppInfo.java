package com.cyvonia.cam.android.phone.util;

/**
 * 已安装应用的信息
 */
public class AppInfo {

	private String appName;
	private String packageName;
	private String appVersion;
	private int appVerCode;
	private boolean userApp;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setAppVerCode(int appVerCode) {
		this.appVerCode = appVerCode;
	}

	public void setUserApp(boolean userApp) {
		this.userApp = userApp;
	}

	@Override
	public String toString() {
		return "AppInfo [appName=" + appName + ", packageName=" + packageName + ", appVersion="
				+ appVersion + ", appVerCode=" + appVerCode + ", userApp=" + userApp + "]";
	}
}
