/*
 * Loads the message tabs and passes them to a Handler. Both query overloads post to the Sysmsgtab
 * path on THREAD_POOL_EXECUTOR. The plain overload sends no body, while the other adds a JSON body
 * whose key depends on type. onPostExecute maps each entry of "tabs" to a MsgType holding type and
 * name, and sends the list as what=0. A failed check sends the error text as what=1, and
 * cancellation sends nothing.
 */
package com.cyvonia.cam.android.communication.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.MsgType;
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

public class MsgTypeTask extends BaseAsyncTask {

    public MsgTypeTask(Context mContext, Handler mHandler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
        super(mContext, mHandler, tasks);
    }
    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }
        if (Helper.check(result)) {
            JSONArray array = result.optJSONArray("tabs");
            ArrayList<MsgType> mlist = new ArrayList<MsgType>();
            // A missing or empty "tabs" array still produces what=0 with an empty list.
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    MsgType msgType = new MsgType();
                    // optInt gives 0 when "type" is absent.
                    int type = obj.optInt("type");
                    msgType.setType(type);
                    String name = obj.optString("name");
                    msgType.setName(name);
                    mlist.add(msgType);
                }
            }
            if (null != mHandler) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = mlist;
                mHandler.sendMessage(msg);
            }

        } else {
            // The error text prefers "explanation" and falls back to "message".
            String message = result.optString("explanation", "");
            if (message.equals("")) {
                message = result.optString("message", "");
            }
            if (null != mHandler) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = message;
                mHandler.sendMessage(msg);
            }
        }

    }
    
    public void query(){
        HttpPost post = new HttpPost(CAMApp.getInstance()
                .getRequestUrl()
                .req(RequestURL.Path.Sysmsgtab));
        executeOnExecutor(THREAD_POOL_EXECUTOR, new HttpJson(post));
    }

    /**
     * When type is 0 the item goes under "superviseid"; any other value puts it under
     * "urgetodoid". Example: query(3, "x") sends {"urgetodoid":"x","type":3}.
     */
    public void query(int type, String item){
        HttpPost post = new HttpPost(CAMApp.getInstance()
                .getRequestUrl()
                .req(RequestURL.Path.Sysmsgtab));
        try {
            JSONObject json = new JSONObject();
            if(type == 0 ){
                json.put("superviseid", item);
            } else {
                json.put("urgetodoid", item);
            }
            json.put("type", type);
            // The body is the JSON text encoded as UTF-8.
            post.setEntity(new StringEntity(json
                    .toString(), "utf-8"));
            // If building the body or starting the task throws, the exception is caught and no
            // request goes out, so the handler receives nothing.
            executeOnExecutor(THREAD_POOL_EXECUTOR, new HttpJson(post));
        }
        catch (Exception e) {
        }
    }
}
