/*
 * Loads one page of a mission's logs for a given staff member from the tenant's log table in the
 * background and delivers it to a Handler. doInBackground returns PARAM_IS_NULL for an empty
 * mission id without touching the database. onPostExecute turns SUCCESS into a message whose obj
 * is a Bundle holding the logs under EXTRA_LOGS, and any other result into an empty message whose
 * what is that result code.
 */
package com.cyvonia.cam.android.mission.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.mission.bean.Missionlog;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

public class ReadMateMissionLogTask extends
	AsyncTask<Integer, Integer, Integer>
{
	public static final String TAG = "respone ReadMateMissionLogTask task";
	public static final int SUCCESS = 0;
	public static final int PARAM_IS_NULL = 1;
	public static final String EXTRA_LOGS = "extra_logs";
	private Handler handler = null;
	private String missionid = "";
	/**
	 * Page number passed unchanged to getMateLogByPage; -1 is only the initial value and is
	 * overwritten by the constructor.
	 */
	private int pageIndex = -1;
	private String staffId = null;
	private ListData<Missionlog> logs = null;

	public ReadMateMissionLogTask(Handler handler, String taskId, int pageIndex, String staffId)
	{
		this.handler = handler;
		missionid = taskId;
		this.pageIndex = pageIndex;
		this.staffId = staffId;
	}

	@Override
	protected Integer doInBackground(Integer... params)
	{
		if (StringUtil.isEmpty(missionid))
		{
			return PARAM_IS_NULL;
		}
			logs = CAMApp
				.getInstance()
				.getMissionLogDbHelper(CAMApp.getInstance().getTenant())
				.getMateLogByPage(missionid, pageIndex, staffId);
		return SUCCESS;
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		if (result == SUCCESS)// 成功
		{
			if (handler != null)
			{
				Message msg = new Message();
				// what is 0 for success and the logs sit in the Bundle; error results use their
				// own code as what, so 1 means the mission id was empty.
				msg.what = SUCCESS;
				Bundle bundle = new Bundle();
				bundle.putSerializable(EXTRA_LOGS, logs);
				msg.obj = bundle;
				handler.sendMessage(msg);
			}
		}
		else
		{// 错误的情况
			if (handler != null)
				handler.sendEmptyMessage(result);
		}
		super.onPostExecute(result);
	}
}
