package com.cyvonia.cam.android.customform.plugin.camera.video.maker.model;

/**
 * 本地视频压缩的参数：源视频、截取预览图的时间（秒）、压缩模式和帧率。
 */
public class LocalMediaConfig {

	private String videoPath;
	private int captureThumbnailsTime;
	private AutoVBRMode compressMode;
	private int framerate;

	private LocalMediaConfig(Builder builder) {
		videoPath = builder.videoPath;
		captureThumbnailsTime = builder.captureThumbnailsTime;
		compressMode = builder.compressMode;
		framerate = builder.framerate;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public int getCaptureThumbnailsTime() {
		return captureThumbnailsTime;
	}

	public AutoVBRMode getCompressMode() {
		return compressMode;
	}

	public int getFramerate() {
		return framerate;
	}

	public static class Builder {
		private String videoPath;
		private int captureThumbnailsTime;
		private AutoVBRMode compressMode;
		private int framerate;

		public Builder setVideoPath(String videoPath) {
			this.videoPath = videoPath;
			return this;
		}

		public Builder captureThumbnailsTime(int seconds) {
			this.captureThumbnailsTime = seconds;
			return this;
		}

		public Builder doH264Compress(AutoVBRMode mode) {
			this.compressMode = mode;
			return this;
		}

		public Builder setFramerate(int framerate) {
			this.framerate = framerate;
			return this;
		}

		public LocalMediaConfig build() {
			return new LocalMediaConfig(this);
		}
	}
}
