/*
 * Asks the UrgeStaff endpoint which staff belong to a given item. exe posts id, typeid and
 * functiontype on the thread pool. onPostExecute sends the handler what 0 with the "staffs"
 * entries as a list of strings, or what 101 on cancellation or failure.
 */
package com.cyvonia.cam.android.supervise.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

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
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryUrgeStaffTask extends BaseAsyncTask{
    private String typeId;
    private int functionType;
    
    public QueryUrgeStaffTask(Context context, Handler handler,
    		HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
        super(context, handler, map);
    }
    
    /**
     * A null id or typeid leaves that key out of the body, because JSONObject.put with a null
     * value removes the key. Exceptions are only printed, so the handler gets no reply.
     */
    public void exe(int functionType, String typeid,String id) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("typeid", typeid);
            json.put("functiontype", functionType);
            StringEntity entity = new StringEntity(json.toString(),
                    "utf-8");
            HttpPost httpPost = new HttpPost(CAMApp.getInstance()
                    .getRequestUrl().req(RequestURL.Path.UrgeStaff));
            httpPost.setEntity(entity);
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(httpPost));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onPostExecute(JSONObject object) {
        super.onPostExecute(object);
        
        // Cancellation sends an empty what 101 with a null obj. A server failure also uses 101 but
        // carries a string.
        if (isCancelled()) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(101);
            }
            return;
        }
        
        if (Helper.check(object)) {
        	JSONArray array = object.optJSONArray("staffs");
        	ArrayList<String> resultList = new ArrayList<String>();
             // optString turns each entry into text, so numeric ids arrive as strings. A missing
             // array yields an empty list, which is still sent as success.
             if (array!=null && array.length() > 0) {
                 for (int i = 0; i < array.length(); i++) {
                     resultList.add(array.optString(i));
                 }
             }
             if (mHandler != null) {
                 Message msg = new Message();
                 // The Bundle is empty, so unlike the record list this result carries no paging
                 // flag.
                 msg.setData(new Bundle());
                 msg.what = 0;
                 msg.obj = resultList;
                 mHandler.sendMessage(msg);
             }
        } else {
            // Uses the first non-empty value of "explanation", "message", "msg" or "retmsg", and
            // "" when none of them is set.
            String msgStr = object.optString("explanation", "");
            if (msgStr.equals("")) {
                msgStr = object.optString("message", "");
            }
            if (msgStr.equals("")) {
                msgStr = object.optString("msg", "");
            }
            if (msgStr.equals("")) {
                msgStr = object.optString("retmsg", "");
            }
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 101;
                msg.obj = msgStr;
                mHandler.sendMessage(msg);
            }
        }
    }
}
