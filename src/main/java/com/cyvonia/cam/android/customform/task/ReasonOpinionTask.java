/*
 * Posts a rejection-reason change to the OpinionReason endpoint and reports the outcome to a
 * Handler. exe builds a JSON body and posts it on the thread pool. onPostExecute then sends what 0
 * with any id the server returns, or what 101 on cancellation or a rejected reply.
 */
package com.cyvonia.cam.android.customform.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/** 
* 拒绝列表的修改 
*/

public class ReasonOpinionTask extends BaseAsyncTask {
	private Handler mHandler;
	public ReasonOpinionTask(Context paramContext, Handler paramHandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> paramHashMap) {
        super(paramContext, paramHandler, paramHashMap);
        this.mHandler = paramHandler;
	}

	
	/**
	 * type is always sent; id and text are left out when empty, so a call with an empty id sends
	 * only type and text.
	 */
	public void exe(String id,int type,String text) {
        try {
            JSONObject json = new JSONObject();
            if(!StringUtil.isEmpty(id)) {
            		json.put("id", id);
            }
            json.put("type", type);
            if(!StringUtil.isEmpty(text)) {
            		json.put("text", text);
            }
            StringEntity se = new StringEntity(
            		json.toString(), "utf-8");
            
            HttpPost localHttpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
                    .req(RequestURL.Path.OpinionReason));
            localHttpPost.setEntity(se);
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson[] { new HttpJson(
                    localHttpPost) });
        } catch (Exception e) {
            // Any exception while building the entity or starting the task is printed and
            // swallowed, and no message reaches the handler.
            e.printStackTrace();
        }
    }
	
	 @Override
	    protected void onPostExecute(JSONObject result) {
	        super.onPostExecute(result);
	        if (isCancelled()) {
	            if (mHandler != null) {
	                // Cancellation sends an empty what 101 with no obj, the same what that server
	                // errors use.
	                mHandler.sendEmptyMessage(101);
	            } 
	            return;
	        }
	        
	        
	       if (Helper.check(result)) {
	            String newid = result.optString("id");
	            
	            if(mHandler != null) {
	                Message msg = new Message();
	                // obj stays null when the reply has no non-empty id, so a what 0 handler must
	                // accept a null obj.
	                if(!StringUtil.isEmpty(newid)) {
	                    msg.obj = newid;
	                }
	                msg.what = 0;
	                mHandler.sendMessage(msg);
	            }
	            
	        } else {
	             // 逻辑错误 false
	             String msg = result.optString("explanation","");
	             // explanation is preferred, with message as the fallback, and the result may be
	             // empty.
	             if(msg.equals("")) {
	                 msg = result.optString("message", "");
	             }
	             if (mHandler != null) {
	                 Message m = new Message();
	                 m.what = 101;
	                 m.obj = msg;
	                 mHandler.sendMessage(m);
	             } 
	        }
	    }
}
