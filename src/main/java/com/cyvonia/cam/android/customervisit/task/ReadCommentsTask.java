/*
 * Checks that a visit id was supplied and reports to a Handler. doInBackground returns SUCCESS (0)
 * when StringUtil.isEmpty says the id is not empty, and PARAM_IS_NULL (1) otherwise. onPostExecute
 * sends SUCCESS as what 0 with a Bundle holding comments under EXTRA_COMMENTS. Any other code is
 * sent as an empty message.
 */
package com.cyvonia.cam.android.customervisit.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.customervisit.bean.VisitComment;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;

public class ReadCommentsTask extends AsyncTask<Integer, Integer, Integer> {
    public  static final String TAG = "respone ReadCommentsTask task";
	public static final int PARAM_IS_NULL = 1;
	public static final int SUCCESS = 0;
	public static final String EXTRA_COMMENTS = "extra_comments";

	private Handler handler;
	private ArrayList<VisitComment> comments;
	private String visitid;

	public ReadCommentsTask(Handler handler, String visitid) {
		this.handler = handler;
		this.visitid = visitid;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		// Whether null counts as empty is decided by StringUtil.isEmpty; any id it treats as empty
		// yields PARAM_IS_NULL.
		if (!StringUtil.isEmpty(visitid)) {
			return SUCCESS;
		}

		return PARAM_IS_NULL;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// The boxed result is unboxed for the comparison with SUCCESS. The failure branch forwards
		// the code itself as what, so a Handler sees 1 for an empty visit id.
		if (result == SUCCESS) {
			if (handler != null) {
				Message msg = new Message();
				msg.what = 0;
				Bundle bundle = new Bundle();
				bundle.putSerializable(EXTRA_COMMENTS, comments);
				msg.obj = bundle;
				handler.sendMessage(msg);
			}

		} else {
			if (handler != null) {
				handler.sendEmptyMessage(result);
			}
		}
		super.onPostExecute(result);
	}
}
