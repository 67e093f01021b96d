package com.cyvonia.cam.android.customform.plugin.camera.video.maker.model;

import java.io.Serializable;

/**
 * 小视频录制参数：码率模式、画面宽高、最长和最短录制时间（毫秒）、最大帧率、截取预览图的时间（秒）。
 */
public class MediaRecorderConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private String velocity;
	private int smallVideoWidth;
	private int smallVideoHeight;
	private int recordTimeMax;
	private int recordTimeMin;
	private int maxFrameRate;
	private int captureThumbnailsTime;

	private MediaRecorderConfig(Buidler b) {
		velocity = b.mode == null ? null : b.mode.getVelocity();
		smallVideoWidth = b.smallVideoWidth;
		smallVideoHeight = b.smallVideoHeight;
		recordTimeMax = b.recordTimeMax;
		recordTimeMin = b.recordTimeMin;
		maxFrameRate = b.maxFrameRate;
		captureThumbnailsTime = b.captureThumbnailsTime;
	}

	public String getVelocity() {
		return velocity;
	}

	public int getSmallVideoWidth() {
		return smallVideoWidth;
	}

	public int getSmallVideoHeight() {
		return smallVideoHeight;
	}

	public int getRecordTimeMax() {
		return recordTimeMax;
	}

	public int getRecordTimeMin() {
		return recordTimeMin;
	}

	public int getMaxFrameRate() {
		return maxFrameRate;
	}

	public int getCaptureThumbnailsTime() {
		return captureThumbnailsTime;
	}

	public static class Buidler {
		private AutoVBRMode mode;
		private int smallVideoWidth;
		private int smallVideoHeight;
		private int recordTimeMax;
		private int recordTimeMin;
		private int maxFrameRate;
		private int captureThumbnailsTime;

		public Buidler setMediaBitrateConfig(AutoVBRMode mode) {
			this.mode = mode;
			return this;
		}

		public Buidler smallVideoWidth(int width) {
			this.smallVideoWidth = width;
			return this;
		}

		public Buidler smallVideoHeight(int height) {
			this.smallVideoHeight = height;
			return this;
		}

		public Buidler recordTimeMax(int ms) {
			this.recordTimeMax = ms;
			return this;
		}

		public Buidler recordTimeMin(int ms) {
			this.recordTimeMin = ms;
			return this;
		}

		public Buidler maxFrameRate(int fps) {
			this.maxFrameRate = fps;
			return this;
		}

		public Buidler captureThumbnailsTime(int seconds) {
			this.captureThumbnailsTime = seconds;
			return this;
		}

		public MediaRecorderConfig build() {
			return new MediaRecorderConfig(this);
		}
	}
}
