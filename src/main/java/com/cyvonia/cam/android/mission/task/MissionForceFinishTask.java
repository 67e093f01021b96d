/*
 * Sends a change request for one mission and, when the server reports success, mirrors the outcome
 * into the local mission tables. A caller builds the task with the mission and an action code,
 * then calls exe, which posts the mission id and an action to the MissionModify path. The base
 * class performs the request and passes the JSON reply to onPostExecute. The local branch is
 * chosen by the constructor's action, while the request carries exe's argument, so callers pass
 * the same code to both. The handler then receives what=1 on success or what=0 otherwise.
 */
package com.cyvonia.cam.android.mission.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.mission.bean.Mission;
import com.cyvonia.cam.android.mission.db.MissionEstimateDbHelper;
import com.cyvonia.cam.android.mission.db.MissionFileDbHelper;
import com.cyvonia.cam.android.mission.db.MissionInfoDbHelper;
import com.cyvonia.cam.android.mission.db.MissionMemberDbHelper;
import com.cyvonia.cam.android.mission.db.MissionPicDbHelper;
import com.cyvonia.cam.android.mission.util.MissionUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MissionForceFinishTask extends BaseAsyncTask{

	private Context mContext;
	/**
	 * May be null, in which case a successful reply only notifies the handler and leaves local
	 * data untouched.
	 */
	private Mission mission;
	/**
	 * Selects the local update after success: 0 sets status 2, 1 writes status 0, 4 deletes the
	 * mission; any other value only sets the finish time on the in-memory mission.
	 */
	private int action;
	/**
	 * All helpers are looked up for the tenant current at construction time, so the task writes to
	 * that tenant's tables even if the tenant changes later.
	 */
	private MissionInfoDbHelper miDbHelper = null;// 本地数据库
	private MissionFileDbHelper fileDbHelper = null;
    private MissionMemberDbHelper memDbHelper = null;
    private MissionPicDbHelper picDbHelper = null;
    private MissionEstimateDbHelper estDbHelper = null;

	public MissionForceFinishTask(Context context, Handler h,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap,Mission mi,int action) {
		super(context, h, taskMap);
		this.mContext = context;
		this.action = action;
		this.mission = mi;
		miDbHelper = CAMApp.getInstance()
				.getMissionInfoDbHelper(CAMApp.getInstance().getTenant());
		fileDbHelper = CAMApp.getInstance().getMissionFileDbHelper(CAMApp.getInstance().getTenant());
        memDbHelper = CAMApp.getInstance().getMissionMemberDbHelper(CAMApp.getInstance().getTenant());
        picDbHelper = CAMApp.getInstance().getMissionPicDbHelper(CAMApp.getInstance().getTenant());
        estDbHelper =   CAMApp.getInstance().getMissionEstDbHelper(CAMApp.getInstance().getTenant());
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// A cancelled task neither touches the database nor sends a handler message.
		if (isCancelled()) {
			return;
		}
		CAMLog.i("missiontag", "MissionForceFinishTask result="+result);
		if (result != null && Helper.isSuccess(result)) {
			// A missing "overtime" yields 0, which is then stored as the finish time.
			long overTime = result.optLong("overtime");
			if (mission != null) {
				mission.setFinish(overTime);
				switch (action) {
				// Updates both the in-memory mission and its stored row to status 2, then drops
				// its reminder.
				case 0:
					mission.setStatus(2);
					miDbHelper.updateStatus(mission.getId(),
							2,overTime);
					MissionUtil.delRemindEvent(mContext,mission.getId());
					break;
				// Only the stored row gets status 0 here; the in-memory mission keeps its previous
				// status.
				case 1:
					miDbHelper.updateStatus(mission.getId(),
							0,overTime);
					MissionUtil.delRemindEvent(mContext,mission.getId());
					break;
				// Removes the mission row together with its file, picture and member rows;
				// estimate rows are not touched in this branch.
				case 4:
				    miDbHelper.deleteMission(mission.getId());
                    fileDbHelper.delFilesByRecrodId(mission.getId());
                    picDbHelper.delPicsByRecrodId(mission.getId());
                    memDbHelper.delMission(mission.getId());
				    MissionUtil.delRemindEvent(mContext,mission.getId());
				    break;
				}
			}
			// Success is reported even when mission is null or the action matched no case.
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		} else {
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Builds {"id": missionId, "action": action} and posts it; if building the body fails, the
	 * error is only printed and the post goes out without an entity.
	 */
	public void exe(String missionId,int action) {
		JSONObject params = new JSONObject();
		try {
			params.put("id", missionId);
			params.put("action", action);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpPost httpPost = null;
		StringEntity uploadEntity = null;
		try {
			uploadEntity = new StringEntity(params.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl().req((RequestURL.Path.MissionModify)));
		httpPost.setEntity(uploadEntity);
		HttpJson hj = new HttpJson(httpPost);
		execute(hj);
	}
}
