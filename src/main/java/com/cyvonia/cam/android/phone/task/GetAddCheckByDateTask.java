/*
 * Queries the server with a date and returns three boolean flags from its reply. exe posts the
 * time under "date" to a path built with reqByHomeUrl. It runs on the executor from
 * ThreadUtilUnlimited instead of AsyncTask.THREAD_POOL_EXECUTOR. onPostExecute copies the
 * patchcheck, correct and cyvonia flags into the message's data Bundle and sends what 0. It sends
 * 4 on cancel, or the base class's error message on failure.
 */
package com.cyvonia.cam.android.phone.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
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

public class GetAddCheckByDateTask extends 
BaseAsyncTask {
	
	public GetAddCheckByDateTask(Context context, Handler handler, 
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTaskList) {
		super(context, handler, asyncTaskList);
	}
	
	/**
	 * time is sent unchanged as a JSON number under date; call this once per instance.
	 */
	public void exe(long time) {
		HttpPost post = new HttpPost(CAMApp
				.getInstance().getRequestUrl()
				.reqByHomeUrl(RequestURL.Path.GetAddCheckJudge));
		JSONObject json = new JSONObject();
		
		try {
			json.put("date",time);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		StringEntity entity = null;
		try {
			// If the entity cannot be built it stays null and the request is still posted.
			entity = new StringEntity(json.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		post.setEntity(entity);
		this.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), new HttpJson(post));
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
        if (Helper.check(result)) {//code为0
        	if (mHandler != null) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				// optBoolean gives false for any missing flag, so the receiver always finds all
				// three keys in the Bundle, read with getData rather than obj.
				bundle.putBoolean("patchcheck", result.optBoolean("patchcheck"));
				bundle.putBoolean("correct", result.optBoolean("correct"));
				bundle.putBoolean("cyvonia", result.optBoolean("cyvonia"));
				msg.setData(bundle);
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
