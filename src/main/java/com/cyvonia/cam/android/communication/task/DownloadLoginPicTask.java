/*
 * Handles the server reply for a login picture and stores the picture locally. On a reply that
 * passes Helper.check, it decodes the base64 "picinfo" field and writes the bytes on a new thread
 * to a file in the login image directory named after the task's name. It then sends what 0 to the
 * handler if the write worked, or SAVE_FAIL if it did not. On any other reply it sends what 101
 * with the "explanation" text, or with "message" when the explanation is empty.
 */
package com.cyvonia.cam.android.communication.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.util.Helper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class DownloadLoginPicTask extends BaseAsyncTask{
	public static final String TAG = "respone querydepttask";
	public static final int SAVE_FAIL=102;
	private String name;
	private Handler mhandler;
	public DownloadLoginPicTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTaskMap,CAMApp application,String name) {
		super(context, handler, asyncTaskMap);
		mhandler=handler;
		this.name=name;
	}
	//返回data是图片的base64字符串
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if(this.isCancelled())
		{
			return;
		}
		if(Helper.check(result))
		{
			// Decoding runs here on the thread that delivers onPostExecute; only the file write
			// moves to the worker thread.
			final byte[] picBytes=Base64.decode(result.optString("picinfo"), Base64.DEFAULT);
			new Thread(new Runnable() {
				@Override
				public void run() {
					if(saveBytes2File(picBytes, getFilePath(name)))
					{
						// The handler is called from the worker thread, so it posts the message to
						// its own looper rather than handling it on this thread.
						mhandler.sendEmptyMessage(0);
					}
					else{
						mhandler.sendEmptyMessage(SAVE_FAIL);
					}
				}
			}).start();
		}else{
			// optString with a "" default turns a missing key into "", so an absent explanation
			// also falls back to "message".
			String explanation = result.optString("explanation", "");
			if(explanation.equals(""))
			{
				explanation = result.optString("message", "");
			}
			Message msg = new Message();
			msg.what = 101;
			msg.obj = explanation;
			mhandler.sendMessage(msg);
		}
	}

	private String getFilePath(String name){
		return FileUtils.getLoginImagePathDir() + File.separator + name;
	}
	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. Appending the separator
	 * stops a sibling directory from matching: for dir /a/img the prefix is "/a/img/", so
	 * /a/img2/x is rejected. The directory itself is also rejected.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.startsWith(prefix);
	}
	private boolean saveBytes2File(byte[] bytes, String filePath)
	{
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		try {
			File file = new File(filePath);
			// A name such as "../x" resolves outside the image directory and ends up in the catch
			// below as a failed save.
			if (!isInsideDir(new File(FileUtils.getLoginImagePathDir()), file)) {
				throw new IOException("invalid image file name");
			}
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally{
			if(bos != null){
				try {
					bos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return true;
	}
}
