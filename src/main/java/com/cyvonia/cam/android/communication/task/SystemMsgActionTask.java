/*
 * Performs an action on a system message and returns the follow-up choices. msgAction posts the
 * message id and action code to the Sysmsgaction endpoint through the thread-pool executor. On
 * success the reply becomes an ActionReturnBean holding the action text, the tolist flag and one
 * ActionBean per object in actions, sent with code 0. A logic error is sent as the message built
 * by createLogicErrorMsg, and cancellation as code 4.
 */
package com.cyvonia.cam.android.communication.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.ActionBean;
import com.cyvonia.cam.android.communication.bean.ActionReturnBean;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class SystemMsgActionTask extends BaseAsyncTask {
    public SystemMsgActionTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTaskMap) {
        super(context, handler, asyncTaskMap);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(4);
            }
            return;
        }

        // Success here is decided by Helper.isSuccess, not Helper.check as in the other tasks.
        if (Helper.isSuccess(result)) {
            ActionReturnBean actionReturnBean = new ActionReturnBean();
            actionReturnBean.actionmsg = result.optString("actionmsg");
            actionReturnBean.tolist = result.optBoolean("tolist");
            JSONArray array = result.optJSONArray("actions");
            ArrayList<ActionBean> actionBeans = new ArrayList<ActionBean>();
            // A missing or empty actions array yields an empty list, never null.
            if (array != null) {
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject obj = array.optJSONObject(i);
                    // Non-object entries are skipped, so the list can be shorter than the array.
                    if (obj != null) {
                        ActionBean actionBean = new ActionBean();
                        actionBean.code = obj.optString("code");
                        actionBean.title = obj.optString("title");
                        actionBean.color = obj.optInt("color");
                        // enable defaults to true when absent, while color defaults to 0 and code
                        // and title to empty strings.
                        actionBean.enable = obj.optBoolean("enable", true);
                        actionBeans.add(actionBean);
                    }
                }
            }
            actionReturnBean.actionBeans = actionBeans;
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = actionReturnBean;
                mHandler.sendMessage(msg);
            }
        } else {
            if (mHandler != null) {
                mHandler.sendMessage(createLogicErrorMsg(result));
            }
        }
    }

    public void msgAction(String messageID, String actionCode) {
        HttpPost http = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.Sysmsgaction));
        JSONObject json = new JSONObject();
        try {
            json.put("id", messageID);
            json.put("actioncode", actionCode);
            http.setEntity(new StringEntity(json.toString(), "utf-8"));
            // The request goes to THREAD_POOL_EXECUTOR instead of plain execute. Any exception
            // while building or starting it is swallowed, and the handler then gets no message.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(http));
        } catch (Exception e) {
        }
    }
}
