/*
 * Marks one system message as read by posting its id with hasread true to the Sysmsg endpoint,
 * then tells the handler whether the server accepted it. exe starts the request and onPostExecute
 * reports the outcome: what 0 on success, or what 2 with the explanation text on failure.
 */
package com.cyvonia.cam.android.communication.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemMsgReadTask extends BaseAsyncTask{

    private boolean isNewestMsg = false;

    public SystemMsgReadTask(Context context,Handler handler,HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map){
    	super(context, handler, map);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }
        // mHandler is inherited from BaseAsyncTask, since this class stores no handler of its own;
        // a success message carries no obj.
        if(Helper.isSuccess(result)){
        	if (mHandler!=null) {
        		Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
        }
        else{
            // There is no fallback to a message key here, so a missing explanation yields an empty
            // string.
            String errorMsg = result.optString("explanation","");
            
            if (mHandler!=null) {
            	Message msg = new Message();
				msg.what = 2;
				msg.obj = errorMsg;
				mHandler.sendMessage(msg);
			}
        }
    }
    
    public void exe(String id){
        JSONObject object = new JSONObject();
        try
        {
            object.put("id", id);
            object.put("hasread", true);
        }
        catch (JSONException e1)
        {
            // If building the JSON or the entity fails, the error is only printed and the post is
            // still sent.
            e1.printStackTrace();
        }
        StringEntity entity = null;
        try
        {
            entity = new StringEntity(object.toString(),"UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        HttpPost post = new HttpPost(CAMApp.getInstance()
                .getRequestUrl().req(RequestURL.Path.Sysmsg));
        post.setEntity(entity);
        this.executeOnExecutor(THREAD_POOL_EXECUTOR, new HttpJson(post));
    }

}
