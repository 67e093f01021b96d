package com.cyvonia.cam.android.phone.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/**
 * 获取运用中心“关于”信息的任务
 */
public class GetAboutInfoTask extends 
	BaseAsyncTask{
	public GetAboutInfoTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTaskList) {
		super(context, handler, asyncTaskList);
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
        if(Helper.check(result)){//code为0
            String copyright = result.optString("copyright");//版权信息
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = copyright;
                mHandler.sendMessage(msg);
            }
        }else{
            if (mHandler != null) {
                mHandler.sendMessage(this.createLogicErrorMsg(result));
            }
        }
    }
    
	/**
	 * Starts the request, so call it once per instance; the result arrives only through the
	 * Handler.
	 */
	public void getInfo() {
		HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.AboutInfo));
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(post));
	}
}
