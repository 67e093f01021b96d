/*
 * Posts one chat entry for an attendance log id: exe sends {"id": logId, "content": content} as
 * UTF-8 JSON to the AttendanceChatAdd path on an unbounded thread pool. onPostExecute answers
 * through the handler with what 0 and no data on success, what 4 when cancelled, and the
 * createLogicErrorMsg message when Helper.check rejects the reply.
 */
package com.cyvonia.cam.android.phone.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送上下班聊内容
 * 
 *
 */
public class AttendanceChatAddTask extends BaseAsyncTask {
    
    public AttendanceChatAddTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> runningTaskMap) {
        super(context, handler, runningTaskMap);
    }
    
    /**
     * logId and content go into the request body as given, with no checks on empty or null values.
     */
    public void exe(String logId, String content) {
        HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.AttendanceChatAdd));
        JSONObject json = new JSONObject();
        
        try {
            json.put("id", logId);
            json.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CAMLog.d("AttendanceChatAdd", json.toString());
        StringEntity strEntity = null;
        try {
            strEntity = new StringEntity(json.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        request.setEntity(strEntity);
        executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor()
                , new HttpJson(request));
    }
    
    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        // Cancellation still produces a message, what 4, before returning.
        if (isCancelled()) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(4);
            }
            return;
        }
        if (Helper.check(json)) {
            if (mHandler != null) {
                Message msg = new Message();
                // Success carries no payload; the caller learns only that the server accepted the
                // entry, and must refetch the list to show it.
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
