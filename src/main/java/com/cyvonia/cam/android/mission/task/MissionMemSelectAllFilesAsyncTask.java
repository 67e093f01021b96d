/*
 * Loads the members of one mission from the current tenant's member database helper in the
 * background. It posts them to a Handler wrapped in an ArrayListBean, or posts empty message 101
 * if the task was cancelled.
 */
package com.cyvonia.cam.android.mission.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cyvonia.cam.android.mission.bean.ArrayListBean;
import com.cyvonia.cam.android.mission.bean.MissionMember;
import com.cyvonia.cam.android.mission.db.MissionMemberDbHelper;
import com.cyvonia.cam.android.phone.CAMApp;

import java.util.ArrayList;

public class MissionMemSelectAllFilesAsyncTask extends AsyncTask<Integer,
Integer, ArrayList<MissionMember>> {

	private MissionMemberDbHelper miDbHelper = null;
	private Handler mHandler;
	private String missionId;
	
	public MissionMemSelectAllFilesAsyncTask(Handler handler, String missionId){
		this.mHandler = handler;
		// The helper is looked up once, when the task is built, for whichever tenant CAMApp
		// reports at that moment. A later tenant switch does not affect a task already
		// constructed.
		this.miDbHelper = CAMApp.getInstance().getMissionMemberDbHelper(CAMApp.getInstance().getTenant());
		this.missionId=missionId;
	}
	@Override
	protected ArrayList<MissionMember> doInBackground(
			Integer... params) {
		ArrayList<MissionMember> list;
		if(miDbHelper != null){
			list = miDbHelper.getMissionMembers(missionId);
		}else{
			Log.e("mission", "miDbHelper="+miDbHelper);
			// A null list still reaches onPostExecute and is wrapped like a real one, so the
			// handler can receive a bean whose member list is null.
			list = null;
		}
		return list;
	}
	
	@Override
	protected void onPostExecute(ArrayList<MissionMember> result) {
		super.onPostExecute(result);
		// Cancellation uses what 101. The result message keeps what at 0, so the two can be told
		// apart.
		if(this.isCancelled()){
			mHandler.sendEmptyMessage(101);
		}else{
		    ArrayListBean all=new ArrayListBean();
		    all.setMemList(result);
			Message msg = new Message();
			msg.obj = all;
			mHandler.sendMessage(msg);
		}
	}
}
