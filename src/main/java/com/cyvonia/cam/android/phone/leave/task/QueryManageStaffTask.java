/*
 * Queries the MangeStaff endpoint with a function code and resolves the returned staff record ids
 * against the tenant's staff map from CAMApp. The map is fetched once in the constructor, and
 * onPostExecute looks every returned recid up in it. On a reply that passes Helper.check, the
 * handler receives a what-0 message with two lists: every id, and the Staff objects that were
 * found.
 */
package com.cyvonia.cam.android.phone.leave.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>Description:管理代理人列表查询服务 <／p>
 */
public class QueryManageStaffTask extends BaseAsyncTask {
	/**
	 * Keyed by staff record id and obtained once per task in the constructor for the current
	 * tenant, so lookups use the map CAMApp returned at that time.
	 */
	private HashMap<String, Staff> staffHashMap;
	
	public static final String FUNCTION = "function";

	public QueryManageStaffTask(Context c, Handler h,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> runMap) {
		super(c, h, runMap);
		staffHashMap = CAMApp.getInstance().getStaffMap(
				CAMApp.getInstance().getTenant(), false);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			return;
		}
		if (Helper.check(result)) {
			ArrayList<Staff> stafflist = new ArrayList<Staff>();
			ArrayList<String> idlist = new ArrayList<String>();
			JSONArray array = result.optJSONArray("list");
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.optJSONObject(i);
					// optString gives an empty string when recid is absent, which then simply
					// finds no Staff.
					String recid = object.optString("recid");
					Staff staff = staffHashMap.get(recid);
					if (staff != null) {
						stafflist.add(staff);
					}
					// Each id is kept even when no Staff matches, so with ids r1 and r2 and only
					// r1 in the map, idlist has two entries and stafflist has one.
					idlist.add(recid);
				}
			}
			if (mHandler != null) {
				Bundle b = new Bundle();
				// Both lists are always put in the Bundle and may be empty when the reply has no
				// list array.
				b.putSerializable("idlist", idlist);
				b.putSerializable("stafflist", stafflist);
				Message msg = new Message();
				msg.what = 0;
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}else{
			String explanation = result.optString("explanation","");
			if(explanation.equals("")){
				String message = result.optString("message","");
			}
		}
	}

	public void exe(int function) {
		JSONObject send = new JSONObject();
		StringEntity stringEntity = null;
		try {
			// The function code is the only field in the body and is sent as a JSON number.
			send.put(FUNCTION, function);
			stringEntity = new StringEntity(send.toString(), HTTP.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.MangeStaff);
		HttpPost httppost = new HttpPost(url);
		httppost.setEntity(stringEntity);
		executeOnExecutor(THREAD_POOL_EXECUTOR, new HttpJson(httppost));
	}
}
