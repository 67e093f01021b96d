/*
 * Base Activity that holds in-flight HTTP tasks in a map keyed by UUID, exposed through getTaskMap
 * for registration. onDestroy cancels each task with interruption allowed, then clears the map
 * before calling super.onDestroy.
 */
package com.cyvonia.cam.android.phone.activity;

import android.app.Activity;

import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Activity基类
 * 销毁时取消所有未完成的任务
 */
public class BaseActivity extends Activity {
    /**活动任务列表*/
    protected HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map = new HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>>();
    
    @Override
    protected void onDestroy() {
        Iterator<AsyncTask<HttpJson, Integer, JSONObject>> iterator = map.values().iterator();
        while (iterator.hasNext()) {
            AsyncTask<HttpJson, Integer, JSONObject> task = iterator.next();
            task.cancel(true);
        }

        map.clear();
        super.onDestroy();
    }

    public HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> getTaskMap() {
        return map;
    }
}
