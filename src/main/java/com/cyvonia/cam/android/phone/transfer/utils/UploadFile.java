package com.cyvonia.cam.android.phone.transfer.utils;

import android.content.Context;

import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.transfer.bean.MyInputStream;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.util.CAMLog;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;

/**
 * 大文件上传：以PUT把文件传到上传地址，边传边报告进度，传完校验服务器ETag与文件MD5
 */
@SuppressWarnings("deprecation")
public class UploadFile implements Runnable {

	private static final String TAG = "respone UploadFile";

	private final Context context;
	private final String url;
	private final File file;
	/** 文件所属的功能（或记录id），随请求头Cam-Function发给服务器 */
	private final int function;
	private final FileListener fileListener;
	private String threadID;
	private volatile boolean cancel = false;
	private MyInputStream ms;

	public UploadFile(Context context, String url, File file, int function,
			FileListener fileListener) {
		this.context = context;
		this.url = url;
		this.file = file;
		this.function = function;
		this.fileListener = fileListener;
	}

	public void setThreadID(String threadID) {
		this.threadID = threadID;
	}

	public String getThreadID() {
		return threadID;
	}

	@Override
	public void run() {
		InputStream in = null;
		try {
			if (cancel) {
				throw new InterruptedIOException();
			}
			MessageDigest digester = MessageDigest.getInstance("MD5");
			in = new DigestInputStream(new FileInputStream(file), digester);
			long total = file.length();
			ms = new MyInputStream(in, fileListener, 0, total);
			HttpPut put = new HttpPut(url);
			put.setEntity(new InputStreamEntity(ms, total));
			if (HttpJson.hasInst()) {
				put.addHeader("Cookie", "inst=" + HttpJson.getInst());
			}
			put.addHeader("Cam-Function", String.valueOf(function));
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(put);
			int code = response.getStatusLine().getStatusCode();
			if (cancel) {
				throw new InterruptedIOException();
			}
			if (code == HttpStatus.SC_OK || code == HttpStatus.SC_NO_CONTENT
					|| code == HttpStatus.SC_PARTIAL_CONTENT || code == HttpStatus.SC_CREATED) {
				if (Toolkit.checkETagMd5Invalid(digester, response)) {
					fileListener.onFailure(null, "上传失败，MD5验证不匹配");
				} else {
					fileListener.onProgress(total, total);
					fileListener.onSuccess(file.getName(), null);
				}
			} else {
				fileListener.onFailure(null, response.getStatusLine().toString());
			}
			client.getConnectionManager().shutdown();
		} catch (InterruptedIOException e) {
			fileListener.onFailure(e, "取消上传");
		} catch (Exception e) {
			CAMLog.e(TAG, e.toString());
			fileListener.onFailure(e, null);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** 取消上传：正在传的流在下一次读取时中断 */
	public void stop() {
		cancel = true;
		if (ms != null) {
			ms.setCancel(true);
		}
	}
}
