/*
 * Changes the user's password on the server and reports the outcome to the handler. It sends
 * message 0 with no payload on success, the base class's logic error message on failure, and empty
 * message 4 when cancelled.
 */
package com.cyvonia.cam.android.register.task;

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

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ModifyPwdTask extends BaseAsyncTask {

    public ModifyPwdTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncMap) {
        super(context, handler, asyncMap);
    }

    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // Every handler call in this method is skipped when mHandler is null.
        if (isCancelled()) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(4);
            }
            return;
        }
        // Success carries no obj; the handler only learns that the change went through.
        if (Helper.check(result)) {
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
        } else {
            if (mHandler != null) {
                mHandler.sendMessage(createLogicErrorMsg(result));
            }
        }
    }

    /**
     * 修改密码
     * 
     * @param oldpwd 旧密码
     * @param newpwd 新密码
     */

    public void modifyPwd(String oldpwd, String newpwd) {
        JSONObject jsonObject = new JSONObject();
        try {
            // srcpwd carries the old password and newpwd the new one. Each is added only when
            // StringUtil.isEmpty says it is not empty, so two empty arguments send just {}.
            if (!StringUtil.isEmpty(oldpwd))
                jsonObject.put("srcpwd", oldpwd);
            if (!StringUtil.isEmpty(newpwd))
                jsonObject.put("newpwd", newpwd);
            StringEntity s = new StringEntity(jsonObject.toString(), "utf-8");
            HttpPost httpPost = new HttpPost(CAMApp.getInstance()
                    .getRequestUrl().req(RequestURL.Path.ModifyPwd));

            httpPost.setEntity(s);
            // Uses execute with the task's default executor; any exception while building the
            // request is only printed, and no message reaches the handler.
            execute(new HttpJson(httpPost));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
