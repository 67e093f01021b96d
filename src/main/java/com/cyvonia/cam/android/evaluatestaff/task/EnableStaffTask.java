/*
 * Fetches a list of staff id strings with an HTTP POST that carries an empty JSON body, and passes
 * the list to the caller's Handler. exe builds the request and hands it to BaseAsyncTask.execute.
 * When the reply comes back, onPostExecute posts what=0 with an ArrayList<String> on success.
 * Otherwise it posts what=2 with the reply's explanation value, or null when there was no reply.
 */
package com.cyvonia.cam.android.evaluatestaff.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.evaluatestaff.common.EvaCon;
import com.cyvonia.cam.android.evaluatestaff.common.EvaJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class EnableStaffTask extends BaseAsyncTask {
    
    public EnableStaffTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> executeTaskList) {
        super(context, handler, executeTaskList);
    }
    
    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // A cancelled task posts nothing, so the handler is never told about it.
        if (this.isCancelled()) {
            return;
        }
        CAMLog.e(EvaCon.TAG, "StaffTask result="+ result);
        if (result != null&&Helper.isSuccess(result)) {
            ArrayList<String> datas = new ArrayList<String>();
            // Here the staffid key holds an array of ids. A missing or empty array still produces
            // a what=0 message with an empty list.
            JSONArray array = result.optJSONArray(EvaJson.STAFF_ID);
            if(array!=null&&array.length()>0){
                for(int i =0;i<array.length();i++){
                    // Each element is cast to String, so the array is expected to contain only
                    // JSON strings.
                    String id = (String) array.opt(i);
                    // Empty ids are dropped, so the list can be shorter than the array.
                    if (!StringUtil.isEmpty(id)){
                        datas.add(id);
                    }
                }
            }
            
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = datas;
                mHandler.sendMessage(msg);
            }

        } else {
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 2;
                // obj is null when no reply arrived, so handlers of what=2 must accept a null
                // payload.
                msg.obj = result != null ? result.opt(EvaJson.EXPLANATION) : null;
                mHandler.sendMessage(msg);
            }
        }
    }
    
    public void exe() {
        JSONObject jsonObject = new JSONObject();
        StringEntity s = null;
        try {
            // If encoding fails, s stays null and the request is sent with that null entity.
            s = new StringEntity(jsonObject.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The endpoint URL comes from the app-wide request URL builder for the EvaStaff path.
        HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.EvaStaff));
        request.setEntity(s);
        
        HttpJson tjson = new HttpJson(request);
        execute(tjson);
        
        
    }
}
