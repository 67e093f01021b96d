/*
 * Handles the server reply to adding a meeting reply. On acceptance it gives the locally kept
 * MeetReplyBean a new id and creation time, saves it under its meeting, and sends what 0 with the
 * bean to the handler. On rejection it shows the server's text, marks the stored reply as failed,
 * and sends what 101 with that text in a Bundle; a cancelled task sends a bare 101.
 */
package com.cyvonia.cam.android.meeting.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.meeting.bean.MeetReplyBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class AddReplyTask extends BaseAsyncTask {

	private MeetReplyBean mMeetReplyBean;

	public static final String TAG = "respone AddReplyTask task";

	/**
	 * Bundle key from which the receiving handler reads the error text.
	 */
	public static final String EXTRA_ERR_INFO = "extra_err_info";

	public AddReplyTask(Context context, Handler handle,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> hashRunning,
			MeetReplyBean bean) {
		super(context, handle, hashRunning);
		mMeetReplyBean = bean;
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		super.onPostExecute(json);
		// A cancelled task sends 101 with no object, so handlers must accept a 101 whose obj is
		// null.
		if (isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(101);
			}
		} else {

			if (Helper.check(json)) {
				// The server's createtime takes priority; CAMApp.getServerTime() is the fallback
				// when the reply has none.
				long createtime = json.optLong("createtime",
						CAMApp.getServerTime().getTime());
				if (mMeetReplyBean != null) {
					// The new reply id is built from the user's own id and createtime, replacing
					// the id the reply carried before.
					mMeetReplyBean.setReplyid(CAMApp.getInstance().getSelfId()
							+ createtime);
					mMeetReplyBean.setCreattime(createtime);
					CAMApp.getInstance()
							.getMeetReplyDbHelper(
									CAMApp.getInstance().getTenant())
							.replaceMeetReplyBean(mMeetReplyBean.getMeetid(),
									mMeetReplyBean);
				}
				if (mHandler != null) {
					Message message = new Message();
					message.what = 0;
					if (mMeetReplyBean != null) {
						message.obj = mMeetReplyBean;
					}
					mHandler.sendMessage(message);
				}
			} else {
				// explanation is preferred and message is the fallback; if both are missing, the
				// toast text is empty.
				String info = json.optString("explanation", "");
				if (info.equals("")) {
					info = json.optString("message", "");
				}
				T.showShort(CAMApp.getInstance(), info);
				if (mMeetReplyBean != null) {
					// The failure is recorded under the reply's current id, which this path has
					// not replaced.
					CAMApp.getInstance()
							.getMeetReplyDbHelper(
									CAMApp.getInstance().getTenant())
							.updateMeetReplyFail(mMeetReplyBean.getReplyid());
				}
				if (mHandler != null) {
					Message errorMsg = new Message();
					errorMsg.what = 101;
					Bundle b = new Bundle();
					b.putString(EXTRA_ERR_INFO, info);
					errorMsg.obj = b;
					mHandler.sendMessage(errorMsg);
				}
			}

		}

	}

}
