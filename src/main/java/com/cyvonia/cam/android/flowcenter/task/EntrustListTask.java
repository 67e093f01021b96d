/*
 * Loads a page of entrust records and delivers them to a Handler as a map holding the list and a
 * more-pages flag. Callers set the public limit, offset, tag and optional id fields and then call
 * query, which posts them as JSON to the EntrustList path on the thread pool executor.
 * onPostExecute parses each entry into an Entrust, with its flows as FlowFunctionBean objects. It
 * puts the list under list and the flag under hasmore in datamap and sends the map with what=0. If
 * the response is rejected, it sends what=1 with a text error.
 */
package com.cyvonia.cam.android.flowcenter.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.flowcenter.bean.Entrust;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.supervise.bean.FlowFunctionBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class EntrustListTask extends BaseAsyncTask {

	private Context mContext;
	private Handler mHandler;

	public EntrustListTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(context, handler, tasks);
		mContext = context;
		mHandler = handler;
		// datamap is created once per task and sent as msg.obj, so the handler receives this
		// task's own map.
		datamap = new HashMap<String,Object>();
	}

	private HashMap<String,Object> datamap;
	/**
	 * These fields must be set before query, which reads them when building the body. Left unset,
	 * limit, offset and tag go out as 0.
	 */
	public int limit;
	public int offset;
	public int tag = 0;
	public String id;

	@Override
	protected void onPostExecute(JSONObject jo) {
		super.onPostExecute(jo);
		if (isCancelled()) {
			return;
		}
		if (Helper.check(jo)) {
			JSONArray jsonarray = jo.optJSONArray("list");
			boolean hasmore = jo.optBoolean("hasmore");
			ArrayList<Entrust> list = new ArrayList<Entrust>();
			if (jsonarray != null && jsonarray.length() > 0) {
				for (int j = 0; j < jsonarray.length(); j++) {
					JSONObject json = jsonarray.optJSONObject(j);
					Entrust iValue = new Entrust();
					iValue.id = json.optString("id");
					// state defaults to -1 rather than 0 when the field is missing, so an absent
					// state stays distinguishable from 0.
					iValue.state = json.optInt("state", -1);
					iValue.staffid = json.optString("staffid");
					iValue.staffname = json.optString("staffname");
					iValue.starttime = json.optLong("starttime");
					iValue.endtime = json.optLong("endtime");
					iValue.remark = json.optString("remark");
					JSONArray flows = json.optJSONArray("flows");
					if (flows != null && flows.length() > 0) {
						ArrayList<FlowFunctionBean> ifs = new ArrayList<FlowFunctionBean>();
						for (int k = 0; k < flows.length(); k++) {
							FlowFunctionBean ff = new FlowFunctionBean();
							JSONObject subjson = flows.optJSONObject(k);
							// The flow's name fills text and its function field fills typeid.
							ff.text = subjson.optString("name");
							ff.typeid = subjson.optString("function");
							ifs.add(ff);
						}
						iValue.flows = ifs;
					}
					
					list.add(iValue);
				}
			}
			datamap.put("list", list);
			datamap.put("hasmore", hasmore);
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = datamap;
				mHandler.sendMessage(msg);
			}
		} else {
			// The error text comes from explanation and falls back to message when explanation is
			// absent or empty. It ends up as an empty string when both are missing.
			String errorMsg = jo.optString("explanation", "");
			if (errorMsg.equals("")) {
				errorMsg = jo.optString("message", "");
			}
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = errorMsg;
				mHandler.sendMessage(msg);
			}
		}
	}

	public void query() {
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.EntrustList));
		JSONObject jo = new JSONObject();
		try {
			jo.put("limit", limit);
			jo.put("offset", offset);
			jo.put("tag", tag);
			// id is written only when StringUtil.isEmpty returns false, so an unset id leaves the
			// key out.
			if(!StringUtil.isEmpty(id)){
				jo.put("id", id);
			}

			httpPost.setEntity(new StringEntity(jo.toString(), "utf-8"));
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(
					httpPost));
		} catch (Exception e) {
		}
	}

}
