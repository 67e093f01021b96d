/*
 * Replaces the stored recent-file records with the given list on a background thread, using the
 * current tenant's helper. No callback or message reports completion.
 */
package com.cyvonia.cam.android.phone.asynctask;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.transfer.db.LatelyFileDbHelper;

import java.util.ArrayList;

public class YunReplaceAllFilesAsyncTask extends android.os.AsyncTask<Integer, Integer, Integer> {

	private LatelyFileDbHelper dbHelper = null;
	private ArrayList<FileBean> list = null;

	public YunReplaceAllFilesAsyncTask(ArrayList<FileBean> list) {
		// The tenant is resolved at construction, so a later tenant switch does not redirect this
		// task.
		this.dbHelper = CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance().getTenant());
		this.list = list;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		dbHelper.replaceFile(this.list);
		return 0;
	}
}
