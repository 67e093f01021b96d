/*
 * Submits the user's home card arrangement to the server and reports the outcome to a handler.
 * changeCardList turns the cards into JSON, posts them to the HomeChange path and starts the task.
 * onPostExecute runs after BaseAsyncTask's own request-map and retcode handling. It then maps the
 * response to JSON_CANCEL, JSON_SUCCES or a logic error message.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.bean.FunctionCardBean;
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

public class AdjustHomeCardListTask extends BaseAsyncTask{
	public AdjustHomeCardListTask(Context mContext, Handler mHandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
		super(mContext, mHandler, map);
		this.mContext=mContext;
		this.mHandler=mHandler;
	}

	protected void onPostExecute(JSONObject object) {
		super.onPostExecute(object);
		if (isCancelled()) {
			mHandler.sendEmptyMessage(JSON_CANCEL);
		}
		if (Helper.check(object)) {
			mHandler.sendEmptyMessage(JSON_SUCCES);
		}else {
			createLogicErrorMsg(object);
		}
	}
	
	/*调整首页功能，提交数据*/
	public void changeCardList(ArrayList<FunctionCardBean> functionlist){
		// Builds {"functionlist":[{"isusing":..,"serial":..,"isstick":..}, ...]} with one entry
		// per card, in list order. For example, two cards give an array of two objects. An empty
		// list still sends an empty array. A null list throws inside the try, so nothing is posted
		// and the handler gets no message.
		JSONObject jo=new JSONObject();
		try {
			JSONArray ja=new JSONArray();
			int size=functionlist.size();
			for (int i = 0; i < size; i++) {
				JSONObject listJo=new JSONObject();
				listJo.put("isusing", functionlist.get(i).isUsing());
				listJo.put("serial", functionlist.get(i).getFunctionNumber());
				listJo.put("isstick", functionlist.get(i).isStick());
				ja.put(i, listJo);
			}
			jo.put("functionlist",ja);
			// Any failure while encoding the body or building the request is only printed, and the
			// task never starts.
			StringEntity se = new StringEntity(jo.toString(), "utf-8");
			HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.HomeChange));
			request.setEntity(se);
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new HttpJson[] { new HttpJson(request) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
