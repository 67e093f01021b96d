package com.cyvonia.cam.android.customform.plugin.camera.video.player.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.cyvonia.cam.android.customform.plugin.camera.video.player.GSYVideoPlayer;

/**
 * 播放页的横竖屏：当前请求的屏幕方向（全屏时为横屏），页面退出时释放。
 */
public class OrientationUtils {

	private Activity activity;
	private GSYVideoPlayer player;

	public OrientationUtils(Activity activity, GSYVideoPlayer player) {
		this.activity = activity;
		this.player = player;
	}

	public int getScreenType() {
		return activity == null ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : activity.getRequestedOrientation();
	}

	public void releaseListener() {
		activity = null;
		player = null;
	}
}
