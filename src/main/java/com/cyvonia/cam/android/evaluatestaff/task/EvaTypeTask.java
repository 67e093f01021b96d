package com.cyvonia.cam.android.evaluatestaff.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.evaluatestaff.bean.Eva;
import com.cyvonia.cam.android.evaluatestaff.common.EvaCon;
import com.cyvonia.cam.android.evaluatestaff.common.EvaJson;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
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

/**
 * 查询评价类型，Handler收到：0 评价类型列表，2 服务器说明
 */
public class EvaTypeTask extends BaseAsyncTask {

    public EvaTypeTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> executeTaskList) {
        super(context, handler, executeTaskList);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (this.isCancelled()) {
            return;
        }
        CAMLog.i(EvaCon.TAG, "EvaTypeTask result=" + result);
        Message msg = new Message();
        if (result != null && Helper.isSuccess(result)) {
            ArrayList<Eva> datas = new ArrayList<Eva>();
            JSONArray array = result.optJSONArray(EvaJson.EVALUATION);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    if (object != null) {
                        String id = object.optString(EvaJson.ID);
                        String name = object.optString(EvaJson.NAME);
                        if (!StringUtil.isEmpty(id) && !StringUtil.isEmpty(name)) {
                            Eva item = new Eva();
                            item.setId(id);
                            item.setName(name);
                            datas.add(item);
                        }
                    }
                }
            }
            if (mHandler != null) {
                msg.what = 0;
                msg.obj = datas;
                mHandler.sendMessage(msg);
            }
        } else {
            if (mHandler != null) {
                msg.what = 2;
                msg.obj = result != null ? result.opt(EvaJson.EXPLANATION) : null;
                mHandler.sendMessage(msg);
            }
        }
    }

    public void exe() {
        StringEntity s = null;
        try {
            s = new StringEntity(new JSONObject().toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.EvaType));
        request.setEntity(s);
        execute(new HttpJson(request));
    }
}
