/*
 * Rebuilds the user's list of used functions from the server's "formlist" and caches it both in
 * CAMApp and in saved properties. Entries of type 0 carry a numeric id resolved through the
 * function util; all other types keep a string id resolved through the form util. Ids that the
 * chosen util does not return a bean for are dropped. An empty or missing formlist sets the list
 * to null and saves an empty string.
 */
package com.cyvonia.cam.android.phone.task;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.bean.FunctionBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.PropertiesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryFunctionTask extends BaseAsyncTask {

	/**
	 * This field hides the base class's mHandler; the constructor points it at the same handler.
	 */
	Handler mHandler;
	/**
	 * The singleton is captured once, when the task is constructed.
	 */
	CAMApp app = CAMApp.getInstance();

	public QueryFunctionTask(Context cxt, Handler handlerObj,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> mapRef) {
		super(cxt, handlerObj, mapRef);
		this.mHandler = handlerObj;
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		super.onPostExecute(json);
		if (isCancelled()) {
			return;
		}
		if (Helper.check(json)) {
			JSONArray formArray = json.optJSONArray("formlist");
			ArrayList<FunctionBean> formBeanList = new ArrayList<FunctionBean>();
			if (null != formArray && formArray.length() > 0) {
				for (int i = 0; i < formArray.length(); i++) {
					JSONObject formObj = formArray.optJSONObject(i);
					String id = formObj.optString("id");
					if (formObj.optInt("type") == 0) {
						FunctionBean fb = app.getFunctionUtil().getUsedFunction(
								Integer.parseInt(id), true);
						if (null != fb) {
							formBeanList.add(fb);
						}
					} else {
						FunctionBean fb = app.getFormUtil().getUsedFunction(
								id, true);
						if (null != fb) {
							formBeanList.add(fb);
						}
					}

				}

				// The raw formArray text is saved, not the resolved beans, under the tenant, own
				// id and version code as a string.
				app.setUsedFunctions(formBeanList);
				PropertiesUtil.savePropertiesConfig(mContext, app.getTenant(),
						app.getSelfId(), app.getVersionCode() + "",
						formArray.toString());

			} else {
				// An empty result is stored as null rather than as an empty list.
				CAMApp.getInstance().setUsedFunctions(null);
				PropertiesUtil.savePropertiesConfig(mContext, app.getTenant(),
						app.getSelfId(), app.getVersionCode() + "", "");
			}
		}

		// Message 0 is sent without an object on success and on a failed Helper.check alike, so
		// what alone does not tell the two apart.
		mHandler.sendEmptyMessage(0);
	}

}
