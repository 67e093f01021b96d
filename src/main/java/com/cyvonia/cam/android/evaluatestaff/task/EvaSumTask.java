/*
 * Fetches totals per evaluation type and turns them into Eva items holding an id, a name and a
 * sum. exe sends sumtype, and sends timetype only for SUM_TYPE_MANAGER. onPostExecute reads the
 * sum array, where each entry holds a count plus a nested evaluation object with an id and a name.
 * It keeps entries whose id and name are non-empty, then posts what=0 with the list, leaving arg1
 * unset. Otherwise it posts what=2 with the explanation.
 */
package com.cyvonia.cam.android.evaluatestaff.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.evaluatestaff.bean.Eva;
import com.cyvonia.cam.android.evaluatestaff.common.EvaCon;
import com.cyvonia.cam.android.evaluatestaff.common.EvaJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaSumTask extends BaseAsyncTask {
    
    public EvaSumTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> executeTaskList) {
        super(context, handler, executeTaskList);
    }
    
    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (this.isCancelled()) {
            // A cancelled task posts no message.
            return;
        }
        CAMLog.i(EvaCon.TAG, "EvaSumTask result="+ result);
        Message msg = new Message();
        if (result != null&&Helper.isSuccess(result)) {
            ArrayList<Eva> datas = new ArrayList<Eva>();
            // The same sum key names both the outer array and the count inside each of its
            // entries.
            JSONArray array = result.optJSONArray(EvaJson.SUM);
            if(array!=null&&array.length()>0){
                for(int i =0;i<array.length();i++){
                    JSONObject object = array.optJSONObject(i);
                    if(object!=null){
                        // A missing count reads as 0, and the entry is still kept.
                        int sum = object.optInt(EvaJson.SUM);
                        JSONObject eva = object.optJSONObject(EvaJson.EVALUATION);
                        // Entries without a nested evaluation object are skipped.
                        if(eva != null){
	                        String id = eva.optString(EvaJson.ID);
	                        String name = eva.optString(EvaJson.NAME);
	                        // The id and name must both be non-empty, so the list can be shorter
	                        // than the array.
	                        if (!StringUtil.isEmpty(id)&&!StringUtil.isEmpty(name)) {
	                            Eva item = new Eva();
	                            item.setId(id);
	                            item.setName(name);;
	                            item.setSum(sum);
	                            CAMLog.i(EvaCon.TAG, "evaname="+name+"sum="+sum);
	                            datas.add(item);
	                            
	                        }
                        }
                    }
                }
            }
            
            if (mHandler != null) {
                msg.what = 0;
                msg.obj = datas;
                // No paging flag is sent, because this reply is handled as a single complete list.
                mHandler.sendMessage(msg);
            }

        } else {
            if (mHandler != null) {
                msg.what = 2;
                // obj is the explanation on failure, or null when no reply arrived.
                msg.obj = result != null ? result.opt(EvaJson.EXPLANATION) : null;
                mHandler.sendMessage(msg);
            }
        }
    }
    
    public void exe(int sumType,int timeType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(EvaJson.SUM_TYPE, sumType);
            // Example: exe(SUM_TYPE_STAFF, TIME_TYPE_MONTH) sends only sumtype 1 and ignores the
            // time type. exe(SUM_TYPE_MANAGER, TIME_TYPE_YEAR) sends sumtype 0 and timetype 2.
            if(sumType == EvaJson.SUM_TYPE_MANAGER){
            	jsonObject.put(EvaJson.TIME_TYPE, timeType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity s = null;
        try {
            // If encoding throws, s stays null and is still set as the request entity.
            s = new StringEntity(jsonObject.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The endpoint is the EvaSum path from the app's request URL builder.
        HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.EvaSum));
        request.setEntity(s);
        
        HttpJson tjson = new HttpJson(request);
        execute(tjson);
        
    }
}
