/*
 * Parses a page of patch-clock applications from a JSON reply and hands them to the caller's
 * Handler with a hasmore paging flag. Cancellation sends an empty what-4 message. A reply that
 * Helper.check accepts produces what 0, with an ArrayList of PatchClock as obj and hasmore in the
 * data Bundle. Any other reply goes out as createLogicErrorMsg's message.
 */
package com.cyvonia.cam.android.patchclock.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.needdealt.utils.JSONUtils;
import com.cyvonia.cam.android.newmission.bean.MissionWork;
import com.cyvonia.cam.android.patchclock.bean.CheckLoc;
import com.cyvonia.cam.android.patchclock.bean.PatchClock;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAuditPatchClockListTask extends BaseAsyncTask {

	public GetAuditPatchClockListTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(context, handler, taskMap);
	}

	@Override
	protected void onPostExecute(JSONObject obj) {
		super.onPostExecute(obj);

		// Cancellation is reported rather than swallowed, so the caller can stop waiting; the
		// message carries no payload.
		if (isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(4);
			}
			return;
		}

		if (Helper.check(obj)) {
			// hasmore defaults to false when the key is absent, which signals that there is no
			// further page.
			boolean hasmore=obj.optBoolean("hasmore",false);
			JSONArray arr = obj.optJSONArray("list");
			ArrayList<PatchClock> mList = new ArrayList<PatchClock>();
			if (arr != null) {
				for (int i = 0; i < arr.length(); i++) {
					// The try wraps each element separately, so a JSONException drops only that
					// PatchClock and the loop carries on with the next entry.
					try {

						JSONObject cobj = (JSONObject) arr.get(i);

						PatchClock clock = new PatchClock();
						clock.setId(cobj.optString("id"));
						clock.setApplicant(cobj.optString("applyname"));
						clock.setState(cobj.optInt("state"));
						clock.setWhy(cobj.optString("applyreason"));
						clock.setAuditor(cobj.optString("auditor"));
						clock.setReason(cobj.optString("reject"));
						
						// The entry's plain location, lat and lng fill checkLoc, while the
						// current-prefixed fields below fill currentLoc. This keeps the two
						// positions separate. Missing coordinates come back as NaN.
						CheckLoc user=new CheckLoc();
						user.setAddress(cobj.optString("location"));
						user.setLat(cobj.optDouble("lat"));
						user.setLng(cobj.optDouble("lng"));
						clock.setCheckLoc(user);
						
						CheckLoc current=new CheckLoc();
						current.setAddress(cobj.optString("currentLocation"));
						current.setLat(cobj.optDouble("currentLat"));
						current.setLng(cobj.optDouble("currentLng"));

						clock.currentLoc = current;

						clock.setCheckDate(cobj.optLong("patchchecktime"));
						clock.setCheckType(cobj.optInt("patchchecktype"));
						JSONArray ccArr = cobj.optJSONArray("ccs");
						// Without a ccs array, setCc is never called. Empty strings inside the
						// array are dropped, so ["a","","b"] becomes [a, b].
						if (ccArr != null) {
							ArrayList<String> ccIdsList = new ArrayList<String>();
							for (int j = 0; j < ccArr.length(); j++) {
								String id = ccArr.optString(j);
								if (!StringUtil.isEmpty(id)) {
									ccIdsList.add(id);
								}
							}
							clock.setCc(ccIdsList);
						}
						JSONArray misArr = cobj.optJSONArray("missionlist");
						// misionList is assigned only for a non-empty missionlist. Each entry maps
						// missionid to id, taketime to hour and projectname to projectName.
						if (misArr != null && misArr.length() > 0) {
							ArrayList<MissionWork> misList = new ArrayList<MissionWork>();
							for (int j = 0; j < misArr.length(); j++) {
								JSONObject mObj = misArr.optJSONObject(j);
								MissionWork m = new MissionWork();
								m.id = mObj.optString("missionid");
								m.name = mObj.optString("name");
								m.hour = mObj.optDouble("taketime");
								m.projectName = mObj.optString("projectname");
								m.state = mObj.optInt("state");
								misList.add(m);
							}
							clock.misionList = misList;
						}
						
						JSONArray workArr = cobj.optJSONArray("works");
						if (workArr != null) {
							clock.workList = JSONUtils.getProject(workArr);
						}
						mList.add(clock);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = mList;
				Bundle bundle=new Bundle();
				bundle.putBoolean("hasmore", hasmore);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		} else {
			if (mHandler != null) {
				mHandler.sendMessage(createLogicErrorMsg(obj));
			}
		}
	}
}
