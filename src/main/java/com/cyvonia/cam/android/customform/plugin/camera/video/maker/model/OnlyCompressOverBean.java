package com.cyvonia.cam.android.customform.plugin.camera.video.maker.model;

/**
 * 压缩结果：是否成功、输出视频和预览图的路径。
 */
public class OnlyCompressOverBean {

	private boolean succeed;
	private String videoPath;
	private String picPath;

	public OnlyCompressOverBean(boolean succeed, String videoPath, String picPath) {
		this.succeed = succeed;
		this.videoPath = videoPath;
		this.picPath = picPath;
	}

	public boolean isSucceed() {
		return succeed;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public String getPicPath() {
		return picPath;
	}
}
