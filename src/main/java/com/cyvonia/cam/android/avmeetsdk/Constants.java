package com.cyvonia.cam.android.avmeetsdk;

public class Constants {
	public static final String WEB_DOMAIN = "zoom.com.cn";
	
	public static String APP_KEY = "YOUR_APP_KEY";
	public static String APP_SECRET = "YOUR_APP_SECRET";
	public static final String USER_ID = "YOUR_USER_ID";
	public static final String API_KEY = "YOUR_API_KEY";
	public static final String API_SECRET = "YOUR_API_SECRET";
	
	public static final int MAX_CAPACITY = 500;
	public static final int STYPE = 99;
	
}
