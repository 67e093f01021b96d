/*
 * Marks a set of chat messages as read on the server by posting their ids as a JSON body {"ids":
 * [...]} to the ChatRead path, then reports the outcome to the handler given to the constructor.
 * exe builds and starts the request, and onPostExecute turns the JSON reply into a Message whose
 * obj is the same id list on both the success and the error path.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChatReadTask extends BaseAsyncTask {

    /**
     * Kept from exe so that onPostExecute can hand the same list back to the handler.
     */
    private ArrayList<String> ids;

    public ChatReadTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> executingUrls) {
        super(context, handler, executingUrls);

    }

    public void exe(ArrayList<String> ids) {
        this.ids = ids;
        JSONObject param = new JSONObject();
        StringEntity se = null;

        try {

            JSONArray idsArr = new JSONArray();
            for (int i = 0; i < ids.size(); i++) {
                idsArr.put(ids.get(i));
            }
            param.put("ids", idsArr);

            CAMLog.d("ChatRead", param.toString());
            // If building the JSON or the entity throws, se stays null and the post below is still
            // sent with that null entity.
            se = new StringEntity(param.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.ChatRead));
        post.setEntity(se);
        // The HttpJson-wrapped post runs on the pool from ThreadUtilUnlimited, and the JSONObject
        // it produces arrives in onPostExecute.
        executeOnExecutor(
                ThreadUtilUnlimited.getThreadPoolExecutor(),
                new HttpJson[]{new HttpJson(post)});
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // A cancelled task sends nothing to the handler.
        if (isCancelled()) {
            return;
        }
        // Helper.check decides success; on success the handler gets what 0 with the id list.
        if (Helper.check(result)) {
            Message msg = new Message();
            msg.what = 0;
            msg.obj = ids;
            mHandler.sendMessage(msg);
        } else {
            Message msg = createLogicErrorMsg(result);
            // The error message comes from the base class, and its obj is then replaced with the
            // ids so the caller knows which ids the failure concerns.
            msg.obj = ids;
            mHandler.sendMessage(msg);

        }
    }
}
