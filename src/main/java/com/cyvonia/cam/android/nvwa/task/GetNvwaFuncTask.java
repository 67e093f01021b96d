package com.cyvonia.cam.android.nvwa.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.cyvonia.cam.android.customform.bean.CustfFormItem;
import com.cyvonia.cam.android.customform.file.DefinitionFileHelper;
import com.cyvonia.cam.android.customform.task.FormToFunctionUtil;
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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the function list, caches it per tenant and broadcasts "fresh_function_intent_filter"; it
 * never posts to the handler.
 */
public class GetNvwaFuncTask extends BaseAsyncTask {
	
	public GetNvwaFuncTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncQueue) {
		super(context, handler, asyncQueue);
	}

	private final FormToFunctionUtil util = CAMApp.getInstance().getFormUtil();
	
	public void query(){
		JSONObject json = new JSONObject();
		// If the entity cannot be built, se stays null and the post is sent with no body.
		StringEntity se = null;
		try {
			se = new StringEntity(json.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.NvwaFuncs));
		httpPost.setEntity(se);
		HttpJson httpJson = new HttpJson(httpPost);
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, httpJson);
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		super.onPostExecute(json);
		if (isCancelled()) {
			return;
		}
		if (Helper.check(json)) {
			JSONArray formlist = json.optJSONArray("functions");
			String functionStr = "";
			if(null != formlist){
				functionStr = formlist.toString(); 
			}
			// The query flag is saved as "false" on success and "true" on failure, and the key is
			// prefixed with the tenant so each tenant keeps its own flag.
			DefinitionFileHelper.save(mContext, "false", CAMApp.getInstance().getTenant()+"nvwa_queryflag");
			// The raw array is cached as a string; without "functions" an empty string is saved.
			DefinitionFileHelper.save(mContext, functionStr, CAMApp.getInstance().
					getTenant() + "nvwa_function_list");
			ArrayList<CustfFormItem> forms = new ArrayList<CustfFormItem>();
			if (null != formlist && formlist.length() > 0) {
				for (int i = 0; i < formlist.length(); i++) {
					JSONObject obj;
					try {
						// An element that is not a JSONObject throws ClassCastException here, is
						// caught, and only that element is skipped.
						obj = (JSONObject) formlist.get(i);
						CustfFormItem form = new CustfFormItem();
						form.name = obj.optString("title");
						form.entryid = obj.optString("entryid");
						form.type = obj.optInt("type");
						form.functionid = obj.optString("functionid");
						form.icon = obj.optString("url");
						forms.add(form);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// setFunction is called even with an empty list, so a reply without functions replaces
			// the earlier items.
			util.setFunction(forms);
			Intent intent = new Intent("fresh_function_intent_filter");
			mContext.sendBroadcast(intent);
		} else {
			DefinitionFileHelper.save(mContext, "true", CAMApp.getInstance().getTenant()+"nvwa_queryflag");
		}
	}
}
