/*
 * Writes a list of Mission beans through replaceMission on a background thread. It then reports to
 * a Handler: result code 0 after the call, -1 when no helper was supplied, or empty message 101 on
 * cancellation.
 */
package com.cyvonia.cam.android.mission.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cyvonia.cam.android.mission.bean.Mission;
import com.cyvonia.cam.android.mission.db.MissionInfoDbHelper;

import java.util.ArrayList;

public class MissionReplaceAsyncTask extends AsyncTask<Integer,
					Integer, Integer> {

	private MissionInfoDbHelper miDbHelper = null;
	private Handler mHandler;
	private ArrayList<Mission> list;
	
	public MissionReplaceAsyncTask(Handler mHandler, MissionInfoDbHelper miDbHelper,
			ArrayList<Mission> list){
		this.mHandler = mHandler;
		this.miDbHelper = miDbHelper;
		this.list = list;
	}
	@Override
	protected Integer doInBackground(
			Integer... params) {
		Integer resultCode;
		if(miDbHelper != null){
			// The list goes to the helper in one call and is not checked here, whether it is empty
			// or null.
			miDbHelper.replaceMission(list);
			resultCode = 0;
		}else{
			Log.e("mission", "miDbHelper="+miDbHelper);
			resultCode = -1;
		}
		return resultCode;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if(this.isCancelled()){
			mHandler.sendEmptyMessage(101);
		}else{
			Message msg = new Message();
			// As in MissionDeleteAsyncTask, the code goes in what, so one handler pattern can
			// serve both tasks.
			msg.what = result;
			mHandler.sendMessage(msg);
		}
	}
}
