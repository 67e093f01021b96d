/*
 * Copies a batch of files in the background and reports the outcome through a Handler. Each map in
 * the argument list holds a source path under OLD_PATH and a destination under NEW_PATH.
 * doInBackground copies the entries in order, collecting the maps that failed and the destination
 * paths of the successful copies. onPostExecute sends COPY_SUC with those destinations when
 * nothing failed, otherwise COPY_FAIL with the failed maps.
 */
package com.cyvonia.cam.android.phone.uploadphoto.task;

import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.asynctask.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 复制文件的任务
 */
public class CopyFileTask extends AsyncTask<ArrayList<HashMap<String, String>>, Void, ArrayList<HashMap<String, String>>> {
	public static final String OLD_PATH = "oldpath";
	public static final String NEW_PATH = "newpath";
	public static final int COPY_SUC = 0;
	public static final int COPY_FAIL = 1;
	/**
	 * Filled by doInBackground and read by onPostExecute, so it holds the destinations of
	 * successful copies.
	 */
	private ArrayList<String> newPathList = new ArrayList<String>();
	private Handler handler;

	public CopyFileTask(Handler handler) {
		this.handler = handler;
	}

	/*** 复制文件 ***/
	@Override
	protected ArrayList<HashMap<String, String>> doInBackground(
			ArrayList<HashMap<String, String>>... params) {
		ArrayList<HashMap<String, String>> failList = new ArrayList<HashMap<String, String>>();
		// A null list counts as having no failures, so onPostExecute reports COPY_SUC with an
		// empty path list.
		if (params[0] == null) {
			return failList;
		}
		for (int i = 0; i < params[0].size(); i++) {
			String oldPath = params[0].get(i).get(OLD_PATH);
			String newPath = params[0].get(i).get(NEW_PATH);
			boolean isSuc = copyFile(oldPath, newPath);
			if (!isSuc) {
				failList.add(params[0].get(i));
			} else {
				newPathList.add(params[0].get(i).get(NEW_PATH));
			}
		}
		return failList;
	}

	@Override
	protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
		super.onPostExecute(result);
		Message msg = new Message();
		if (result == null) {
			return;
		}
		// Example: of three entries, if the second fails, COPY_FAIL carries a one-map list, and
		// the two copied destinations are not sent.
		if (result.size() == 0) {
			msg.what = COPY_SUC;
			msg.obj = newPathList;
		} else {
			msg.what = COPY_FAIL;
			msg.obj = result;
		}
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	/**
	 * 复制单个文件
	 */
	private boolean copyFile(String oldPath, String newPath) {
		File oldFile = new File(oldPath); // 原文件
		File newFile = new File(newPath); // 新文件

		FileInputStream f_input = null;
		FileOutputStream f_output = null;
		FileChannel f_in = null; // 得到对应的文件通道
		FileChannel f_out = null; // 得到对应的文件通道
		try {
			f_input = new FileInputStream(oldFile);
			f_output = new FileOutputStream(newFile);
			f_in = f_input.getChannel();
			f_out = f_output.getChannel();
			// The whole source length is requested in a single transfer from the input channel to
			// the output channel. Any exception, including a missing source or a null path, makes
			// the copy count as failed.
			f_in.transferTo(0, f_in.size(), f_out);// 连接两个通道，并且从in通道读取，然后写入out通道
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (f_input != null) {
					f_input.close();
				}
				if (f_in != null) {
					f_in.close();
				}
				if (f_output != null) {
					f_output.close();
				}
				if (f_out != null) {
					f_out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

}
