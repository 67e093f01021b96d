/*
 * Fetches the strings listed under "exceedlist" from the BindList endpoint and hands them to the
 * caller's Handler. doPost sends a POST with no body through execute, and BaseAsyncTask delivers
 * the JSON reply to onPostExecute. A reply that passes Helper.check becomes a message with what 0
 * carrying the list; any other reply becomes the error message built by createLogicErrorMsg.
 */
package com.cyvonia.cam.android.unbindphone.task;

import android.content.Context;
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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取当前关联的员工的List
 */
public class GetBindStaffsTask extends BaseAsyncTask {
    public GetBindStaffsTask(Context context, Handler handler,
                             HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
        super(context, handler, taskMap);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (Helper.check(result)) {
            JSONArray array = result.optJSONArray("exceedlist");
            ArrayList<String> bindStaffs = new ArrayList<String>();
            // A missing or empty array still produces a what 0 message, carrying an empty list.
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    bindStaffs.add(array.optString(i));
                }
            }
            Message msg = Message.obtain();
            msg.obj = bindStaffs;
            msg.what = 0;
            // The list is passed as the message object, in the same order as the JSON array.
            mHandler.sendMessage(msg);
        } else {
            mHandler.sendMessage(createLogicErrorMsg(result));
        }
    }

    public void doPost() {
        HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.BindList));
        HttpJson httpJson = new HttpJson(httpPost);
        execute(httpJson);
    }
}
