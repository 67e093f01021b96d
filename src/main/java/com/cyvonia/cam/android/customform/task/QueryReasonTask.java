/*
 * Requests the list of rejection reasons from the QueryReason endpoint and reports them to a
 * Handler. exe starts a POST on the thread pool, and onPostExecute parses datalist into ReasonBean
 * id/text pairs and sends them as what 0. Cancellation and a rejected reply both arrive as what
 * 101.
 */
package com.cyvonia.cam.android.customform.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.customform.bean.ReasonBean;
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
import org.json.JSONArray;
import org.json.JSONObject;

/** 
* 获取拒绝原因列表
*/

public class QueryReasonTask extends BaseAsyncTask {
    /**
     * Holds the handler given to the constructor; this is the field onPostExecute reads.
     */
    private Handler mHandler;
    public QueryReasonTask(Context context, Handler handler,
    		HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
        super(context, handler, taskMap);
        this.mHandler = handler;
    }
    
    public void exe() {
        try {
            HttpPost localHttpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
                    .req(RequestURL.Path.QueryReason));
            // No entity is set, so the POST carries no request body.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson[] { new HttpJson(
                localHttpPost) });
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
    	// Unlike GetUncustomFormListTask, this task reports cancellation, as an empty message with
    	// what 101 and no obj, so callers must allow a null obj on 101.
    	if (isCancelled()) {
    		if (mHandler != null) {
    			mHandler.sendEmptyMessage(101);
    		}
    		return;
    	}
        
        if (Helper.check(result)) {
        		ArrayList<ReasonBean> beanlist = new ArrayList<ReasonBean>();
            JSONArray arr_datalist = result.optJSONArray("datalist");
            // A missing or empty datalist still sends what 0 with an empty list.
            if(arr_datalist != null && arr_datalist.length() > 0) {
            		for(int i = 0; i < arr_datalist.length();i++) {
            			JSONObject obj = arr_datalist.optJSONObject(i);
            			ReasonBean bean = new ReasonBean();
            			bean.id = obj.optString("id");
            			bean.text = obj.optString("text");
            			beanlist.add(bean);
            		}
            }
            
            if(mHandler != null) {
                Message msg = new Message();
                msg.obj = beanlist;
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
    	} else {
                 // 逻辑错误 false
                 String msg = result.optString("explanation", "");
                 // Explanation first, then message, else an empty string.
                 if(msg.equals("")) {
                     msg = result.optString("message", "");
                 }
                 if (mHandler != null) {
                     Message m = new Message();
                     // Failure reuses code 101 with the error text in obj, the same what that
                     // cancellation uses.
                     m.what = 101;
                     m.obj = msg;
                     mHandler.sendMessage(m);
                 } 
        }
    }
}
