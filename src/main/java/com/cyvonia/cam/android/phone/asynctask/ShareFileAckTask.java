/*
 * Sends a share permission change to the FileOperate endpoint and reports the result through the
 * handler inherited from BaseAsyncTask. exe() builds a JSON body from acltype, groups, ids and
 * type and executes the request. onPostExecute logs the reply and sends what=0 when
 * Helper.isSuccess accepts it, or what=2 with the "explanation" text otherwise. It does nothing if
 * the task was cancelled.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareFileAckTask extends BaseAsyncTask {

    public ShareFileAckTask(
            Context mContext,
            Handler mHandler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> currentTasks) {
        super(mContext, mHandler, currentTasks);

    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        if (isCancelled()) { // 请求进行过程中被取消，会走到这
            return;
        }
        CAMLog.i("patchCheck", "ShareFileAckTask result=" + jsonObject.toString());
        Message msg = new Message();
        if (Helper.isSuccess(jsonObject)) {
            msg.what = 0;
            if (mHandler != null) {
                mHandler.sendMessage(msg);
            }
        } else {
            msg.what = 2;
            // optString without a default gives "" when "explanation" is missing.
            msg.obj = jsonObject.optString("explanation");
            if (mHandler != null) {
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * The posted body is {"acltype":n,"groups":[...],"ids":[...],"type":n}, taken from the last
     * four arguments. With org.json on Android, a null JSONArray drops its key.
     */
    public void exe(JSONArray ids2, int acltype, JSONArray groups,JSONArray ids,int type) {

        JSONObject submit = new JSONObject();

        try {
            submit.put("acltype",acltype);
            submit.put("groups",groups);
            submit.put("ids",ids);
            submit.put("type",type);
            CAMLog.e("patchCheck", "共享设置权限" + "submit = " + submit.toString());
        } catch (JSONException e) {
            // Only printed. The request is still executed with the keys added so far.
            e.printStackTrace();
        }

        // If entity creation fails, se stays null and the request is executed with that entity.
        StringEntity se = null;
        try {
            se = new StringEntity(submit.toString(), "UTF-8");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        CAMLog.d("patchCheck", submit.toString());

        HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.FileOperate));
        request.setEntity(se);

        this.execute(new HttpJson[]{new HttpJson(request)});
    }
}
