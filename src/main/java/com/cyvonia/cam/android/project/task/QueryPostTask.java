/*
 * Parses a post list reply into Postbean objects and sends them to the Handler; only name and
 * worktime are read for each post. After the base class runs, and unless the task was cancelled, a
 * reply passing Helper.check yields what 0 with the list. Any other reply yields what 101 with an
 * error text. Parsing problems never reach the Handler as errors; they end the loop, and the posts
 * parsed so far are still sent as a success.
 */
package com.cyvonia.cam.android.project.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.project.bean.Postbean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 功能 查询职位列表
 * 
 */
public class QueryPostTask extends BaseAsyncTask {

    public Context mContext;
    public Handler mHandler;
    
    public QueryPostTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskList) {
        super(context, handler, taskList);
        mContext = context;
        mHandler = handler;
    }

    /**
     * 解析职位列表
     * 
     * @param json
     */
    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);

        if (isCancelled()) {

            return;
        }

        if (Helper.check(json)) {

            List<Postbean> list = new ArrayList<Postbean>();
            // A missing postlist or an entry that is not an object ends parsing in the catch
            // below, and the list built so far, possibly empty, is still sent with what 0.
            try {
                JSONArray jsonArray = json.optJSONArray("postlist");
                for (int i = 0; i < jsonArray.length(); i++) {
                    Postbean post = new Postbean();
                    JSONObject jObj = jsonArray.getJSONObject(i);
                    // Only worktime and name are read; id, times, hours and staffs stay at
                    // Postbean's defaults.
                    post.setWorkTime(jObj.optString("worktime"));
                    post.setName(jObj.optString("name"));
                    list.add(post);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = list;
                mHandler.sendMessage(msg);
            }
        } else {
            String error = json.optString("explanation", "");
            if (error.equals("")) {
                error = json.optString("message", "");
            }
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 101;
                msg.obj = error;
                mHandler.sendMessage(msg);
            }
        }
    }

}
