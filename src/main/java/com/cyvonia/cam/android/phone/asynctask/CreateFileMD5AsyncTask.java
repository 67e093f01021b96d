/*
 * Computes a file's MD5 through MD5.fileToMD5 and reports it through the given Handler.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.util.MD5;

/**
 * 计算文件MD5 Task
 */
public class CreateFileMD5AsyncTask extends AsyncTask<Integer, String, String>
{
	private Handler mHandler = null;
	private String filePath = null;
	public CreateFileMD5AsyncTask(Handler mHandler, String filePath)
	{
		super();
		this.mHandler = mHandler;
		this.filePath = filePath;
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		// Cancellation sends what 101 with no payload; otherwise the hash string goes in obj, with
		// what left at 0.
		if(isCancelled()){
			mHandler.sendEmptyMessage(101);
			return;
		}
		Message msg = new Message();
		msg.obj = result;
		mHandler.sendMessage(msg);
	}

	@Override
	protected String doInBackground(Integer... params)
	{
		return MD5.fileToMD5(filePath);
	}

}
