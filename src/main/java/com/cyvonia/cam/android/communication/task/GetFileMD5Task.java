package com.cyvonia.cam.android.communication.task;

import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.util.MD5;

import java.io.File;

/**
 * 计算上传文件的MD5
 * what 0: obj为MD5; what 1: 文件不存在; what 2: MD5计算失败
 */
public class GetFileMD5Task extends AsyncTask<Integer, Integer, Integer> {

	public static final int MD5_SUCCESS = 0;
	public static final int FILE_BEAN_IS_NULL = 1;
	public static final int MD5_IS_NULL = 2;

	private String path;
	private Handler handler;
	private String md5;

	public GetFileMD5Task(String path, Handler handler) {
		this.path = path;
		this.handler = handler;
	}

	public GetFileMD5Task(FileBean fileBean, Handler handler) {
		this(fileBean == null ? null : fileBean.getPath(), handler);
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		if (path == null || !new File(path).isFile()) {
			return FILE_BEAN_IS_NULL;
		}
		md5 = MD5.fileToMD5(path);
		return md5 == null ? MD5_IS_NULL : MD5_SUCCESS;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (handler != null) {
			Message msg = handler.obtainMessage(result);
			msg.obj = md5;
			handler.sendMessage(msg);
		}
	}
}
