/*
 * Reads local mission counts as an int array from the mission info helper in the background. It
 * posts them to a Handler inside an ArrayBean, or posts empty message 101 if cancelled.
 */
package com.cyvonia.cam.android.mission.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cyvonia.cam.android.mission.bean.ArrayBean;
import com.cyvonia.cam.android.mission.db.MissionInfoDbHelper;

/**
 * 查询本地任务条数
 */
public class MissionSelectCountAsyncTask extends AsyncTask<Integer,
Integer,int[]> {

	private MissionInfoDbHelper miDbHelper = null;
	private Handler mHandler;	
	
	public MissionSelectCountAsyncTask(Handler handler, MissionInfoDbHelper miDbHelper){
		this.mHandler = handler;
		this.miDbHelper = miDbHelper;
	}
	@Override
	protected int[] doInBackground(
			Integer... params) {
		int result[];
		if(miDbHelper != null){
		    Log.e("mission", "-----读取本地条数--");
			result = miDbHelper.number();
		}else{
			// Without a helper an empty array is returned rather than null, so a handler that
			// reads a fixed index must check the length first.
			result = new int[]{};
			Log.e("mission", "count bg miDbHelper="+miDbHelper);
		}
		return result;
	}
	@Override
	protected void onPostExecute(int[] result) {
		super.onPostExecute(result);
		if(this.isCancelled()){
			mHandler.sendEmptyMessage(101);
		}else{
			Message msg = new Message();
			ArrayBean bean=new ArrayBean();
			bean.setNumber(result);
			msg.obj = bean;
			mHandler.sendMessage(msg);
		}
	}
}
