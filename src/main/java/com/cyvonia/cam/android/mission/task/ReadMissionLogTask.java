/*
 * Loads one page of mission log entries for a mission id on a background thread and reports the
 * outcome to a Handler. doInBackground queries the current tenant's mission-log database helper
 * only when the id is non-empty and keeps the page in a field. onPostExecute then reads that field
 * on the UI thread. On success it sends a message whose obj is a Bundle holding the list under
 * EXTRA_LOGS; any other result is sent as an empty message carrying the code.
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

public class ReadMissionLogTask extends AsyncTask<Integer, Integer, Integer>{
	public static final String TAG = "respone ReadMissionLogTask task";
	public static final String EXTRA_LOGS = "extra_logs";
	public static final int SUCCESS = 0;
	/**
	 * Returned when missionid is null or empty, and then used as the message's what value.
	 */
	public static final int PARAM_IS_NULL = 1;
	private Handler handler;
	private String missionid;
	private int pageIndex;
	/**
	 * Written in doInBackground and read in onPostExecute; it stays null when the query is
	 * skipped.
	 */
	private ListData<Missionlog> logs;
	
	public ReadMissionLogTask(Handler handler,String missionid,int pageIndex){
		this.handler = handler;
		this.missionid = missionid;
		this.pageIndex = pageIndex;
	}
	
	@Override
	protected Integer doInBackground(Integer... arg0) {
		if(!StringUtil.isEmpty(missionid)){
			logs = CAMApp.getInstance().getMissionLogDbHelper(CAMApp.getInstance().getTenant()).getLogByPage(missionid,pageIndex);
			return SUCCESS;
		}
		return PARAM_IS_NULL;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		if(result == SUCCESS){
			if(handler != null){
				Message message = new Message();
				message.what = SUCCESS;
				Bundle bundle = new Bundle();
				bundle.putSerializable(EXTRA_LOGS, logs);
				message.obj = bundle;
				handler.sendMessage(message);
			}
		}else{
			if(handler != null){
				handler.sendEmptyMessage(result);
			}
		}
		super.onPostExecute(result);
	}
}
