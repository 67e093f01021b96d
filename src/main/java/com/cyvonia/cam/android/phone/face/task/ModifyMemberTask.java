/*
 * Sends a member-modification request to the server and reports success or failure to a Handler.
 * exe builds an HTTP POST to the ModifyMember path with a JSON body holding the type given at
 * construction, the project ids and the staff id. It hands that request to a fresh
 * ModifyMemberTask with the same context, handler and type but no task map. That task's
 * onPostExecute posts what 0 on success, the message 4 when cancelled, and the base class's logic
 * error message otherwise.
 */
package com.cyvonia.cam.android.phone.face.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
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

public class ModifyMemberTask extends BaseAsyncTask {

    private int type;

    public ModifyMemberTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks,
            int type) {
        super(context, handler, tasks);
        this.type = type;
    }

    @Override
    protected void onPostExecute(JSONObject jo) {
        super.onPostExecute(jo);

        if (isCancelled()) {
            if (mHandler != null)
                mHandler.sendEmptyMessage(4);
            return;
        }
        if (Helper.check(jo)) {

            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
        } else {
            if (mHandler != null)
                mHandler.sendMessage(createLogicErrorMsg(jo));
        }
    }

    public void exe(ArrayList<String> addProIds, String staId) {
        HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.ModifyMember));
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            // The "projectid" key is sent only for a non-empty list, and ids for which
            // StringUtil.isEmpty holds are dropped. For example, three ids of which the middle one
            // is empty are sent as a two-element array, and a list holding only empty ids still
            // sends an empty array.
            if (addProIds != null && addProIds.size() > 0) {
                JSONArray jSONArray = new JSONArray();
                for (int i = 0; i < addProIds.size(); i++) {
                    String proId = addProIds.get(i);
                    if (!StringUtil.isEmpty(proId)) {
                        jSONArray.put(proId);
                    }
                }
                json.put("projectid", jSONArray);
            }
            json.put("staffid", staId);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        StringEntity entity;
        try {
            // If UTF-8 encoding is unavailable, the entity is null and the request is still
            // executed without a body.
            entity = new StringEntity(json.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            entity = null;
            e.printStackTrace();
        }
        request.setEntity(entity);

        ModifyMemberTask typeTask = new ModifyMemberTask(mContext, mHandler,
                null, type);
        typeTask.execute(new HttpJson(request));
    }

}
