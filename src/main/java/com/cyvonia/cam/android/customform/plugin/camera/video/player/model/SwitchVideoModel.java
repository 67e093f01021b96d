package com.cyvonia.cam.android.customform.plugin.camera.video.player.model;

/**
 * 可切换的一路视频：名称（如清晰度）和地址。
 */
public class SwitchVideoModel {

	private String name;
	private String url;

	public SwitchVideoModel(String name, String url) {
		this.name = name;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
