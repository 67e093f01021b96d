/*
 * Uploads one local file by HTTP PUT with the Apache client, streaming it through an MD5
 * DigestInputStream and a MyInputStream that is given the listener and file length. The digest
 * fills only as the request body is read, so the ETag check runs after execute returns. A 200, 204
 * or 206 status with a matching ETag reports full progress and success; a mismatch, another
 * status, an exception or a cancellation is reported through onFailure. setCancel sets the flag,
 * passes it to the stream and removes the task from the app's upload controller.
 */
package com.cyvonia.cam.android.phone.transfer.utils;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.transfer.bean.Heads;
import com.cyvonia.cam.android.phone.transfer.bean.MyInputStream;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class FileUpload implements Runnable{
	private ArrayList<Heads> heads;
	private File file;
	private String url;
	private HttpPut put;
	private HttpClient client;
	private boolean isCancel = false;
	private FileListener fileListener;
	private HttpResponse response = null;
	private InputStream in = null;
	private MessageDigest digester;
	private MyInputStream ms = null;
	private String threadId = null;

	public FileUpload(String url,File file,ArrayList<Heads> heads,FileListener fileListener) {
		this.url = url;
		this.file = file;
		this.heads = heads;
		this.fileListener = fileListener;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	public void run() {
		put = new HttpPut(url);//实例化put方法  
		client = new DefaultHttpClient();//实例化HTTP客户端
		// If the file cannot be opened or MD5 is unavailable, the failure is reported here, before
		// the upload block below.
		try {
			in = new FileInputStream(file);
			digester = MessageDigest.getInstance("MD5");
			in = new DigestInputStream(in, digester);
		} catch (Exception e2) {
			fileListener.onFailure(e2, null);
		}
		try {
			if(isCancel){
				throw new InterruptedIOException();
			}
			ms = new MyInputStream(in, fileListener,(int)file.length());
			// The declared entity length is the file size cast to int.
			put.setEntity(new InputStreamEntity(ms, (int)file.length()));
			setHeads(put, heads);//设置请求头
			response = client.execute(put);//执行put方法,并返回结果
			// A cancel that arrived during execute turns a completed request into a cancellation
			// failure.
			detectCancelFlag();
			int totalLen = (int)file.length();
			if (response.getStatusLine().getStatusCode()==HttpStatus.SC_OK
					|| response.getStatusLine().getStatusCode() == HttpStatus.SC_NO_CONTENT
					|| response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {
				// Compares the MD5 accumulated while sending with the ETag in the response.
				boolean isInvalid = Toolkit.checkETagMd5Invalid(digester, response);
				if (!isInvalid) {
					fileListener.onProgress(totalLen, totalLen);
					fileListener.onSuccess(file.getName(), null);
				} else
					fileListener.onFailure(null, "上传失败，MD5验证不匹配");
			}else {
				fileListener.onFailure(null, response.toString());
			} 
		} catch (InterruptedIOException e1) {
			fileListener.onFailure(e1, "取消上传");
		} catch (Exception e) {
			fileListener.onFailure(e, null);
		}
	}
	/**
	 * 手动设置canceled，抛出InterruptedIOException异常
	 * 
	 * @throws IOException
	 */
	public void detectCancelFlag() throws IOException {
		// Clears the flag before throwing, so a later check on the same instance passes.
		if (isCancel) {
			isCancel = false;
			throw new InterruptedIOException("Canceled");
		}
	}

	public void setCancel() {
		isCancel = true;
		// The stream exists only once run has built it; before that only the flag is set and the
		// task is not removed.
		if (ms != null) {
			ms.setCancel(true);
			try {
				if (threadId != null) {
					CAMApp.getInstance().getSimpleFileRunnableControlInst().removeTask(threadId);
				}
			} catch (Throwable e) {
				CAMLog.e("respone fileupload", e.toString());
			}
		}
	}

	private void setHeads(HttpPut put,ArrayList<Heads> heads){
		if(heads!=null&&heads.size()>0){
			for(int i=0;i<heads.size();i++){
				// addHeader appends, so a key listed twice is sent twice instead of being
				// replaced.
				put.addHeader(heads.get(i).k, heads.get(i).v);
			}
		}
	}
}
