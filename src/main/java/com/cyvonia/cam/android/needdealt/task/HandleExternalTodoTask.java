package com.cyvonia.cam.android.needdealt.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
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

public class HandleExternalTodoTask extends BaseAsyncTask {

    /**
     * To-do id from the latest call, echoed back under the "id" bundle key so the handler knows
     * which item the reply belongs to.
     */
    private String id;
    /**
     * Action code of the latest request, returned as msg.arg1 so one handler can tell the
     * operations apart.
     */
    private int action;

    public HandleExternalTodoTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> uuidTasks) {
        // All three arguments go unchanged to BaseAsyncTask.
        super(context, handler, uuidTasks);
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        // Checked after the base class has run, so a cancelled task sends only code 4, without id
        // or action.
        if (isCancelled()) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(4);
            }
            return;
        }
        // Helper.check decides success; anything it rejects, including an error payload, takes the
        // code 2 branch.
        if (Helper.check(json)) {
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                msg.setData(bundle);
                // optString yields an empty string when the reply has no explanation key, so
                // msg.obj is never null here.
                msg.obj = json.optString("explanation");
                msg.arg1 = action;
                mHandler.sendMessage(msg);
            }
        } else {
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = Helper.getErrReason(json);
                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                msg.arg1 = action;
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Runs on the shared unlimited pool for either isBtch value; the flag only appears in the
     * debug log line.
     */
    public void exe(String todoId, int type, String message,
            boolean isBtch) {
        id = todoId;
        action = type;
        HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.TodoHandler));
        JSONObject json = new JSONObject();
        try {
            json.put("id", todoId);
            json.put("action", type);
            // An empty or null message omits the response key instead of sending an empty value.
            if (!StringUtil.isEmpty(message)) {
                json.put("response", message);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        CAMLog.d("TodoHandler", json.toString() + "\n是否批量操作：" + isBtch);
        StringEntity entity = null;
        try {
            // Encoding the body as UTF-8 keeps non-ASCII response text intact.
            entity = new StringEntity(json.toString(),
                    "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        request.setEntity(entity);

        if (isBtch) {
            executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(),new HttpJson(request));
        } else {
            executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(),new HttpJson(request));
        }
    }
    
    /**
     * Same request as the first exe, but can also list users whose read state goes into readuser.
     */
    public void exe(String todoId, int type, String message,
            ArrayList<String> users) {
        id = todoId;
        action = type;
        HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.TodoHandler));
        JSONObject json = new JSONObject();
        try {
            json.put("id", todoId);
            json.put("action", type);
            if (!StringUtil.isEmpty(message)) {
                json.put("response", message);
            }
            // readuser is added only for a non-empty list; for example, users ["a","b"] adds
            // "readuser":["a","b"], while null or an empty list leaves the key out.
            if (users != null && users.size() > 0) {
                JSONArray jarray = new JSONArray();
                for (int i = 0; i < users.size(); i++) {
                    jarray.put(users.get(i));
                }
                json.put("readuser", jarray);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        CAMLog.d("TodoHandler", json.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(json.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        request.setEntity(entity);
        executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(),new HttpJson(request));
    }

    /**
     * 我的传阅-标记传阅已读
     */
    public void cc(String todoId, ArrayList<String> users) {
        // The action is fixed to 6003 and stored in the field as well, so the handler receives
        // 6003 in arg1.
        id = todoId;
        action = 6003;
        HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.TodoHandler));
        JSONObject json = new JSONObject();
        try {
            json.put("id", todoId);
            json.put("action", 6003);
            // Unlike exe, readuser is always written, as an empty array when users is empty.
            JSONArray jarray = new JSONArray();
            for (int i = 0; i < users.size(); i++) {
                jarray.put(users.get(i));
            }
            json.put("readuser", jarray);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        CAMLog.d("TodoHandler", json.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(json.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        request.setEntity(entity);
        executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(),new HttpJson(request));
    }
    
}
