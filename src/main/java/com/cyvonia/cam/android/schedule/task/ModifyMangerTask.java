/*
 * Sends the ids of a list of Staff as the new manager set. query builds the JSON body {"managers":
 * [ids]} and posts it to the ModifyManger path through the base task's execute.
 */
package com.cyvonia.cam.android.schedule.task;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.communication.bean.Staff;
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

public class ModifyMangerTask extends BaseAsyncTask {

    private Handler handler;

    private CAMApp app;

    public ModifyMangerTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
        super(context, handler, taskMap);
        this.handler = handler;
        app = CAMApp.getInstance();
    }

    @Override
    protected void onPostExecute(JSONObject s) {
        super.onPostExecute(s);
        // A cancelled task returns before the reply is read.
        if (this.isCancelled()) {
            return;
        }
        if (Helper.check(s)) {

        } else {
            String error = s.optString("explanation", "");
            if (error.equals("")) {
                error = s.optString("message", "");
            }
        }
    }

    /**
     * Ids are put in list order and duplicates are sent as given, so an empty list sends an empty
     * array. A null list throws inside the try and is only printed, so no request goes out.
     */
    public void query(ArrayList<Staff> list) {
        HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.ModifyManger));

        JSONObject obj = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                array.put(list.get(i).getId());
            }
            obj.put("managers", array);
            // The body is encoded as UTF-8 text.
            StringEntity s = new StringEntity(obj.toString(), "utf-8");
            post.setEntity(s);
            execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
