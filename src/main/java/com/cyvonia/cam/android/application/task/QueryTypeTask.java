/*
 * Turns a server JSON response into messages for a Handler. If the task was cancelled, it sends
 * what=3 through the inherited mHandler. If Helper.check accepts the response, it sends what=0
 * carrying one map per "paytypes" entry under the key "title". Any other response sends what=1
 * carrying its explanation text.
 */
package com.cyvonia.cam.android.application.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/** 获取款项类型异步任务 */
public class QueryTypeTask extends BaseAsyncTask {
    private Context mContext;
    /**
     * Receives the what=0 and what=1 result messages; the cancel notice goes to the inherited
     * mHandler instead.
     */
    private Handler handler;
    private ArrayList<HashMap<String, Object>> extraList;

    public QueryTypeTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> cancelMap) {
        super(context, handler, cancelMap);
        this.mContext = context;
        this.handler = handler;
    }

    /**
     * Runs after the base class has handled completion, so cancellation is checked first and
     * returns before the response is read.
     */
    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) { // 处理取消情况
            if (mHandler != null) {
                mHandler.sendEmptyMessage(3);
            }
            return;
        }
        boolean flag = Helper.check(result);

        if (flag) {
            // A missing or non-array "paytypes" throws here; the catch only logs it, so no message
            // at all is sent for that response.
            try {
                JSONArray arry = result.getJSONArray("paytypes");
               
                List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < arry.length(); i++) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("title", arry.get(i));
                    data.add(map);
                }

                Message msg = new Message();
                msg.what = 0;
                msg.obj = data;
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        else {
            // Falls back to "message" when "explanation" is absent or empty; if both are missing,
            // the what=1 message carries an empty string.
            String explanation = result.optString("explanation", "");
            if (explanation.equals("")) {
                explanation = result.optString("message", "");
            }

            Message msg = new Message();
            msg.what = 1;
            msg.obj = explanation;
            handler.sendMessage(msg);

        }

    }

}
