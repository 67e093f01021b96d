/*
 * Parses a list response into Patcheck beans for audit views and reports it to the handler given
 * at construction. A cancelled task sends what 4. A response failing Helper.check goes through
 * createLogicErrorMsg. Otherwise the task sends what 0 with the ArrayList in obj and "hasmore" in
 * the message data, which is the shape PatchCheckFragment's handler reads. Unlike
 * GetPatchListTask, it never reads "hasread", so every bean keeps its default read state.
 */
package com.cyvonia.cam.android.patchcheck.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.patchcheck.bean.Patcheck;
import com.cyvonia.cam.android.patchcheck.common.PatcheckUtil;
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

public class GetAuditPatchListTask extends BaseAsyncTask {

	public GetAuditPatchListTask(Context activity, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> list) {
		super(activity, handler, list);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Cancellation still notifies the handler so the screen can leave its loading state.
		if (isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(4);
			}
			return;
		}
		if (Helper.check(result)) {
			// A missing "hasmore" counts as false, which ends paging.
			boolean hasmore = result.optBoolean("hasmore", false);
			JSONArray array = result.optJSONArray("list");
			ArrayList<Patcheck> list = new ArrayList<Patcheck>();
			// A missing "list" array yields an empty list that is still delivered as success.
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object;
					// An entry whose read throws JSONException is skipped, and the remaining
					// entries are still parsed.
					try {
						object = (JSONObject) array.get(i);
						Patcheck patcheck = new Patcheck();
						patcheck.setId(object.optString("id"));
						patcheck.setApplicant(object.optString("applyname"));
						patcheck.setDate(object.optLong("date"));
						patcheck.setExc(object.optString("result"));
						patcheck.setState(object.optInt("state"));
						patcheck.setApply(object.optString("applyresult"));
						patcheck.setWhy(object.optString("applyreason"));
						patcheck.setResult(object.optString("auditresult"));
						patcheck.setAuditor(object.optString("auditor"));
						patcheck.setReason(object.optString("reject"));
						patcheck.setAttendId(object.optString("attendanceid"));
						JSONArray images = object.optJSONArray("images");
						// Pictures are set only when the array has at least one entry, so an empty
						// array leaves the bean's default.
						if (images != null && images.length() > 0) {
							patcheck.setPicList(PatcheckUtil.getPicinfoListByArray(images));
						}
						JSONArray ccArr = object.optJSONArray("ccs");
						if (ccArr != null) {
							ArrayList<String> cclist = new ArrayList<String>();
							// Empty cc strings are dropped, e.g. ["a","","b"] becomes [a, b].
							for (int j = 0; j < ccArr.length(); j++) {
								String e = ccArr.optString(j);
								if (!StringUtil.isEmpty(e)) {
									cclist.add(e);
								}
							}
							patcheck.setCc(cclist);
						}
						list.add(patcheck);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			if (mHandler != null) {
				Message message = new Message();
				message.what = 0;
				message.obj = list;
				Bundle data = new Bundle();
				data.putBoolean("hasmore", hasmore);
				message.setData(data);
				mHandler.sendMessage(message);
			}
		} else {
			if (mHandler != null) {
				mHandler.sendMessage(createLogicErrorMsg(result));
			}
		}

	}

}
