/*
 * Loads the chat entries tied to one id. exe posts {"id": id} as UTF-8 JSON to the AttendanceChats
 * path on an unbounded thread pool. onPostExecute turns each element of the reply's "list" into an
 * AttendanceChatBean and sends the ArrayList with what 0. A cancelled task sends what 4, and a
 * reply that fails Helper.check goes out as the message from createLogicErrorMsg.
 */
package com.cyvonia.cam.android.phone.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.bean.AttendanceChatBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取上下班聊列表
 * 
 *
 */
public class AttendanceChatTask extends BaseAsyncTask {
    
    public AttendanceChatTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> runningTaskMap) {
        super(context, handler, runningTaskMap);
    }
    
    public void exe(String id) {
        HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.AttendanceChats));
        JSONObject json = new JSONObject();
        
        try {
            json.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs the request body before it is sent.
        CAMLog.d("AttendanceChats", json.toString());
        StringEntity strEntity = null;
        try {
            strEntity = new StringEntity(json.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        request.setEntity(strEntity);
        // The body is attached before execution, so the worker thread only has to send the
        // prepared request.
        executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor()
                , new HttpJson(request));
    }
    
    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        // A cancelled task still tells the handler, with what 4 and no data.
        if (isCancelled()) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(4);
            }
            return;
        }
        AttendanceChatBean bean;
        JSONObject jsonObject;
        if (Helper.check(json)) {
            JSONArray jsonArray = json.optJSONArray("list");
            // The list is built before the check on "list", so a reply with no entries still sends
            // what 0 with an empty ArrayList.
            ArrayList<AttendanceChatBean> beanList = new ArrayList<AttendanceChatBean>();
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.optJSONObject(i);
                    bean = new AttendanceChatBean();
                    // optString turns a missing key into an empty string; every field, time
                    // included, is kept as text, and entries stay in the server's order.
                    bean.id = jsonObject.optString("id");
                    bean.staffid = jsonObject.optString("staffid");
                    bean.time = jsonObject.optString("time");
                    bean.content = jsonObject.optString("content");
                    bean.name = jsonObject.optString("name");
                    beanList.add(bean);
                }
            }
            if (mHandler != null) {
                Message msg = new Message();
                msg.obj = beanList;
                // obj holds the ArrayList of beans and what 0 marks success, the same code the
                // other tasks here use.
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
        } else {
            if (mHandler != null) {
                // 服务器返回逻辑错误信息
                mHandler.sendMessage(createLogicErrorMsg(json));
            }
        }
        
    }
    
}
