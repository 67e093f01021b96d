/*
 * Fetches a page of shift-change requests from one of two server paths and parses them into
 * ChangeShift objects for a Handler. getChangeShiftList and getChangeShiftAuditList build the same
 * request body and differ only in the path they post to. onPostExecute reads the changeshiftlist
 * array and builds one ChangeShift per entry, with its changelist as NewShift pairs. It sends them
 * as message 0 with a hasmore flag. Cancellation sends empty message 4, and a failed check sends
 * the message from createLogicErrorMsg.
 */
package com.cyvonia.cam.android.schedulemanager.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.leave.util.ConvertJsonUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.schedulemanager.model.ChangeShift;
import com.cyvonia.cam.android.schedulemanager.model.NewShift;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeShiftListTask extends BaseAsyncTask {
	/**
	 * Parsed results are appended here and this same list is sent in msg.obj, so the receiver
	 * holds this task's list.
	 */
	private ArrayList<ChangeShift> changeShifts = new ArrayList<ChangeShift>();

	public ChangeShiftListTask(Context mContext, Handler mHandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(mContext, mHandler, tasks);
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if(isCancelled()){
			if(mHandler != null){
				mHandler.sendEmptyMessage(4);
			}
			return;
		}
		if (Helper.check(result)) {
			JSONArray schedulesJsons = result
					.optJSONArray("changeshiftlist");
			// hasmore defaults to false, so a reply without it reads as the last page.
			boolean hasMore = result.optBoolean("hasmore", false);
			// A missing changeshiftlist counts as zero entries and still yields a success message
			// with an empty list.
			int schedulesLen = schedulesJsons != null ? schedulesJsons.length()
					: 0;
			JSONObject obj = null;
			for (int i = 0; i < schedulesLen; i++) {
				ChangeShift shift = new ChangeShift();
				try {
					obj = schedulesJsons.getJSONObject(i);
					String id = obj.optString("id");
					int type = obj.optInt("type");
					String reason = obj.optString("reason");
					JSONArray ccArr = null;
					// ccs is read only when present; its strings are copied into ccList below.
					if (obj.has("ccs")) {
						ccArr = obj.optJSONArray("ccs");
					}
					shift.applyStaff = obj.optString("staffid");
					JSONArray nextauditors = obj.optJSONArray("nextauditors");
					shift.nextAuditors = GetAttdsCCsUtil.getCCList(nextauditors);
					JSONArray approved = obj.optJSONArray("approved");
					shift.approveds = ConvertJsonUtil.getApproveds(approved);
					JSONArray actionArr = obj.optJSONArray("actionlist");
					shift.actionBeans = ConvertJsonUtil.getActions(actionArr);
					//changelist
					JSONArray changelist = obj.optJSONArray("changelist");
					if (changelist != null && changelist.length() > 0) {
						ArrayList<NewShift> subShifts = new ArrayList<NewShift>();
						for (int j = 0; j < changelist.length(); j++) {
							NewShift cs = new NewShift();
							JSONObject csObj = changelist.optJSONObject(j);
							cs.date = csObj.optLong("originaldate");
							// Here originalshift and changeshift are stored in name; id stays null
							// on both NewShift objects.
							cs.name= csObj.optString("originalshift");
							cs.staffId = csObj.optString("originalstaff");
							cs.state = csObj.optString("state");
							// Every entry gets a replacement NewShift even when the change keys
							// are absent; optLong then gives 0 and optString an empty string.
							NewShift rshift = new NewShift();
							rshift.date = csObj.optLong("changedate");
							rshift.name = csObj.optString("changeshift");
							rshift.staffId = csObj.optString("changestaff");
							
							cs.replaceShit = rshift;
							subShifts.add(cs);
						}
						shift.shiftList = subShifts;
					}
					//changelist end
					ArrayList<String> ccList = new ArrayList<String>();
					if(ccArr != null && ccArr.length() > 0){
						int ccLen = ccArr .length();
						for(int k = 0; k < ccLen; k++){
							String aCC = ccArr.getString(k);
							ccList.add(aCC);
						}
					}
					int state = obj.optInt("state");
					shift.setId(id);
					shift.setType(type);
					shift.setReason(reason);
					// setCc is called only with at least one cc, so an entry without ccs keeps
					// ChangeShift's default.
					if(ccList.size() > 0){
						shift.setCc(ccList);						
					}
					shift.setState(state);
					
					changeShifts.add(shift);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Success is reported even when every entry failed to parse, in which case the list is
			// empty.
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = changeShifts;
				Bundle bundle = new Bundle();
				bundle.putBoolean("hasmore", hasMore);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}

		} else {
			if (mHandler != null) {
				mHandler.sendMessage(createLogicErrorMsg(result));
			}

		}
	}

	public void getChangeShiftList(int type, String staffId, int limit,
			int offset) {
		JSONObject jsonObj = new JSONObject();
		try {
			// With an empty staffId the body holds type, limit and offset for paging; with a
			// staffId only id is sent and the paging values are ignored.
			if(StringUtil.isEmpty(staffId)){
				jsonObj.put("type", type);
				jsonObj.put("limit", limit);
				jsonObj.put("offset", offset);
			} else {
				jsonObj.put("id", staffId);
			}
			StringEntity entity = new StringEntity(jsonObj.toString(),
					"utf-8");
			String url = CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.CHANGESHIFTLIST);
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(entity);
			execute(new HttpJson(httpPost));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds exactly the same body as getChangeShiftList but posts to the audit-list path.
	 */
	public void getChangeShiftAuditList(int type, String staffId, int limit,
			int offset) {
		JSONObject jsonObj = new JSONObject();
		try {
			if(StringUtil.isEmpty(staffId)){
				jsonObj.put("type", type);
				jsonObj.put("limit", limit);
				jsonObj.put("offset", offset);
			} else {
				jsonObj.put("id", staffId);
			}
			StringEntity entity = new StringEntity(jsonObj.toString(),
					"utf-8");
			String url = CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.CHANGESHIFTAUDITLIST);
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(entity);
			execute(new HttpJson(httpPost));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
