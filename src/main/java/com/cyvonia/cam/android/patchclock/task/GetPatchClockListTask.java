/*
 * Parses a page of the user's patch-clock applications and posts them to the caller's Handler
 * together with a hasmore flag. It follows the same message scheme as the audit list: cancellation
 * sends an empty what-4 message. An accepted reply sends what 0 with the PatchClock list and a
 * Bundle holding hasmore. A rejected reply sends createLogicErrorMsg's message. Each entry also
 * carries a read flag taken from hasread.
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
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPatchClockListTask extends BaseAsyncTask {

	public GetPatchClockListTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(context, handler, taskMap);
	}

	@Override
	protected void onPostExecute(JSONObject obj) {
		super.onPostExecute(obj);

		if (isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(4);
			}
			return;
		}
		// The full reply is logged at error level under patchClockTag before it is checked, so
		// failed replies appear in the log as well.
		CAMLog.e("patchClockTag", "GetPatchClockListTask result="
				+ obj.toString());
		if (Helper.check(obj)) {
			// An absent hasmore reads as false, ending paging on the caller's side.
			boolean hasmore = obj.optBoolean("hasmore", false);
			ArrayList<PatchClock> mList = new ArrayList<PatchClock>();
			JSONArray arr = obj.optJSONArray("list");

			if (arr != null) {
				for (int i = 0; i < arr.length(); i++) {
					// Each element is parsed inside its own try, so one bad entry is skipped
					// without losing the rest of the page.
					try {

						JSONObject cobj = (JSONObject) arr.get(i);
						PatchClock clock = new PatchClock();
						clock.setId(cobj.optString("id"));
						clock.setState(cobj.optInt("state"));
						clock.setApplicant(cobj.optString("applyname"));
						clock.setWhy(cobj.optString("applyreason"));
						clock.setReason(cobj.optString("reject"));
						clock.setAuditor(cobj.optString("auditor"));
						// hasread falls back to false, so an entry without the key counts as
						// unread.
						clock.setRead(cobj.optBoolean("hasread"));
						CheckLoc user = new CheckLoc();
						user.setAddress(cobj.optString("location"));
						user.setLat(cobj.optDouble("lat"));
						user.setLng(cobj.optDouble("lng"));
						clock.setCheckLoc(user);

						// currentLoc is filled from the current-prefixed keys, apart from the
						// location stored through setCheckLoc; absent coordinates become NaN.
						CheckLoc current = new CheckLoc();
						current.setAddress(cobj.optString("currentLocation"));
						current.setLat(cobj.optDouble("currentLat"));
						current.setLng(cobj.optDouble("currentLng"));

						clock.currentLoc = current;
						clock.setCheckDate(cobj.optLong("patchchecktime"));
						clock.setCheckType(cobj.optInt("patchchecktype"));
						JSONArray ccArr = cobj.optJSONArray("ccs");
						// Blank ids are filtered out, so ["x","","y"] becomes [x, y]. When there
						// is no ccs array, cc is left untouched.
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
						// An empty or absent missionlist leaves misionList as it was rather than
						// assigning an empty list.
						if (misArr != null && misArr.length() > 0) {
							ArrayList<MissionWork> misList = new ArrayList<MissionWork>();
							for (int j = 0; j < misArr.length(); j++) {
								JSONObject mObj = misArr.optJSONObject(j);
								MissionWork m = new MissionWork();
								m.name = mObj.optString("name");
								m.id = mObj.optString("missionid");
								m.hour = mObj.optDouble("taketime");
								m.projectName = mObj.optString("projectname");
								m.state = mObj.optInt("state");
								misList.add(m);
							}
							clock.misionList = misList;
						}

						JSONArray workArr = cobj.optJSONArray("works");
						if (workArr != null) {
							// JSONUtils.getProject converts the works array into workList.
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
				Bundle bundle = new Bundle();
				bundle.putBoolean("hasmore", hasmore);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		} else if (mHandler != null) {
			mHandler.sendMessage(createLogicErrorMsg(obj));
		}
	}

}
