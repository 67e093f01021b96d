package com.cyvonia.cam.android.phone.transfer.utils;

import android.content.Context;

import com.cyvonia.cam.android.phone.util.MD5;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件传输的公共方法：断点记录目录、MD5、读取流
 */
public class Toolkit {

	private static final String DOWN_RECORD_DIR = "downrecord";
	private static final String UP_RECORD_DIR = "uprecord";

	private static File downDir;
	private static File upDir;

	/** 为true时getBytesFromIS一直读，setStart(false)后停止 */
	private volatile boolean start = true;

	private static File createDir(Context context, String name) {
		File dir = new File(context.getFilesDir(), name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** 创建下载断点记录目录 */
	public static void createDownRecorderFile(Context context) {
		downDir = createDir(context, DOWN_RECORD_DIR);
	}

	/** 下载断点记录目录，未创建时为null */
	public static File getDownDir() {
		return downDir;
	}

	/** 创建上传记录目录 */
	public static void createUploadRecorderFile(Context context) {
		upDir = createDir(context, UP_RECORD_DIR);
	}

	static File getUpDir() {
		return upDir;
	}

	/** 数据的MD5（小写十六进制） */
	public static String calMd5sumString(byte[] data) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		return MD5.byteArrayToHex(md.digest(data));
	}

	/**
	 * 服务器返回的ETag（去掉引号）与上传内容的MD5不一致时返回true；没有ETag时不校验
	 */
	public static boolean checkETagMd5Invalid(MessageDigest digester, HttpResponse response) {
		Header etag = response.getFirstHeader("ETag");
		if (etag == null || etag.getValue() == null) {
			return false;
		}
		String value = etag.getValue().replace("\"", "").trim();
		String md5 = MD5.byteArrayToHex(digester.digest());
		return !value.equalsIgnoreCase(md5);
	}

	/** 读完流（读到结尾或被setStart(false)停止），返回读到的字节数 */
	public long getBytesFromIS(InputStream in) throws IOException {
		long total = 0;
		byte[] buffer = new byte[8192];
		try {
			int n;
			while (start && (n = in.read(buffer, 0, buffer.length)) != -1) {
				total += n;
			}
		} finally {
			in.close();
		}
		return total;
	}

	public void setStart(boolean start) {
		this.start = start;
	}
}
