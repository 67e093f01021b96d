/*
 * Fetches a project list from the CheckProjectList path and hands it to the inherited mHandler.
 * exe posts an empty JSON object as the body on the thread pool. onPostExecute wraps each entry of
 * the reply's projects array in a ProjectWork holding only a Project with id and name, then sends
 * the list as obj of what 0. Cancellation sends what 4, and a rejected reply sends
 * createLogicErrorMsg's message; nothing is sent when the Handler is null.
 */
package com.cyvonia.cam.android.project.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.project.bean.ProjectWork;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCheckProjectListTask extends BaseAsyncTask {
    
    public GetCheckProjectListTask(Context context, Handler handler,HashMap<UUID,AsyncTask<HttpJson,Integer,JSONObject>> map) {
        super(context, handler, map);
    }
    
    public void exe() {
        HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.CheckProjectList));
        // The body is always {} because nothing is put into it.
        JSONObject object = new JSONObject();
        
        StringEntity entity = null;
        try {
            entity = new StringEntity(object.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        post.setEntity(entity);
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(post));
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
        if (Helper.check(result)) {
            List<ProjectWork> list = new ArrayList<ProjectWork>();
            
            try {
                // getJSONArray throws when projects is missing or not an array. The catch then
                // leaves the list empty, or holding the entries parsed before the failure, and
                // what 0 is still sent.
                JSONArray arr = result.getJSONArray("projects");
                if (arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jo=arr.getJSONObject(i);
                        ProjectWork work=new ProjectWork();
                        Project pro = new Project();
                        // optString gives an empty string for a missing id or name, so such
                        // entries are still added.
                        pro.setId(jo.optString("id"));
                        pro.setName(jo.optString("name"));
                        work.setProject(pro);
                        list.add(work);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            if (mHandler != null) {
                Message msg = new Message();
                msg.obj = list;
                // The Bundle is attached empty; unlike GetProWorkListTask, no hasmore flag is
                // passed.
                Bundle bundle = new Bundle();
                msg.setData(bundle);
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
        } else if (mHandler != null) {
            mHandler.sendMessage(createLogicErrorMsg(result));
        }
    }
    
}
