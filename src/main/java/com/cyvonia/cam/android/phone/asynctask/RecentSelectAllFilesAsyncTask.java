/*
 * Loads the recent-file list from the current tenant's database on a background thread. It posts
 * the list to the handler wrapped in an ArrayListBean as msg.obj, with what left at 0.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.bean.ArrayListBean;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.transfer.db.LatelyFileDbHelper;

import java.util.ArrayList;

public class RecentSelectAllFilesAsyncTask extends
		android.os.AsyncTask<Integer, Integer, ArrayList<FileBean>> {
	private Handler mHandler;
	private LatelyFileDbHelper dbHelper = null;

	public RecentSelectAllFilesAsyncTask(Handler handler) {
		super();
		this.mHandler = handler;
		// The tenant is fixed when the task is constructed, not when it runs.
		dbHelper = CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance().getTenant());
	}

	@Override
	protected ArrayList<FileBean> doInBackground(Integer... arg0) {
		return dbHelper.getRecentFile();
	}

	@Override
	protected void onPostExecute(ArrayList<FileBean> result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			// Cancellation is reported with what 101 and no list.
			mHandler.sendEmptyMessage(101);
			return;
		}
		
		ArrayListBean arrayListbean = new ArrayListBean();
		arrayListbean.setList(result);
		Message msg = new Message();
		msg.obj = arrayListbean;
		mHandler.sendMessage(msg);
	}

}
