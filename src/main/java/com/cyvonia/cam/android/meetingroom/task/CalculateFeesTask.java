/*
 * Asks the server for the fee of a meeting room between two times and passes the figure to the
 * caller's Handler. calFees builds the JSON body and starts the request on the thread pool.
 * onPostExecute sends the fee as the message object with what 0. It sends what 4 when the task was
 * cancelled, or the createLogicErrorMsg message when Helper.check rejects the reply.
 */
package com.cyvonia.cam.android.meetingroom.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class CalculateFeesTask extends BaseAsyncTask{

	public CalculateFeesTask(Context c, Handler h,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> listOfRunningTask) {
		super(c, h, listOfRunningTask);
	}
	
	
	@Override
	protected void onPostExecute(JSONObject json) {
		super.onPostExecute(json);
		if (isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(4);
			}
			return;
		}
		
		if (Helper.check(json)) {// 逻辑没错
			// optDouble returns NaN when meetingfees is missing or not numeric, and that NaN is
			// what the handler receives.
			double meetingfees = json.optDouble("meetingfees");
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				// The double is autoboxed, so the receiver reads msg.obj as a Double.
				msg.obj = meetingfees;
				mHandler.sendMessage(msg);
			}
		} else {
			if (mHandler != null) {
				mHandler.sendMessage(createLogicErrorMsg(json));
			}
		}
		
	}
	
	public void calFees(String id,long starttime,long endtime){
		HttpPost httppost = new HttpPost(
				CAMApp.getInstance().getRequestUrl()
						.req(RequestURL.Path.MeetingRoomCalculatefees));
		JSONObject json = new JSONObject();
		StringEntity stringEntity = null;
				try {
					// starttime and endtime are sent as the long values passed in, with no
					// conversion or ordering check here.
					json.put("id", id);
					json.put("starttime", starttime);
					json.put("endtime", endtime);
					stringEntity = new StringEntity(json.toString(),"utf-8");
		        } catch (UnsupportedEncodingException e) {
		            e.printStackTrace();
		        } catch (JSONException e) {
					e.printStackTrace();
				}
		httppost.setEntity(stringEntity);
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson[] { new HttpJson(
				httppost) });
	}
}
