package com.cyvonia.cam.android.customform.plugin.camera.mediapicker.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册中的一个目录：名称和其中的媒体文件。
 */
public class PhotoDirectory {

	private String name;
	private List<Photo> photos = new ArrayList<Photo>();

	public PhotoDirectory(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<Photo> getPhotos() {
		return photos;
	}
}
