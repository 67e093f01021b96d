/*
 * Fetches and parses the current user's patch-check list and hands it to a handler. It uses the
 * same message protocol as the audit variant: what 4 when cancelled, a logic-error message when
 * Helper.check fails, and otherwise what 0 with the Patcheck list as obj and "hasmore" in the data
 * bundle. PatchCheckFragment starts it with a HttpJson request and consumes these messages. Each
 * bean also gets its read flag from "hasread", which the fragment uses to decide whether tapping
 * marks it read.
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

public class GetPatchListTask extends BaseAsyncTask {

	public GetPatchListTask(Context activity, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> list) {
		super(activity, handler, list);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Sends what 4 so the fragment shows its error page and stops the loading indicator.
		if (isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(4);
			}
			return;
		}
		if (Helper.check(result)) {
			// Defaults to false, so a response without the flag disables load-more.
			boolean hasmore = result.optBoolean("hasmore", false);
			ArrayList<Patcheck> list = new ArrayList<Patcheck>();
			JSONArray array = result.optJSONArray("list");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object;
					try {
						object = (JSONObject) array.get(i);
						Patcheck patcheck = new Patcheck();
						patcheck.setId(object.optString("id"));
						// optInt and optString fall back to 0 and an empty string for absent keys
						// rather than failing the entry.
						patcheck.setState(object.optInt("state"));
						patcheck.setApplicant(object.optString("applyname"));
						patcheck.setDate(object.optLong("date"));
						patcheck.setExc(object.optString("result"));
						patcheck.setApply(object.optString("applyresult"));
						patcheck.setWhy(object.optString("applyreason"));
						patcheck.setResult(object.optString("auditresult"));
						patcheck.setReason(object.optString("reject"));
						patcheck.setAuditor(object.optString("auditor"));
						patcheck.setAttendId(object.optString("attendanceid"));
						// Absent "hasread" gives false, so such items are treated as unread.
						patcheck.setRead(object.optBoolean("hasread"));
						JSONArray images = object.optJSONArray("images");
						// Pictures are converted only for a non-empty array.
						if (images != null && images.length() > 0) {
							patcheck.setPicList(PatcheckUtil.getPicinfoListByArray(images));
						}
						JSONArray ccArr = object.optJSONArray("ccs");
						if (ccArr != null) {
							ArrayList<String> cclist = new ArrayList<String>();
							// Blank cc entries are filtered out before the list is stored.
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
			// A response that fails Helper.check becomes an error message built by the base class.
			if (mHandler != null) {
				mHandler.sendMessage(createLogicErrorMsg(result));
			}
		}

	}

}
