package com.cyvonia.cam.android.communication.util;

import java.text.DecimalFormat;

/**
 * 聊天文件的显示文字：大小、文件名、状态。
 */
public class TextFormateUtil {

	private static final int MAX_NAME_LENGTH = 16;

	/** 文件大小，如 "512B"、"1.5K"、"2.3M"、"1.1G" */
	public static String getDataSize(long size) {
		DecimalFormat df = new DecimalFormat("0.0");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024f) + "K";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / 1024f / 1024f) + "M";
		}
		return df.format(size / 1024f / 1024f / 1024f) + "G";
	}

	/** 过长的文件名保留开头和结尾（含扩展名），中间用省略号 */
	public static String getChatFileName(String name) {
		if (name == null || name.length() <= MAX_NAME_LENGTH) {
			return name;
		}
		int half = MAX_NAME_LENGTH / 2;
		return name.substring(0, half) + "..." + name.substring(name.length() - half);
	}

	/**
	 * 文件状态：2、11 已发送，3 发送失败，4 已下载，5、8、9、12、13 未下载，7 已过期，其他为发送中。
	 */
	public static String getFileStatus(int status) {
		switch (status) {
		case 2:
		case 11:
			return "已发送";
		case 3:
			return "发送失败";
		case 4:
			return "已下载";
		case 5:
		case 8:
		case 9:
		case 12:
		case 13:
			return "未下载";
		case 7:
			return "已过期";
		default:
			return "发送中";
		}
	}
}
