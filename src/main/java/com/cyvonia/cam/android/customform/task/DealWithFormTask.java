/*
 * Sends a custom-form action to the server for one form or a batch of forms, and reports the
 * result to a Handler. Each query overload builds a JSON body with the ids, action and type, plus
 * the optional data arrays. It posts that body to the CustomFormAction path through HttpJson.
 * onPostExecute turns the reply into a handler message: what 0 for success, or what 101 for
 * failure or cancel.
 */
package com.cyvonia.cam.android.customform.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class DealWithFormTask extends BaseAsyncTask{

    public DealWithFormTask(Context c, Handler h, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskList){
        super(c, h, taskList);
    }

    /**
     * 表单处理
     * @param id 表单id
     * @param typeId  表单类型id
     * @param actionId  操作id
     * @param DatasJsonArray  表单里搜集的控件数据
     * @param SubmitdatasJsonArray  提交数据
     */
    public void query(String id,String typeId, String actionId,JSONArray DatasJsonArray, JSONArray SubmitdatasJsonArray) {

        // Builds a body such as {"ids":["42"],"actionid":"7","typeid":"3"}. The single id is
        // wrapped in a one-element array, so the server gets the same shape as from the batch
        // overload.
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray ids = new JSONArray();
            ids.put(id);
            jsonObject.put("ids", ids);
            jsonObject.put("actionid",actionId);
            jsonObject.put("typeid",typeId);

            // datas and submitdatas are left out entirely when null or empty, rather than sent as
            // empty arrays.
            if(DatasJsonArray!=null && DatasJsonArray.length()>0){
                jsonObject.put("datas", DatasJsonArray);
            }

            if(SubmitdatasJsonArray!=null && SubmitdatasJsonArray.length()>0){
                jsonObject.put("submitdatas", SubmitdatasJsonArray);
            }

            StringEntity entity = new StringEntity(jsonObject.toString(), "utf-8");
            HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                    .req(RequestURL.Path.CustomFormAction));
            post.setEntity(entity);

            // Runs on the thread-pool executor, so several calls can be in flight at once. The
            // reply arrives in onPostExecute.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(post));
        } catch (Exception e) {
            // A JSON or encoding failure is only printed. No request is sent, and the handler gets
            // no message.
            e.printStackTrace();
        }
    }



    /**
     * 表单批量处理
     * @param ids 表单ids
     * @param typeId  表单类型id
     * @param actionId  操作id
     * @param DatasJsonArray  表单里搜集的控件数据
     * @param SubmitdatasJsonArray  提交数据
     */
    public void query(JSONArray ids,String typeId, String actionId,JSONArray DatasJsonArray, JSONArray SubmitdatasJsonArray) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ids", ids);
            jsonObject.put("actionid",actionId);
            jsonObject.put("typeid",typeId);

            if(DatasJsonArray!=null && DatasJsonArray.length()>0){
                jsonObject.put("datas", DatasJsonArray);
            }

            if(SubmitdatasJsonArray!=null && SubmitdatasJsonArray.length()>0){
                jsonObject.put("submitdatas", SubmitdatasJsonArray);
            }

            StringEntity entity = new StringEntity(jsonObject.toString(), "utf-8");
            HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                    .req(RequestURL.Path.CustomFormAction));
            post.setEntity(entity);

            // Starts through execute() instead of the thread-pool executor that the single-id
            // overload uses.
            execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    @Override
    protected void onPostExecute(JSONObject jsonObject){
        super.onPostExecute(jsonObject);
        // A cancelled task sends an empty 101 message with no obj. The handler sees it as a
        // failure that has no reason.
        if (isCancelled()) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(101);
            }
            return;
        }
        if (Helper.check(jsonObject)) {
            // On success the handler gets what 0, with the reply's type as an Integer obj. The
            // type is 0 when the key is absent.
            int type = jsonObject.optInt("type");
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = type;
                mHandler.sendMessage(msg);
            }
        } else {
            // The reason comes from the first non-empty key of explanation, message, msg and
            // retmsg. If none has text, an empty string is sent.
            String explanation = jsonObject.optString(
                    "explanation", "");
            if (explanation.equals("")) {
                explanation = jsonObject
                        .optString("message", "");
            }
            if (explanation.equals("")) {
                explanation = jsonObject
                        .optString("msg", "");
            }
            if (explanation.equals("")) {
                explanation = jsonObject
                        .optString("retmsg", "");
            }
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 101;
                msg.obj = explanation;
                mHandler.sendMessage(msg);
            }
        }
    }
}
