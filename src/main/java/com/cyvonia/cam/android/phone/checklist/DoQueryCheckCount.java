/*
 * Asynchronous task that handles the response to a check-count query. Callers must call setKeys
 * and setListener before the result arrives, because onPostExecute uses both without null checks.
 * On success it reads the "checktimes_list" object, which is keyed by staff id, builds one
 * DataCheckCount per key in keyArray order and passes the list to onReceiveRight. A failed check
 * or a missing object goes to onReceiveWrong with a reason string.
 */
package com.cyvonia.cam.android.phone.checklist;

import android.content.Context;

import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询打卡次数
 *
 *
 */
public class DoQueryCheckCount extends BaseAsyncTask {

    CheckCountListener listener;
    /**
     * Staff ids to look up in the response, in the order the result list is built.
     */
    JSONArray keyArray;
    
    public DoQueryCheckCount(Context activity,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskList) {
        super(activity, null, taskList);
    }
    
    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }
        if (Helper.check(result)) {
            // A successful response without this object is treated as a data error instead of
            // producing an empty list.
            JSONObject object = result.optJSONObject("checktimes_list");
            ListData<DataCheckCount> list = new ListData<DataCheckCount>();
            
            if (null == object) {
                listener.onReceiveWrong("系统数据错误");
                return;
            }
            
            
            for (int i = 0; i < keyArray.length(); i++) {
                String intro = null;
                JSONObject checkCount = null;
                try {
                    // A key that is missing from the object, or whose value is not an object,
                    // throws JSONException; it is logged with its index and skipped. Missing count
                    // fields default to 0, so {"u1":{"CHECK_IN":2}} yields 2 check-ins and 0
                    // check-outs for u1.
                    intro = (String)keyArray.get(i);
                    checkCount = object.getJSONObject(intro);
                    list.add(new DataCheckCount(intro, 
                    checkCount.optInt("CHECK_IN", 0),
                    checkCount.optInt("CHECK_OUT", 0)));
                } catch (JSONException e) {
                    CAMLog.e("doquerycheckcount", "" + i);
                }
            }
            // The list may be shorter than keyArray when entries were skipped.
            listener.onReceiveRight(list);
        } else {
            //请求失败，处理错误原因
            listener.onReceiveWrong(Helper.getErrReason(result));
        }
    }
    
    public void setListener(CheckCountListener listener){
        this.listener = listener;
    }
    
    public void setKeys(JSONArray array){
        keyArray = array;
    }
    
    /**
     * Callback through which the task hands its result to the caller, either the parsed counts or
     * an error reason.
     */
    interface CheckCountListener {
        
        /**
         * 接收正确
         * @param list
         */
        void onReceiveRight(ListData<DataCheckCount> list);
        
        /**
         * 接收错误
         */
        void onReceiveWrong(String reason);
    }
}
