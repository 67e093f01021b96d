/*
 * Asks the server to recall a single message by posting {"msgid": id} to the ChatRecall path and
 * reports the reply to the optional handler. exe records the id and starts the request on the
 * ThreadUtilUnlimited pool. On success the handler gets what 0 with the id, and on a logic error
 * it gets the base class's error message.
 */
package com.cyvonia.cam.android.communication.task;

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

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ChatRecallTask extends BaseAsyncTask {

    /**
     * Stored by exe so the success message can carry it back as obj.
     */
    private String msgid;
    //限制约束，两分钟，五分钟
    public static final int LIMIT_2MINUTE = 120000;
    /**
     * Both values are in milliseconds: 120000 / 1000 / 60 = 2 and 300000 / 1000 / 60 = 5.
     */
    public static final int LIMIT_5MINUTE = 300000;

    public ChatRecallTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> executingUrls) {
        super(context, handler, executingUrls);

    }

    public void exe(String msgid) {
        this.msgid = msgid;
        JSONObject param = new JSONObject();
        StringEntity se = null;

        try {
            param.put("msgid", msgid);
            CAMLog.d("ChatRecall", param.toString());
            // When the JSON or entity step throws, se stays null and the post is still built and
            // sent below.
            se = new StringEntity(param.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.ChatRecall));
        post.setEntity(se);
        // The JSONObject produced by the HttpJson request is delivered to onPostExecute.
        executeOnExecutor(
                ThreadUtilUnlimited.getThreadPoolExecutor(),
                new HttpJson[]{new HttpJson(post)});
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // After cancellation no message is sent, even when a handler is present.
        if (isCancelled()) {
            return;
        }
        if (Helper.check(result)) {
            // mHandler may be null, so both the success and error paths check it.
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = msgid;
                mHandler.sendMessage(msg);
            }
        } else if (mHandler != null) {
            // Unlike the success path, msgid is not attached here, so the message keeps whatever
            // obj createLogicErrorMsg set.
            mHandler.sendMessage(createLogicErrorMsg(result));
        }

    }

}
