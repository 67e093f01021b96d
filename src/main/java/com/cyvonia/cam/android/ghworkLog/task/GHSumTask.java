/*
 * Requests a paged ranking of sums from the GHRanking path and delivers it to a Handler. The
 * caller sets time, type, sumType, an optional department id and the paging values, then calls
 * query(). onPostExecute turns each entry into a GHSum with an id and a value. It then posts what
 * 0 with a map holding "sum" and "hasmore", or what 1 with an error string.
 */
package com.cyvonia.cam.android.ghworkLog.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.ghworkLog.bean.GHSum;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class GHSumTask extends BaseAsyncTask {

    private Handler mHandler;
    
    private int time ;
    private int type ;
    /**
     * Sent under the key "sumtype", separate from type.
     */
    private int sumType ;
    /**
     * Added to the request only when non-empty, so a null or "" id sends no department filter.
     */
    private String deptid ;
    /**
     * limit and offset are always sent; together with "hasmore" they let the caller page through
     * results.
     */
    private int limit ;
    private int offset ;
    
    public GHSumTask(Context mContext, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
        super(mContext, handler, tasks);
        mHandler = handler;
    }
    
    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // No message is sent for a cancelled task.
        if (isCancelled()) {
            return;
        }
        
        if(Helper.check(result)){
            HashMap<String, Object> map = new HashMap<String, Object>() ;
            // A new list is made for each response, so the handler gets one that this task no
            // longer touches.
            ArrayList<GHSum> mList = new ArrayList<GHSum>();
            
            JSONArray mArray = result.optJSONArray("sum");
            // Reads as false when missing, which the caller sees as no further page.
            boolean hasMore = result.optBoolean("hasmore") ;
            if (mArray != null && mArray.length() > 0) {
                for (int i = 0; i < mArray.length(); i++) {
                    JSONObject object = mArray.optJSONObject(i);
                    GHSum info = new GHSum();
                    // Ranking entries carry an id and a value from "number"; their type is not
                    // read here, and a missing number gives NaN.
                    info.setId(object.optString("id"));
                    info.setValue(object.optDouble("number"));
                    mList.add(info);
                }
            }
            
            // Both keys are set even when the array was empty, which gives an empty list.
            map.put("sum", mList) ;
            map.put("hasmore", hasMore) ;
            
            if (mHandler != null) {
                Message message = new Message();
                message.obj = map;
                message.what = 0;
                mHandler.sendMessage(message);
            }
            
        }else{
            // The error text is "explanation", or "message" when that is empty, possibly "".
            String error = result.optString("explanation", "");
            if (error.equals("")) {
                error = result.optString("message", "");
            }
            if (mHandler != null) {
                Message message = new Message();
                message.obj = error;
                message.what = 1;
                mHandler.sendMessage(message);
            }
        }
        
    }
    
    public void query(){
        try {
            HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                    .req(RequestURL.Path.GHRanking));
            JSONObject object = new JSONObject();
            // For time 1, type 2, sumType 3, no deptid, limit 10 and offset 0, the body has time
            // 1, type 2, sumtype 3, limit 10 and offset 0.
            object.put("time", time) ;
            object.put("type", type) ;
            object.put("sumtype", sumType) ;
            if(!StringUtil.isEmpty(deptid)){
                object.put("deptid", deptid) ;
            }
            object.put("limit", limit) ;
            object.put("offset", offset) ;
            post.setEntity(new StringEntity(object.toString(), "utf-8"));
            execute(new HttpJson[] { new HttpJson(post) });
        } catch (Exception e) {
        }
    }
    
    public void setType(int type) {
        this.type = type;
    }
    public void setSumType(int sumType) {
        this.sumType = sumType;
    }
    public void setDeptid(String deptid) {
        this.deptid = deptid;
    }
    public void setLimit(int limit) {
        this.limit = limit;
    }
    public void setOffset(int offset) {
        this.offset = offset;
    }
    public void setTime(int time) {
        this.time = time;
    }
    
}
