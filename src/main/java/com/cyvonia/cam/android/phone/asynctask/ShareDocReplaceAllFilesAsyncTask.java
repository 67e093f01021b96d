/*
 * Writes a list of FileBean records into the share-document database helper of the current tenant
 * on a background thread, passing along an id and a type. Nothing is reported back when the write
 * ends.
 */
package com.cyvonia.cam.android.phone.asynctask;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.transfer.db.ShareDocDbHelper;

import java.util.ArrayList;

public class ShareDocReplaceAllFilesAsyncTask extends android.os.AsyncTask<Integer, Integer, Integer> {

	private ShareDocDbHelper dbHelper = null;
	private ArrayList<FileBean> list = null;
	private int type;
	private String id;

	public ShareDocReplaceAllFilesAsyncTask(ArrayList<FileBean> list, int type,String id) {
		// The helper is looked up here, so the tenant at construction time, not at execution time,
		// decides which database is written.
		this.dbHelper = CAMApp.getInstance().getShareDocDbHelper(CAMApp.getInstance().getTenant());
		this.list = list;
		this.id = id;
		this.type = type;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		dbHelper.replaceFile(this.list,id, type);
		return 0;
	}
}
