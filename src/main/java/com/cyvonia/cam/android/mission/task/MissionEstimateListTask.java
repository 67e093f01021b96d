/*
 * Requests and handles the estimate list for a mission. exe posts {"id": id} as UTF-8 JSON to the
 * MissionEstimateList URL and runs the task. A reply that is non-null and passes Helper.isSuccess
 * has its "estimate" array parsed by MissionUtil.parEstimateJSON. Each staff id in its
 * "unestimate" array that is found in the tenant's staff map gets an Estimate with that person's
 * last progress and send time from the local log database. Both lists go to the Handler in a
 * MissionBean as what 1; any other reply sends what 0, and cancellation sends nothing.
 */
package com.cyvonia.cam.android.mission.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.mission.bean.Estimate;
import com.cyvonia.cam.android.mission.bean.EstimateDone;
import com.cyvonia.cam.android.mission.bean.MissionBean;
import com.cyvonia.cam.android.mission.util.MissionUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MissionEstimateListTask extends BaseAsyncTask {
	/**
	 * Used for parsing and local lookups; the id actually sent is the one given to exe, so the
	 * caller keeps the two the same.
	 */
	private String missionId;

	public MissionEstimateListTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map,
			String missionId) {
		super(context, handler, map);
		this.missionId = missionId;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			// cancelled: nothing is reported
		} else {
			CAMLog.i("missiontag","estimatelist result="+result);
			// Here what 0 means failure, unlike the other tasks in this package, where 0 is
			// success.
			if (result != null && Helper.isSuccess(result)) {

				JSONArray estArray = result.optJSONArray("estimate");
				JSONArray unestArray = result.optJSONArray("unestimate");

				ArrayList<Estimate> estimateList = new ArrayList<Estimate>();
				ArrayList<EstimateDone> estdoneList = MissionUtil.parEstimateJSON(estArray,missionId);

				if (unestArray != null) {
					for (int i = 0; i < unestArray.length(); i++) {
						String staffid = unestArray.optString(i);
						// Empty ids and ids not in the staff map are skipped without an entry.
						if(!StringUtil.isEmpty(staffid)){
							Staff staff = CAMApp
			                        .getInstance()
			                        .getStaffMap(
			                                CAMApp.getInstance().getTenant(),false)
			                        .get(staffid);
							if (staff != null) {
								// Both values come from this staff member's logs for the mission
								// held in the local database.
								double staffpro = CAMApp.getInstance().getMissionLogDbHelper(CAMApp.getInstance().getTenant()).getStaffLastPro(missionId, staffid);
								long staffsend = CAMApp.getInstance().getMissionLogDbHelper(CAMApp.getInstance().getTenant()).getStaffLastSend(missionId, staffid);
								
								Estimate est = new Estimate();
								est.setStaff(staff);
								est.setProgress(staffpro);
								est.setUpdate(staffsend);
								
								estimateList.add(est);
							}
						}
					}
				}
				

				// The bean is sent even when both lists are empty.
				if (null != mHandler) {
					MissionBean mb = new MissionBean();
					mb.setEstDoneList(estdoneList);
					mb.setEstList(estimateList);
					Message message = new Message();
					message.what = 1;
					message.obj = mb;
					mHandler.sendMessage(message);
				}
			} else {
				if (null != mHandler) {
					Message message = new Message();
					message.what = 0;
					mHandler.sendMessage(message);
				}
			}
		}
	}
	
	/**
	 * A failure to build the body or entity is only printed, and the request is still executed.
	 */
	public void exe(String id) {
		JSONObject body = new JSONObject();
		try {
			body.put("id", id);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		StringEntity httpEntity = null;
		try {
			httpEntity = new StringEntity(body.toString(), HTTP.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.MissionEstimateList));

		post.setEntity(httpEntity);

		this.execute(new HttpJson(post));
	}
}
