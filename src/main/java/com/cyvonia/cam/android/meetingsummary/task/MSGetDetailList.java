/*
 * Loads the entries of one meeting summary and the summary's member ids, then hands them to a
 * Handler. getList posts meetingid and id to the summary-details endpoint on the thread pool, each
 * only when non-empty. onPostExecute parses each entry into an MSDetailBean with its mentions as
 * AtBean objects. It sends what=0 with the entry list, member ids and summary id all in the
 * message Bundle rather than in obj. Cancellation sends what=4, and a failed Helper.check sends
 * the logic-error message.
 */
package com.cyvonia.cam.android.meetingsummary.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.cam.android.meetingsummary.bean.AtBean;
import com.cyvonia.cam.android.meetingsummary.bean.MSDetailBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSGetDetailList extends BaseAsyncTask {
	public MSGetDetailList(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(context, handler, tasks);
	}

	public void getList(String id, String meetingid) {
		HttpPost httppost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.SummaryDetails));
		JSONObject jsonobject = new JSONObject();
		try {
			if (!TextUtils.isEmpty(meetingid)) {
				jsonobject.put("meetingid", meetingid);
			}
			if (!TextUtils.isEmpty(id)) {
				jsonobject.put("id", id);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CAMLog.d("SummaryDetails", jsonobject.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonobject.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httppost.setEntity(entity);
		HttpJson messagepushtaskget = new HttpJson(httppost);
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new HttpJson[] { messagepushtaskget });
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(4);
			}
			return;
		}
		if (!Helper.check(result)) {
			if (mHandler != null) {
				mHandler.sendMessage(createLogicErrorMsg(result));
			}
		} else {
			ArrayList<MSDetailBean> data = new ArrayList<MSDetailBean>();
			ArrayList<String> members = new ArrayList<String>();
			// Read before parsing, so the id is sent even if the list below fails to parse; when
			// absent it is an empty string.
			String id = result.optString("id");
			try {
				JSONArray memberArray = result.optJSONArray("members");
				JSONArray array = result.optJSONArray("list");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject j = array.getJSONObject(i);
						MSDetailBean bean = new MSDetailBean();
						bean.recordid = j.optString("recordid");
						bean.staffid = j.optString("staffid");
						bean.name = j.optString("name");
						bean.content = j.optString("content");

						// 艾特
						JSONArray atArray = j.optJSONArray("ataillist");
						// An entry with no ataillist keeps atBeens null rather than an empty list;
						// atIds is never filled here, only atBeens.
						if (atArray != null && atArray.length() > 0) {
							ArrayList<AtBean> atBeens = new ArrayList<AtBean>();
							for (int k = 0; k < atArray.length(); k++) {
								AtBean at = new AtBean();
								JSONObject atobj = atArray.getJSONObject(k);
								at.id = atobj.optString("atailstaffid");
								at.name = atobj.optString("atailname");
								atBeens.add(at);
							}
							bean.atBeens = atBeens;
						}

						data.add(bean);
					}
				}

				// Members are parsed after the list, so a JSONException in the list loop skips
				// them and members is sent empty.
				if (memberArray != null && memberArray.length() > 0) {
					for (int i = 0; i < memberArray.length(); i++) {
						// optString(i) turns a non-string member, such as a number, into its text
						// form.
						members.add(memberArray.optString(i));
					}
				}

			} catch (JSONException e) {
				// After a parse failure, the entries built before the bad element are still sent
				// as success.
				e.printStackTrace();
			}
			if (mHandler != null) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				// Both lists travel as Serializable, so the receiver reads them back with
				// getSerializable and casts them to ArrayList.
				bundle.putSerializable("list", data);
				bundle.putSerializable("members", members);
				bundle.putSerializable("id", id);
				msg.setData(bundle);
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		}
	}

}
