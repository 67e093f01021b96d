/*
 * Saves a list of MissionMember beans through updateMems on a background thread, then notifies a
 * Handler. The Handler gets Integer 0 as msg.obj, or empty message 101 if the task was cancelled.
 */
package com.cyvonia.cam.android.mission.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.mission.bean.MissionMember;
import com.cyvonia.cam.android.mission.db.MissionMemberDbHelper;

import java.util.ArrayList;

public class MissionUpdateMemListAsyncTask extends AsyncTask<Integer,
											Integer, Integer> {
	private MissionMemberDbHelper memDbHelper = null;
	private Handler mHandler = null;
	private ArrayList<MissionMember> list;
	
	public MissionUpdateMemListAsyncTask(Handler mHandler, MissionMemberDbHelper memDbHelper,
			ArrayList<MissionMember> list){
		this.memDbHelper = memDbHelper;
		this.list = list;
		this.mHandler = mHandler;
	}
	
	@Override
	protected Integer doInBackground(Integer... params) {
		// A null helper skips the update, but the result is still 0, so the handler sees the same
		// message either way.
		if(memDbHelper != null){
			memDbHelper.updateMems(list);
		}
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if(this.isCancelled()){
			mHandler.sendEmptyMessage(101);
		}else{
			Message msg = new Message();
			// Unlike the delete and replace tasks, the code goes in obj rather than what, so what
			// stays 0.
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
	}
	
	
}
