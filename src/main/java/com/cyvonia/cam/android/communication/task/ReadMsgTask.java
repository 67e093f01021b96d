/*
 * Sends chat read-state operations to the ChatOperation endpoint and reports only failures back.
 * Both post overloads wrap an action code and a target in a message object with kind 6 and type 1,
 * log the JSON and execute it as an HttpJson request. The second overload also adds a createtime.
 * When the response arrives, onPostExecute stays silent on success, sends 9702 if cancelled, and
 * sends 101 with the server's explanation or message text on a logic error.
 */
package com.cyvonia.cam.android.communication.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 消息已读操作
 */
public class ReadMsgTask extends BaseAsyncTask {
    public static final String TAG = "respone ReadMsgTask";

    public ReadMsgTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
        super(context, handler, map);
    }

    /**
     * 发送消息已读操作
     */
    public void post(int kind, String to) {
        // The request shape is {"message":{"kind":6,"type":1,"body":{"action":kind,"to":to}}}. The
        // kind parameter becomes the body's action, not the message kind.
        HttpPost http = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.ChatOperation));
        try {
            JSONObject jObj = new JSONObject();
            JSONObject message = new JSONObject();
            JSONObject body = new JSONObject();
            body.put("action", kind);
            body.put("to", to);

            message.put("kind", 6);
            message.put("type", 1);
            message.put("body", body);
            jObj.put("message", message);

            CAMLog.v(TAG, jObj.toString());
            // The body is sent as UTF-8 text. Any exception while building it is only printed, and
            // then no request is executed.
            http.setEntity(new StringEntity(jObj.toString(), "utf-8"));
            execute(new HttpJson(http));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送消息已读操作，附带消息时间
     */
    public void post(int kind, String to, long lasttime) {
        HttpPost http = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.ChatOperation));
        try {
            JSONObject jObj = new JSONObject();
            JSONObject message = new JSONObject();
            JSONObject body = new JSONObject();
            body.put("action", kind);
            body.put("to", to);
            // createtime carries the caller's lasttime unchanged; the rest of the body matches the
            // two-argument overload.
            body.put("createtime", lasttime);

            message.put("kind", 6);
            message.put("type", 1);
            message.put("body", body);
            jObj.put("message", message);

            CAMLog.v(TAG, jObj.toString());
            http.setEntity(new StringEntity(jObj.toString(), "utf-8"));
            execute(new HttpJson(http));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(9702);
            }
            return;
        }

        // Success produces no message, so a handler only hears about errors or cancellation.
        if (!Helper.check(result)) {// 返回错误
            String explanation = result.optString("explanation", "");
            if (explanation.equals("")) {
                explanation = result.optString("message", "");
            }
            Message msg = new Message();
            msg.what = 101;
            msg.obj = explanation;
            if (mHandler != null) {
                mHandler.sendMessage(msg);
            }
        }
    }
}
