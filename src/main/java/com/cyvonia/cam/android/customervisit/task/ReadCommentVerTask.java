/*
 * Checks that a list of visit ids was supplied and reports to a Handler. doInBackground returns
 * SUCCESS (0) for a non-empty list and PARAM_IS_NULL (1) otherwise. onPostExecute turns SUCCESS
 * into a what 0 message whose Bundle holds commentVersions under EXTRA_COMMENTS_VERSION. Any other
 * code is sent as an empty message.
 */
package com.cyvonia.cam.android.customervisit.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.customervisit.bean.CommentVersionBean;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;

import java.util.ArrayList;

public class ReadCommentVerTask extends AsyncTask<Integer, Integer, Integer> {
    public  static final String TAG = "respone ReadCommentVerTask task";
	public static final int PARAM_IS_NULL = 1;
	public static final int SUCCESS = 0;
	public static final String EXTRA_COMMENTS_VERSION= "extra_comments_version";

	private Handler handler;
	private ArrayList<String> visitids;
	private ArrayList<CommentVersionBean> commentVersions;

	public ReadCommentVerTask(Handler handler,ArrayList<String> visitids) {
		this.handler = handler;
		this.visitids = visitids;
	
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		// Both a null and an empty list give PARAM_IS_NULL.
		if (visitids!=null&&visitids.size()>0) {
			return SUCCESS;
		}

		return PARAM_IS_NULL;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// The boxed result is unboxed for the comparison with SUCCESS. The other branch forwards
		// the code itself as what, so a Handler sees 1 for a missing or empty id list.
		if (result == SUCCESS) {
			if (handler != null) {
				Message msg = new Message();
				msg.what = 0;
				Bundle bundle = new Bundle();
				bundle.putSerializable(EXTRA_COMMENTS_VERSION, commentVersions);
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
