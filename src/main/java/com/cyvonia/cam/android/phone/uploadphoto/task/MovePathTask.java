/*
 * Moves or renames a batch of files in the background and reports the outcome through a Handler.
 * Each map holds OLD_PATH and NEW_PATH. doInBackground renames the entries in order, collecting
 * the maps that failed and the new paths of the successful moves. onPostExecute sends RENAME_SUC
 * with those paths when nothing failed, otherwise RENAME_FAIL with the failed maps.
 */
package com.cyvonia.cam.android.phone.uploadphoto.task;

import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.asynctask.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 文件移动的工具
 */
public class MovePathTask extends AsyncTask<ArrayList<HashMap<String, String>>, Void, ArrayList<HashMap<String, String>>> {
	public static final String OLD_PATH = "oldpath";
	public static final String NEW_PATH = "newpath";
	public static final int RENAME_SUC = 0;
	public static final int RENAME_FAIL = 1;
	/**
	 * Filled by doInBackground and sent by onPostExecute only when every rename succeeded.
	 */
	private ArrayList<String> newPathList = new ArrayList<String>();
	private Handler handler;

	public MovePathTask(Handler handler) {
		this.handler = handler;
	}

	/*** 重命名 ***/
	@Override
	protected ArrayList<HashMap<String, String>> doInBackground(
			ArrayList<HashMap<String, String>>... params) {
		ArrayList<HashMap<String, String>> failList = new ArrayList<HashMap<String, String>>();
		// A null list yields no failures, so RENAME_SUC is sent with an empty path list.
		if (params[0] == null) {
			return failList;
		}
		for (int i = 0; i < params[0].size(); i++) {
			String oldPath = params[0].get(i).get(OLD_PATH);
			String newPath = params[0].get(i).get(NEW_PATH);
			boolean isSuc = reName(oldPath, newPath);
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
		if (result.size() == 0) {
			msg.what = RENAME_SUC;
			msg.obj = newPathList;
		} else {
			msg.what = RENAME_FAIL;
			msg.obj = result;
		}
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	/**
	 * 重命名
	 * 
	 * @param oldPath
	 *            原文件路径
	 * @param newPath
	 *            新文件路径
	 */
	private boolean reName(String oldPath, String newPath) {
		File oldFile = new File(oldPath);
		File newFile = new File(newPath);
		// renameTo reports failure by returning false, and doInBackground then adds the entry to
		// the fail list.
		return oldFile.renameTo(newFile);
	}

}
