/*
 * Sends the user's reordered list of common functions to the server. Once the server accepts it,
 * the list becomes the used-function list and is saved in the per-tenant properties config. exe
 * serialises the list into a JSON array of id, type and order, keeps both the list and the array
 * text in fields, and starts the request on the thread pool. onPostExecute later reads those two
 * fields. The Handler receives what 0 on success, 4 when cancelled, or the logic-error message
 * built by the base class.
 */
package com.cyvonia.cam.android.phone.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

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
import org.json.JSONException;
import org.json.JSONObject;

public class CommonFunctionUpdateTask extends
		BaseAsyncTask {
	/**
	 * JSON array text saved to properties after success. It stays unset when exe gets an empty
	 * list.
	 */
	private String funcArrayStr;
	private ArrayList<FunctionBean> funcList;

	public CommonFunctionUpdateTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTaskList) {
		super(context, handler, asyncTaskList);

	}

	/**
	 * Starts the task, so call it once per instance. newfunclist must not be null; an empty list
	 * sends an empty JSON object.
	 */
	public void exe(ArrayList<FunctionBean> newfunclist) {
		this.funcList = newfunclist;
		HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.CommonfunctionUpdate));
		JSONObject json = new JSONObject();
		JSONArray jArray = new JSONArray();
		if(newfunclist.size()>0){
			try {

				for (int i = 0; i < newfunclist.size(); i++) {
					FunctionBean f = newfunclist.get(i);
					JSONObject j = new JSONObject();
					// Type 1000 marks a form function. Any other type is sent as its number in
					// string form with type 0, e.g. type 5 becomes id "5", type 0.
					if(f.getType() != 1000){//系统功能
							j.put("id", f.getType()+"");
							j.put("type", 0);
					}else{// 表单功能
						// A form function with an empty functionid is still sent with type 1, but
						// it has no id.
						if(!TextUtils.isEmpty(f.functionid)){
							//同一张表单 都有未审批与未填写  后台给tab字段值与为审批模块功能id一样，做特殊处理
							if(f.functionid.equals("formyapproval")||f.functionid.equals("approved")
									||f.functionid.equals("myapply")||f.functionid.equals("csstome")){
								j.put("id","JQUnCustomform_"+f.functionid);
							}else{
								j.put("id", f.functionid);
							}
						}
						j.put("type", 1);

					}
					// order is 1-based and follows the list position, so the first item gets 1 and
					// the third gets 3.
					j.put("order", i + 1);
					jArray.put(j);
				}

				funcArrayStr = jArray.toString();
				json.put("functions", jArray);

			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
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
		// A cancelled task only tells the handler 4 and leaves the stored functions untouched.
		if (isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(4);

			}
			return;
		}
		if (Helper.check(result)) {
			CAMApp app = CAMApp.getInstance();
			// The list passed to exe becomes the in-memory used functions, and the matching array
			// text is stored under tenant, self id and version code.
			app.setUsedFunctions(funcList);
			PropertiesUtil.savePropertiesConfig(mContext,
					app.getTenant(), app.getSelfId(), app.getVersionCode()
							+ "", funcArrayStr);
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		} else {
			if (mHandler != null) {
				mHandler.sendMessage(createLogicErrorMsg(result));

			}

		}
	}
}
