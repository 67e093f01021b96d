package com.cyvonia.cam.android.customform.plugin.voice;

import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.security.MessageDigest;

/**
 * 表单里的一个文件（图片、视频、语音、附件）：上传信息之外带类型、名称、大小、时长，
 * 列表显示用的媒体类型（0 图片）和是否正在下载。
 */
public class FileInfo extends PicInfo {

	private static final long serialVersionUID = 1L;

	private int file_type;

	private String fileName;

	private long fileSize;

	private long length;

	/** 0 图片，其他为视频等 */
	public int mediaType;

	/** 是否正在下载 */
	public boolean isLoading;

	public int getFile_type() {
		return file_type;
	}

	public void setFile_type(int file_type) {
		this.file_type = file_type;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	/**
	 * url 的 MD5（十六进制），作下载任务和缓存的键；url 为空时为 null。
	 */
	public String getMD5String() {
		try {
			if (!StringUtil.isEmpty(getUrl())) {
				MessageDigest md = MessageDigest.getInstance("MD5");
				md.update(getUrl().getBytes());
				return MD5.byteArrayToHex(md.digest());
			}
		} catch (Exception ignored) {
		}
		return null;
	}
}
