package com.cyvonia.cam.android.customform.plugin.camera.video.maker;

import android.content.Context;

/**
 * 录制/压缩模块的全局设置：视频缓存目录（结尾带分隔符）、调试开关和应用上下文。
 */
public class VCamera {

	private static String videoCachePath;
	private static boolean debugMode;
	private static Context context;

	public static void setVideoCachePath(String path) {
		videoCachePath = path;
	}

	public static String getVideoCachePath() {
		return videoCachePath;
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	public static void initialize(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
