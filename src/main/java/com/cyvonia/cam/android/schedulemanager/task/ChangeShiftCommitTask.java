/*
 * Submits a shift-change request and reports to a Handler whether the server accepted it. commit
 * serialises the type, the reason, the copied staff and one changelist entry per NewShift, then
 * posts the body and starts the task. onPostExecute sends empty message 0 on success, message 1
 * with the server explanation on failure, or an empty 1 when cancelled.
 */
package com.cyvonia.cam.android.schedulemanager.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.schedulemanager.model.NewShift;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChangeShiftCommitTask extends BaseAsyncTask {

	private Context mContext;
	private Handler mHandler;

	public ChangeShiftCommitTask(Context mContext, Handler mHandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(mContext, mHandler, tasks);
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Cancellation sends what 1 with no text, unlike a server failure, which carries an
		// explanation.
		if(isCancelled()){
			if(mHandler != null){
				mHandler.sendEmptyMessage(1);
			}
			return;
		}
		if (Helper.check(result)) {
			mHandler.sendEmptyMessage(0);
		} else {
			String explanation = result.optString("explanation", "");
			Message msg = new Message();
			msg.what = 1;
			msg.obj = explanation;
			mHandler.sendMessage(msg);
		}
	}

	public void commit(int changeType, String reason, ArrayList<Staff> ccs,
			ArrayList<NewShift> newShifts) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("type", changeType);
			jsonObj.put("reason", reason);
			// A null or empty ccs list leaves the ccs key out instead of sending an empty array;
			// only each Staff's id is sent.
			if (ccs != null && ccs.size() > 0) {
				JSONArray jsonArr = new JSONArray();
				for (int i = 0; i < ccs.size(); i++) {
					String aStaffId = ccs.get(i).getId();
					jsonArr.put(aStaffId);
				}
				jsonObj.put("ccs", jsonArr);
			}
			if (newShifts != null && newShifts.size() > 0) {
				JSONArray jsonArr = new JSONArray();
				// Each entry maps the shift's own fields to the original slot and its replaceShit
				// fields to the replacement.
				for (int i = 0; i < newShifts.size(); i++) {
					NewShift aShift = newShifts.get(i);
					JSONObject aChangeShiftJSON = new JSONObject();
					aChangeShiftJSON.put("scheduleid", aShift.scheduleId);
					aChangeShiftJSON.put("originaldate", aShift.date);
					aChangeShiftJSON.put("originalshift", aShift.id);
					aChangeShiftJSON.put("originalstaff", aShift.staffId);
					// Replacement parts are optional: a date of 0 or less, an empty id or an empty
					// staff id is left out. For example, an entry whose replacement has only a
					// staffId sends changestaff and no changedate or changeshift.
					if (aShift.replaceShit.date > 0) {
						aChangeShiftJSON.put("changedate", aShift.replaceShit.date);
					}
					if(!StringUtil.isEmpty(aShift.replaceShit.id)){
						aChangeShiftJSON.put("changeshift", aShift.replaceShit.id);
					}
					if(!StringUtil.isEmpty(aShift.replaceShit.staffId)){
						aChangeShiftJSON.put("changestaff", aShift.replaceShit.staffId);
					}
					jsonArr.put(aChangeShiftJSON);
				}
				jsonObj.put("changelist", jsonArr);
			}
			StringEntity entity = new StringEntity(jsonObj.toString(),
					"utf-8");
			String url = CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.CHANGESHIFTCOMMIT);
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(entity);
			// The reply arrives in onPostExecute; an exception before this call is printed, no
			// request is sent and the handler gets no message.
			execute(new HttpJson(httpPost));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
