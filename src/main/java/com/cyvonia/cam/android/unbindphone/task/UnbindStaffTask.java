/*
 * Asks the server to unbind the given staff entries and reports the outcome to the caller's
 * Handler. doPost wraps the strings in a JSON body and runs the POST through execute;
 * onPostExecute then sends an empty message with what 0 when Helper.check accepts the reply, or
 * the message from createLogicErrorMsg otherwise.
 */
package com.cyvonia.cam.android.unbindphone.task;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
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
 * 解除关联员工
 */
public class UnbindStaffTask extends BaseAsyncTask {
    public UnbindStaffTask(Context context, Handler handler,
                           HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
        super(context, handler, taskMap);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (Helper.check(result)) {
            // Success carries no data, only the what code 0.
            mHandler.sendEmptyMessage(0);
        } else {
            mHandler.sendMessage(createLogicErrorMsg(result));
        }

    }

    public void doPost(ArrayList<String> unBindList) {
        // The body has the form {"unbindlist":["a","b"]}, one array element per list item in the
        // same order, encoded as UTF-8.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < unBindList.size(); i++) {
                jsonArray.put(i, unBindList.get(i));
            }
            jsonObject.put("unbindlist", jsonArray);
            StringEntity se = new StringEntity(jsonObject.toString(), "utf-8");
            HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
                    .req(RequestURL.Path.UnbindStaff));
            httpPost.setEntity(se);
            HttpJson httpJson = new HttpJson(httpPost);
            execute(httpJson);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }
}
