/*
 * Loads evaluations into EvaMe items, each holding a critic name, content, time and evaluation
 * type name. exe builds one of two request forms. With an empty id it sends the evaluation type
 * id, limit and offset. With a non-empty id it sends only that id. onPostExecute reads the list
 * array and fills a missing type name from the evaName that exe saved. It drops entries still
 * lacking a type name, content or critic name, then posts what=0 with the items and the more flag
 * in arg1, or what=2 with the explanation.
 */
package com.cyvonia.cam.android.evaluatestaff.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.evaluatestaff.bean.EvaMe;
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

public class EvaMeListTask extends BaseAsyncTask {
    
    /**
     * This is the fallback type name that exe saves, used only for entries whose reply has no
     * evaluationname.
     */
    private String evaName;
    
    public EvaMeListTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> executeTaskList) {
        super(context, handler, executeTaskList);
    }
    
    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (this.isCancelled()) {
            return;
        }
        CAMLog.i(EvaCon.TAG, "EvaMeListTask result="+ result);
        Message msg = new Message();
        if (result != null&&Helper.isSuccess(result)) {
            ArrayList<EvaMe> datas = new ArrayList<EvaMe>();
            JSONArray array = result.optJSONArray(EvaJson.LIST);
            // A missing hasmore reads as false, which gives NO_MORE (1) in arg1.
            boolean hasMore = result.optBoolean(EvaJson.HAS_MORE);
            int iHasMore = hasMore ? EvaJson.MORE : EvaJson.NO_MORE;
            if(array!=null&&array.length()>0){
                for(int i =0;i<array.length();i++){
                    JSONObject object = array.optJSONObject(i);
                    if(object!=null){
                        // The critic name comes from criticname, not from staffname as in
                        // EvaListTask.
                        String staffName = object.optString(EvaJson.CRITIC_NAME);
                        String content = object.optString(EvaJson.CONTENT);
                        long time = object.optLong(EvaJson.TIME);
                        // This local variable hides the field of the same name, which is why the
                        // next step uses this.evaName to reach the caller's value.
                        String evaName = object.optString(EvaJson.EVALUATION_NAME);
                        // Example: an entry with no evaluationname, after exe was given a type
                        // name, takes that name. If exe got an empty or null name too, the entry
                        // is dropped by the check below.
                        if(StringUtil.isEmpty(evaName)){
                        	evaName = this.evaName;
                        }
                        // Time is not checked, so an entry with a missing time is kept with a time
                        // of 0.
                        if (!StringUtil.isEmpty(evaName)&&!StringUtil.isEmpty(content)&&!StringUtil.isEmpty(staffName)) {
                            EvaMe item = new EvaMe();
                            item.setCritic(staffName);;
                            item.setContent(content);
                            item.setTime(time);
                            item.setEvaName(evaName);
                            datas.add(item);
                        }
                    }
                }
            }
            
            if (mHandler != null) {
                msg.what = 0;
                msg.obj = datas;
                // arg1 is MORE (0) or NO_MORE (1), following the reply's hasmore.
                msg.arg1 = iHasMore;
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
    
    public void exe(String id,String evaId,int limit,int offset,String evaName) {
    	this.evaName = evaName;
        JSONObject jsonObject = new JSONObject();
        try {
            // An empty id selects the paged query. The id form sends no limit or offset, so the
            // paging arguments are ignored in that case.
            if (StringUtil.isEmpty(id)) {
                jsonObject.put(EvaJson.EVALUATION_ID, evaId);
                jsonObject.put(EvaJson.LIMIT, limit);
                jsonObject.put(EvaJson.OFFSET, offset);
            }
            else {
                // With an id, the evaluation type id is not sent either. The evaName saved above
                // still serves as the fallback.
                jsonObject.put(EvaJson.ID, id);
            }
            CAMLog.i(EvaCon.TAG, "EvaMeListTask submit="+ jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity s = null;
        try {
            // If encoding throws, s stays null and is still set on the request.
            s = new StringEntity(jsonObject.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The endpoint is the EvaMylist path from the app's request URL builder.
        HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.EvaMylist));
        request.setEntity(s);
        
        HttpJson tjson = new HttpJson(request);
        execute(tjson);
        
    }
}
