/*
 * Loads one page of work delegations and delivers them to a Handler as WorkEntrustBean objects.
 * exe posts the type, state and offset with a fixed page size of 20 to the DelegationList path.
 * onPostExecute turns each entry of the response's list into a bean and fills four nested
 * WorkEntrustSubBean lists. It sends the whole ArrayList as msg.obj with what=0, with the server's
 * hasmore flag in the message's Bundle. A rejected response yields the createLogicErrorMsg message
 * instead, and a cancelled task sends nothing.
 */
package com.cyvonia.cam.android.flowcenter.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.flowcenter.bean.WorkEntrustBean;
import com.cyvonia.cam.android.flowcenter.bean.WorkEntrustSubBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**  
 * 
 * 获取委托列表
 *
 */
public class DelegationListTask extends BaseAsyncTask {

	public static final int TYPE_ENTRUST = 0;
	public static final int TYPE_COMMISSIONED = 1;

	public DelegationListTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(context, handler, tasks);
		mContext = context;
		mHandler = handler;
	}

	/**
	 * The limit is always 20, so to page forward the offset must advance by 20 per page, for
	 * example 0, 20 and then 40 for the third page. type and state are passed through unchanged.
	 */
	public void exe(int type, int state, int offset){
		HttpPost httpPost = new HttpPost(
				CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.DelegationList));
		JSONObject jo = new JSONObject();
		try {
			jo.put("limit", 20);
			jo.put("offset", offset);
			jo.put("type", type);
			jo.put("state", state);

			CAMLog.d("DelegationList", jo.toString());
			httpPost.setEntity(new StringEntity(jo.toString(), "utf-8"));
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(
					httpPost));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute(JSONObject jo) {
		super.onPostExecute(jo);
		if (isCancelled()) {
			return;
		}
		if (Helper.check(jo)) {
			JSONArray resultArray = jo.optJSONArray("list");
			// optBoolean yields false when hasmore is absent or not a boolean, which reads as no
			// further pages.
			boolean hasmore = jo.optBoolean("hasmore");
			ArrayList<WorkEntrustBean> workEntustData = new ArrayList<WorkEntrustBean>();
			// Entries are copied in server order. A missing or empty list still produces a success
			// message carrying an empty ArrayList.
			if (resultArray != null && resultArray.length() > 0) {
				for (int j = 0; j < resultArray.length(); j++) {
					JSONObject jsonObject = resultArray.optJSONObject(j);
					WorkEntrustBean iValue = new WorkEntrustBean();
					// The opt getters turn missing string fields into empty strings and missing
					// dates into 0.
					iValue.id = jsonObject.optString("id");
					iValue.staffId = jsonObject.optString("staffId");
					iValue.staffName = jsonObject.optString("staffName");
					iValue.startDate = jsonObject.optLong("startDate");
					iValue.endDate = jsonObject.optLong("endDate");
					JSONArray functionsArray = jsonObject.optJSONArray("functions");
					// Each nested list is assigned only when its array is non-empty, so otherwise
					// the bean's field keeps its default rather than getting an empty list.
					if (functionsArray != null && functionsArray.length() > 0) {
						ArrayList<WorkEntrustSubBean> workEntustFlows = new ArrayList<WorkEntrustSubBean>();
						for (int k = 0; k < functionsArray.length(); k++) {
							WorkEntrustSubBean subValue = new WorkEntrustSubBean();
							JSONObject functionObject = functionsArray.optJSONObject(k);
							subValue.code = functionObject.optString("code");
							subValue.name = functionObject.optString("name");
							workEntustFlows.add(subValue);
						}
						iValue.functions = workEntustFlows;
					}
					
					// Staff entries take id and name, whereas the function entries above take code
					// and name.
					JSONArray staffsArray = jsonObject.optJSONArray("staffs");
					if (staffsArray != null && staffsArray.length() > 0) {
						ArrayList<WorkEntrustSubBean> workEntustStaffs = new ArrayList<WorkEntrustSubBean>();
						for (int k = 0; k < staffsArray.length(); k++) {
							WorkEntrustSubBean subValue = new WorkEntrustSubBean();
							JSONObject staffObject = staffsArray.optJSONObject(k);
							subValue.id = staffObject.optString("id");
							subValue.name = staffObject.optString("name");
							workEntustStaffs.add(subValue);
						}
						iValue.staffs = workEntustStaffs;
					}
					
					// The scopestaff and scopedept arrays, the keys DelegationAddTask writes, are
					// stored in applyStaffs and applyDepts.
					JSONArray scopeStaffsArray = jsonObject.optJSONArray("scopestaff");
					if (scopeStaffsArray != null && scopeStaffsArray.length() > 0) {
						ArrayList<WorkEntrustSubBean> workEntustScopeStaffs = new ArrayList<WorkEntrustSubBean>();
						for (int k = 0; k < scopeStaffsArray.length(); k++) {
							WorkEntrustSubBean subValue = new WorkEntrustSubBean();
							JSONObject staffObject = scopeStaffsArray.optJSONObject(k);
							subValue.id = staffObject.optString("id");
							subValue.name = staffObject.optString("name");
							workEntustScopeStaffs.add(subValue);
						}
						iValue.applyStaffs = workEntustScopeStaffs;
					}
					JSONArray scopeDeptsArray = jsonObject.optJSONArray("scopedept");
					if (scopeDeptsArray != null && scopeDeptsArray.length() > 0) {
						ArrayList<WorkEntrustSubBean> workEntustScopeDepts = new ArrayList<WorkEntrustSubBean>();
						for (int k = 0; k < scopeDeptsArray.length(); k++) {
							WorkEntrustSubBean subValue = new WorkEntrustSubBean();
							JSONObject deptObject = scopeDeptsArray.optJSONObject(k);
							subValue.id = deptObject.optString("id");
							subValue.name = deptObject.optString("name");
							workEntustScopeDepts.add(subValue);
						}
						iValue.applyDepts = workEntustScopeDepts;
					}
					
					workEntustData.add(iValue);
				}
			}
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = workEntustData;
				// hasmore travels in the Bundle under the key hasmore, separate from the list in
				// msg.obj, so the handler reads both from the one message.
				Bundle bundle = new Bundle();
				bundle.putBoolean("hasmore", hasmore);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		} else if (mHandler != null) {
			Message msg = createLogicErrorMsg(jo);
			mHandler.sendMessage(msg);
		}

	}

}
