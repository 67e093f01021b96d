package com.cyvonia.cam.android.customform.plugin.camera.mediapicker.model;

import java.io.Serializable;

/**
 * 相册中选中的一个媒体文件：本地路径、缩略图、大小、MIME 类型。
 */
public class Photo implements Serializable, Comparable<Photo> {

	private static final long serialVersionUID = 1L;

	private int id;
	private String path;
	private String thumbnail;
	private long size;
	private String mimetype;

	public Photo(int id, String path, String thumbnail, long size, String mimetype) {
		this.id = id;
		this.path = path;
		this.thumbnail = thumbnail;
		this.size = size;
		this.mimetype = mimetype;
	}

	public int getId() {
		return id;
	}

	public String getPath() {
		return path;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public long getSize() {
		return size;
	}

	public String getMimetype() {
		return mimetype;
	}

	public boolean isVideo() {
		return mimetype != null && mimetype.startsWith("video/");
	}

	/** 按 id 排序（相册中的先后）。 */
	@Override
	public int compareTo(Photo other) {
		return id < other.id ? -1 : (id == other.id ? 0 : 1);
	}
}
