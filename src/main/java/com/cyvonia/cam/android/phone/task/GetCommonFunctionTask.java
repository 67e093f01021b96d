/*
 * Loads the user's ordered common functions from the server and installs them as the app's used
 * functions. exe posts an empty JSON object. onPostExecute maps each returned entry to a
 * FunctionBean: type 0 goes through the function util by numeric id, and other types go through
 * the form util by string id. It sets each bean's order, passes the list through getOrderList,
 * stores it on the app, and saves the raw server array in the per-tenant properties config. A
 * missing or empty list clears both stores. The Handler then gets what 0, or 4 on cancel, or an
 * error message.
 */
package com.cyvonia.cam.android.phone.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.bean.FunctionBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.utils.other.PropertiesUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetCommonFunctionTask extends BaseAsyncTask {

	public GetCommonFunctionTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTaskList) {
		super(context, handler, asyncTaskList);

	}

	public void exe() {
		HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.CommonfunctionList));
		// The body is the empty object {}, not an empty entity.
		JSONObject json = new JSONObject();
		StringEntity entity = null;
		try {
			entity = new StringEntity(json.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		post.setEntity(entity);
		this.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(post));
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
		if (Helper.check(result)) {// code为0
			CAMApp app = CAMApp.getInstance();
			JSONArray jfunctions = result
					.optJSONArray("functionlist");
			ArrayList<FunctionBean> functions = new ArrayList<FunctionBean>();
			if (null != jfunctions && jfunctions.length() > 0) {
				for (int i = 0; i < jfunctions.length(); i++) {
					JSONObject f = jfunctions.optJSONObject(i);
					String id = f.optString("id");//返回id如果是，普通功能为功能序号，表单功能为表单fid
					int type = f.optInt("type");//0普通功能  1表单功能
					int order = f.optInt("order");
					if(type==0){//普通功能
						FunctionBean fb = app.getFunctionUtil().getUsedFunction(
								Integer.parseInt(id), true);
						// Entries the util cannot resolve come back null and are left out, so
						// functions can be shorter than jfunctions.
						if (fb != null) {
							fb.setOrder(order);
							functions.add(fb);
						}
					}else{//表单功能
						FunctionBean fb = app.getFormUtil().getUsedFunction(id, true);
						if (fb != null) {
							fb.setOrder(order);
							functions.add(fb);
						}
					}
				}
				FunctionBean.getOrderList(functions);
				app.setUsedFunctions(functions);
				// The raw server array is saved, including unresolved entries, so the stored text
				// and the in-memory list can differ.
				PropertiesUtil.savePropertiesConfig(mContext,
						app.getTenant(), app.getSelfId(), app.getVersionCode()
						+ "", jfunctions.toString());
			} else {
				// An empty reply sets the in-memory functions to null and stores an empty string;
				// a later DelFunctionTask would fail to parse that and leave it as is.
				app.setUsedFunctions(null);
				PropertiesUtil.savePropertiesConfig(mContext,
						app.getTenant(), app.getSelfId(), app.getVersionCode()
						+ "", "");
			}
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		} else {
			if (mHandler != null) {
				mHandler.sendMessage(this.createLogicErrorMsg(result));
			}
		}
	}

}
