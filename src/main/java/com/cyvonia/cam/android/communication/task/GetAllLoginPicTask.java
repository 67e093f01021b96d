/*
 * Reads every splash image record from the splash image database in the background and passes the
 * list to the handler. It sends what SUCCESS with the list as obj, or PARAM_IS_NULL when the
 * database helper returns null.
 */
package com.cyvonia.cam.android.communication.task;

import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.SplashImgBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;

import java.util.ArrayList;

public class GetAllLoginPicTask extends AsyncTask<Object, Integer, Integer> {
	public static final String TAG = "respone getallloginpic4db task";
	private Handler handler;
	public static final int SUCCESS = 0;
	public static final int PARAM_IS_NULL = 1;
	/**
	 * Filled in doInBackground and read in onPostExecute, which runs after it.
	 */
	private ArrayList<SplashImgBean> msgList;

	public GetAllLoginPicTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected Integer doInBackground(Object... arg0) {
		msgList = CAMApp.getInstance().getSplashImgInfoDbHelper().getAllImgInfo();
		return SUCCESS;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (result == SUCCESS) {
			if (msgList != null) {
				Message msg = new Message();
				msg.obj = msgList;
				msg.what = SUCCESS;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(PARAM_IS_NULL);
			}
		} else {
			// Passes any other result code straight through as the message's what.
			handler.sendEmptyMessage(result);
		}
		super.onPostExecute(result);
	}

}
