/*
 * Fetches the list of flow form types from the FlowFunctions endpoint and hands them to the
 * caller's handler. query posts a request with no body on the thread pool. onPostExecute turns
 * each entry into a FlowFunctionBean, whose typeid and functionType can then serve as
 * FlowCenterListTask's form filter. Success gives what 0 with the ArrayList, failure gives what 1
 * with the server's explanation or message, and a cancelled task sends nothing.
 */
package com.cyvonia.cam.android.flowcenter.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.supervise.bean.FlowFunctionBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONObject;

public class FlowFunctionListTask extends BaseAsyncTask {
	private Handler mHandler;
	private Context mContext;
	public FlowFunctionListTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTaskMap) {
		super(context, handler, asyncTaskMap);
		mContext = context;
		mHandler = handler;
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if(isCancelled()) {
            return;
        }
		if (Helper.check(result)) {
			JSONArray jarray = result.optJSONArray("list");
			ArrayList<FlowFunctionBean> list=new ArrayList<FlowFunctionBean>();
			// A missing or empty list is still delivered as an empty ArrayList.
			if(jarray!=null&&jarray.length()>0){
				for(int i=0;i<jarray.length();i++){
					FlowFunctionBean bean = new FlowFunctionBean();
					JSONObject json = jarray.optJSONObject(i);
					// The server's name field is stored in bean.text.
					bean.text = json.optString("name");
					bean.typeid = json.optString("typeid");
                    bean.functionType = json.optInt("functiontype");
                    bean.flowType = json.optInt("flowtype");
					list.add(bean);
				}
			}
			if(mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = list;
				mHandler.sendMessage(msg);
			}
		}else{
			// explanation is preferred; message is used when explanation is absent or empty, and
			// if neither has text the result is an empty string.
			String msgString = result.optString("explanation", "");
			if(msgString.equals("")){
				msgString = result.optString("message", "");
			}
			if(mHandler != null) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = msgString;
				mHandler.sendMessage(msg);
            }
		}
	}

	public void query() {
		HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.FlowFunctions));
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson[]{new HttpJson(post)});
	}
}
