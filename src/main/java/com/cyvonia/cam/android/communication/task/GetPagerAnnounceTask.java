/*
 * Loads one page of announcements for the current tenant off the main thread, using params[0] as
 * the page argument. The resulting ListData is passed to the handler as message 0. When the task
 * reports as cancelled, QUERY_MSG_NOTIFY_CANCEL is sent instead.
 */
package com.cyvonia.cam.android.communication.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.Announcement;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.ListData;

public class GetPagerAnnounceTask extends
		AsyncTask<Integer, Integer, ListData<Announcement>> {

	public static final int QUERY_MSG_NOTIFY_CANCEL = 1;
	public static final int QUERY_MSG_NOTIFY_FAIL = 10;

	private Handler mHandler;

	private CAMApp app = CAMApp.getInstance();

	/**
	 * The handler must not be null, because onPostExecute sends to it without a check.
	 */
	public GetPagerAnnounceTask(Handler handler) {
		mHandler = handler;
	}

	@Override
	protected ListData<Announcement> doInBackground(Integer... params) {
		// params must hold at least one Integer, or ArrayIndexOutOfBoundsException is thrown.
		return app
				.getAnnouncementDbHelper(CAMApp.getInstance().getTenant())
				.getAnnouncementsPage(params[0]);
	}

	@Override
	protected void onPostExecute(ListData<Announcement> result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			super.onPostExecute(result);
			mHandler.sendEmptyMessage(QUERY_MSG_NOTIFY_CANCEL);
		} else {
			// what = 0 marks a loaded page, and obj carries whatever the database helper returned
			// for it.
			Message msg = new Message();
			msg.what = 0;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
	}
}
