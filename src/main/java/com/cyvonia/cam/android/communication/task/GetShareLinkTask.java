package com.cyvonia.cam.android.communication.task;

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
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取云盘文件的分享链接(ShareLink)
 * what 0: obj为链接; 其他: 获取失败, obj为原因
 */
public class GetShareLinkTask extends BaseAsyncTask {

    public GetShareLinkTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
        super(context, handler, map);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled() || mHandler == null) {
            return;
        }
        if (Helper.check(result)) {
            Message msg = new Message();
            msg.what = 0;
            msg.obj = result.optString("url");
            mHandler.sendMessage(msg);
        } else {
            mHandler.sendMessage(createLogicErrorMsg(result));
        }
    }

    public void exe(ArrayList<String> ids) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ids", new JSONArray(ids));
            HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                    .req(RequestURL.Path.ShareLink));
            post.setEntity(new StringEntity(jsonObject.toString(), "utf-8"));
            execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
