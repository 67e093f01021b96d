package com.cyvonia.cam.android.customform.plugin.camera.video.maker.model;

/**
 * H.264 压缩的码率模式（自动可变码率）与编码速度档（如 "ultrafast"）。
 */
public class AutoVBRMode {

	private String velocity;

	public AutoVBRMode setVelocity(String velocity) {
		this.velocity = velocity;
		return this;
	}

	public String getVelocity() {
		return velocity;
	}
}
