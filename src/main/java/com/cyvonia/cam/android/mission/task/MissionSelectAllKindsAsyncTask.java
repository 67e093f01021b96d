/*
 * Fetches one page of missions of a chosen kind from the current tenant's mission info helper on a
 * background thread. It posts the resulting ListData to a Handler as msg.obj. The from code
 * selects which helper query runs, pageIndex is passed straight through to that query, and
 * cancellation is reported as empty message 101.
 */
package com.cyvonia.cam.android.mission.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cyvonia.cam.android.mission.bean.Mission;
import com.cyvonia.cam.android.mission.db.MissionInfoDbHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.ListData;

public class MissionSelectAllKindsAsyncTask extends AsyncTask<Integer,
Integer, ListData<Mission>> {

	private MissionInfoDbHelper miDbHelper = null;
	private Handler mHandler;	
	private int from;	//从哪里选取数据
	private int pageIndex;	//需要获取第几页数据
	public MissionSelectAllKindsAsyncTask(Handler handler, int from, 
										int pageIndex){
		this.mHandler = handler;
		// The helper is resolved at construction for the tenant current at that moment, not when
		// the task runs.
		this.miDbHelper = CAMApp.getInstance().getMissionInfoDbHelper(CAMApp.getInstance().getTenant());
		this.from = from;
		this.pageIndex = pageIndex;
	}
	@Override
	protected ListData<Mission> doInBackground(
			Integer... params) {
		ListData<Mission> listData = null;
		if(miDbHelper != null){
			Log.e("mission", "----seleall-from="+from);
			// Codes 0, 1 and 2 select going, done and cancelled missions, 3 selects the focus
			// query and 4 the Cc query. For example, from=1 with pageIndex=2 calls
			// selectMissionDone(2). Any other code leaves listData null.
			switch(from){
			case 0:	//未完成的任务
				listData = miDbHelper.selectMissionGoing(pageIndex);
				break;
			case 1: //已完成的任务
				listData = miDbHelper.selectMissionDone(pageIndex);
				break;
			case 2:	//已取消的任务
			    listData = miDbHelper.selectMissionCancel(pageIndex);
				break;
			case 3:
			    listData = miDbHelper.selectMissionFocus(pageIndex);
			    break;
			case 4:
			    listData = miDbHelper.selectMissionCc(pageIndex);
			    break;
			default:
				break;
			}
			
		} else {
			Log.e("mission", "选取状态为"+from+"的任务失败");
			Log.e("mission", "miDbHelper="+miDbHelper);
		}
		// A null result is returned both for an unknown from code and when no helper exists, so
		// the handler cannot tell those two cases apart.
		return listData;
	}
	@Override
	protected void onPostExecute(ListData<Mission> result) {
		super.onPostExecute(result);
		if(this.isCancelled()){
			mHandler.sendEmptyMessage(101);
		}else{
			Log.e("mission", "result="+result);
			Message msg = new Message();
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
	}
}
