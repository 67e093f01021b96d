/*
 * Runs FileUtil.fileBeanTree on the given list off the main thread, then signals the handler with
 * a message whose what is 0. The list reference is kept, not copied, so the caller sees whatever
 * fileBeanTree does to it.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.util.FileUtil;

import java.util.ArrayList;

public class CreateFileTreeAsyncTask extends android.os.AsyncTask<Integer, Integer, Integer> {

	private Handler mHandler = null;
	private ArrayList<FileBean> list = null;

	public CreateFileTreeAsyncTask(Handler mHandler, ArrayList<FileBean> list) {
		this.mHandler = mHandler;
		this.list = list;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (isCancelled()){
			this.mHandler.sendEmptyMessage(101);
		}else {
			Message msg = new Message();
			msg.what = 0;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		FileUtil.fileBeanTree(this.list);
		// The returned value is never read by onPostExecute.
		return 0;
	}
}
