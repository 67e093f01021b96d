/*
 * Downloads the tenant's list of form functions and caches the raw JSON per tenant. It parses the
 * list into CustfFormItem objects with their filter conditions, publishes them to the
 * FormToFunctionUtil taken from the application, and then broadcasts fresh_function_intent_filter.
 * On failure, the first attempt falls back to the cached list and, when CAMApp.isNewEip is set,
 * starts one retry task. A failed retry only records a queryflag of "true" for the tenant, while
 * any success records "false". Results go out by broadcast, not through the Handler, which is used
 * only on cancellation.
 */
package com.cyvonia.cam.android.customform.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.cyvonia.cam.android.customform.bean.CustFilter;
import com.cyvonia.cam.android.customform.bean.CustfBaseValue;
import com.cyvonia.cam.android.customform.bean.CustfFormItem;
import com.cyvonia.cam.android.customform.file.DefinitionFileHelper;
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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取单据列表
 * 
 */
public class GetFormListTask extends BaseAsyncTask {

	/**
	 * queryCount 0 marks the first attempt and 1 the retry; it decides which failure path
	 * onPostExecute takes.
	 */
	public GetFormListTask(Context Context, Handler Handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> Map, int queryCount) {
		super(Context, Handler, Map);
		this.queryCount = queryCount;
	}

	/**
	 * The shared function holder is fetched from the application object when the task is
	 * constructed.
	 */
	private FormToFunctionUtil util = CAMApp.getInstance().getFormUtil();
	private int queryCount;//请求次数0-1，大于0且请求失败时给queryflag设置为true

	/**
	 * Sends a POST with no body. If building it throws, only the stack trace is printed, and
	 * neither the cache nor the broadcast is touched.
	 */
	public void query() {
		try {
			HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.CustomFormFormList));
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(
					post));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Cancellation notifies only through the handler, with 101. The retry task has a null
		// handler, so its cancellation is silent.
		if (this.isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(101);
			}
			return;
		}
		if (Helper.check(result)) {
			ArrayList<CustfFormItem> formItems = new ArrayList<CustfFormItem>();
			JSONArray functions = result.optJSONArray("functions");
			// queryflag is reset to "false" under the tenant-prefixed key on every successful
			// reply, before any parsing.
			DefinitionFileHelper.save(mContext, "false",
					CAMApp.getInstance().getTenant() + "queryflag");
			// The raw array is cached even when empty, so a later fallback reads back exactly what
			// the server last returned.
			if (functions != null) {
				DefinitionFileHelper.save(mContext, functions.toString(),
						CAMApp.getInstance().getTenant() + "function_list");
			}

			if (functions != null && functions.length() > 0) {
				CustfFormItem custfFormItem;
				for (int i = 0; i < functions.length(); i++) {
					JSONObject json = functions.optJSONObject(i);
					custfFormItem = new CustfFormItem();
					custfFormItem.functionid = json.optString("functionid");
					custfFormItem.id = json.optString("id");
					custfFormItem.name = json.optString("name");
					custfFormItem.icon = json.optString("iconurl");
					custfFormItem.type = json.optInt("type");
					JSONArray array = json.optJSONArray("condition");
					// A present but empty condition array still yields an empty conditions list;
					// an absent one leaves conditions unassigned.
					if (array != null) {
						ArrayList<CustFilter> custfFilters = new ArrayList<CustFilter>();
						for (int j = 0; j < array.length(); j++) {
							JSONObject jsonArr = array.optJSONObject(j);
							CustFilter custfFilter = new CustFilter();
							custfFilter.functionId = custfFormItem.functionid;
							custfFilter.itemid = jsonArr.optString("itemid");
							custfFilter.title = jsonArr.optString("title");
							custfFilter.type = jsonArr.optInt("itemtype");
							// itemtype chooses which default is read: 0 gives a list of base
							// values, 1 and 2 give text (empty if missing), 3 gives a boolean
							// (false if missing) and 4 gives a time (-1 if missing). Any other
							// type reads no default.
							switch (custfFilter.type) {
							case 0:
								// 基础类型
								JSONArray defaultArr = jsonArr
										.optJSONArray("defaultvalue");
								if (defaultArr != null
										&& defaultArr.length() > 0) {
									ArrayList<CustfBaseValue> baseValues = new ArrayList<CustfBaseValue>();
									for (int k = 0; k < defaultArr.length(); k++) {
										JSONObject jsonObject = defaultArr
												.optJSONObject(k);
										CustfBaseValue custfBaseValue = new CustfBaseValue();
										custfBaseValue.baseId = jsonObject
												.optString("baseid");
										custfBaseValue.type = jsonObject
												.optInt("type");
										custfBaseValue.value = jsonObject
												.optString("value");
										baseValues.add(custfBaseValue);
									}
									custfFilter.baseValues = baseValues;
								}
								break;
							case 1:
								custfFilter.text = jsonArr.optString(
										"defaultvalue", "");
								break;
							case 2:
								custfFilter.text = jsonArr.optString(
										"defaultvalue", "");
								break;
							case 3:
								custfFilter.on = jsonArr.optBoolean(
										"defaultvalue", false);
								break;
							case 4:
								custfFilter.time = jsonArr.optLong(
										"defaultvalue", -1);
								break;
							}
							// multiple is read for every item type, after the switch.
							custfFilter.multiple = jsonArr.optBoolean("multiple");
							custfFilters.add(custfFilter);
						}
						custfFormItem.conditions = custfFilters;
					}
					formItems.add(custfFormItem);
				}
			}
			// Runs even when functions is missing, publishing an empty list before the broadcast.
			util.setFunction(formItems);
			Intent intent = new Intent("fresh_function_intent_filter");
			mContext.sendBroadcast(intent);
		} else {
			// On a first failure, the cached list for this tenant is published and, when
			// CAMApp.isNewEip is set, one retry starts with queryCount 1 and no handler or map. A
			// failing retry takes the else branch, so retries stop there: attempt 0 fails, the
			// cached list is shown, the retry fails and queryflag becomes "true".
			if (queryCount == 0) {
				ArrayList<CustfFormItem> functionList = DefinitionFileHelper.getFunctionList(mContext, CAMApp.getInstance().getTenant());
				util.setFunction(functionList);
				Intent intent = new Intent("fresh_function_intent_filter");
				mContext.sendBroadcast(intent);
				if (CAMApp.isNewEip) {
					CAMApp app = (CAMApp) CAMApp.getInstance();
					GetFormListTask formTask = new GetFormListTask(
							app, null,
							null, 1);
					formTask.query();
				}
			} else {
				DefinitionFileHelper.save(mContext, "true",  CAMApp.getInstance().getTenant() + "queryflag");
			}
		}

	}

	@Override
	protected JSONObject doInBackground(HttpJson... types) {
		// Delegates unchanged to the base request handling.
		return super.doInBackground(types);
	}

	// 获得假数据
	public JSONArray initData() {
		// Builds one function entry in the shape onPostExecute parses (functionid, id, name, type,
		// iconurl). A JSON error is ignored, and the array built so far is returned.
		JSONArray formArr = new JSONArray();
		try {
			JSONObject temp = new JSONObject();
			temp.put("functionid", "danjuronghe");
			temp.put("id", "danjuronghe");
			temp.put("name", "单据融合");
			temp.put("type", 1);
			temp.put("iconurl",
					"http://p0.ssl.qhimg.com/t01e8449bd29e7679c6.png");
			formArr.put(temp);
		} catch (Exception e) {

		}
		return formArr;
	}
}
