/*
 * Sends an add-signer request for one to-do item and reports the outcome to a Handler. submit
 * builds a JSON body with the item id, an optional explanation and an optional approver array,
 * then posts it on a shared thread pool. onPostExecute sends what 4 when cancelled, what 0 with
 * the server's explanation on success, or what 2 with the error reason.
 */
package com.cyvonia.cam.android.needdealt.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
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

public class AddSignTask extends BaseAsyncTask {
    
    /**
     * Saved by submit and read back in onPostExecute, so both result messages carry the id of the
     * item this task handled.
     */
    private String id; // 待办条目id

    public AddSignTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncMap) {
        super(context, handler, asyncMap);
    }
    
    public void submit(String id, String suggestcontent, ArrayList<String> readUser) {
        this.id = id;
        HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.AddSign));
        JSONObject jo = new JSONObject();
        try {
            jo.put("id", id);
            // "explain" is left out for null or empty text, and "approvers" for a null or empty
            // list.
            if (!TextUtils.isEmpty(suggestcontent)) {
                jo.put("explain", suggestcontent);
            }
            if (readUser != null && readUser.size() > 0) {
                JSONArray ja = new JSONArray();
                for (int i = 0; i < readUser.size(); i++) {
                    ja.put(readUser.get(i));
                }
                jo.put("approvers", ja);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CAMLog.d("AddSign", jo.toString());
        StringEntity se = null;
        try {
            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run.
            se = new StringEntity(jo.toString(), "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        post.setEntity(se);
        HttpJson json = new HttpJson(post);
        // Runs the post off the main thread; onPostExecute later gets the parsed reply on the main
        // thread.
        executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), new HttpJson[] { json });
    }
    
    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        // A cancelled task sends only what 4, with no id attached.
        if (isCancelled()) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(4);
            }
            return;
        }
        if (Helper.check(json)) {
            if (mHandler != null) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                msg.setData(bundle);
                // optString yields an empty string when the reply has no "explanation".
                msg.obj = json.optString("explanation");
                msg.what = 0;
                // Both outcomes set arg1 to 6002 and put the id in the bundle, so the receiver can
                // read them the same way.
                msg.arg1 = 6002;
                mHandler.sendMessage(msg);
            }
        } else {
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 2;
                // The failure message uses what 2 and carries the reason text from
                // Helper.getErrReason.
                msg.obj = Helper.getErrReason(json);
                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                msg.setData(bundle);
                msg.arg1 = 6002;
                mHandler.sendMessage(msg);
            }
        }
    }
}
