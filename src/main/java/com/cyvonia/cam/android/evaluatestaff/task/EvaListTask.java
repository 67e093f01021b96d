/*
 * Loads one page of evaluations for a staff id, evaluation type and time type, and turns them into
 * EvaStaff items. exe saves the caller's type name in evaName and POSTs staffid, evaluationid,
 * timetype, limit and offset. onPostExecute reads the list array and keeps entries that have a
 * non-empty id, content and staff name. It stamps each kept entry with the saved evaName, then
 * posts what=0 with the items and the more flag in arg1, or what=2 with the explanation. evaName
 * is the only state shared by the two methods, so exe must run before the reply is handled.
 */
package com.cyvonia.cam.android.evaluatestaff.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.evaluatestaff.bean.EvaStaff;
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

public class EvaListTask extends BaseAsyncTask {
    
    /**
     * Set in exe and read in onPostExecute. The reply entries carry no type name, so every item on
     * a page gets the caller's name.
     */
    private String evaName;
    
    public EvaListTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> executeTaskList) {
        super(context, handler, executeTaskList);
    }
    
    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (this.isCancelled()) {
            return;
        }
        CAMLog.i(EvaCon.TAG, "EvaListTask result="+ result);
        // The Message is created before the branch. It is simply dropped when there is no Handler.
        Message msg = new Message();
        if (result != null&&Helper.isSuccess(result)) {
            ArrayList<EvaStaff> datas = new ArrayList<EvaStaff>();
            JSONArray array = result.optJSONArray(EvaJson.LIST);
            // optBoolean returns false when hasmore is missing, so such a reply is treated as the
            // last page.
            boolean hasMore = result.optBoolean(EvaJson.HAS_MORE);
            // Example: hasmore true gives iHasMore 0 (MORE), and hasmore false gives 1 (NO_MORE).
            int iHasMore = hasMore ? EvaJson.MORE : EvaJson.NO_MORE;
            if(array!=null&&array.length()>0){
                for(int i =0;i<array.length();i++){
                    JSONObject object = array.optJSONObject(i);
                    if(object!=null){
                        String id = object.optString(EvaJson.ID);
                        String staffName = object.optString(EvaJson.STAFF_NAME);
                        String content = object.optString(EvaJson.CONTENT);
                        // optLong gives 0 for a missing time, and the entry is still kept.
                        long time = object.optLong(EvaJson.TIME);
                        // Entries lacking an id, content or staff name are skipped without notice,
                        // so the item count can be lower than the array length.
                        if (!StringUtil.isEmpty(id)&&!StringUtil.isEmpty(content)&&!StringUtil.isEmpty(staffName)) {
                            EvaStaff item = new EvaStaff();
                            item.setId(id);
                            item.setStaffName(staffName);;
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
                CAMLog.e(EvaCon.TAG, "task list="+datas.size());
                // arg1 carries the MORE/NO_MORE flag, and obj carries the ArrayList<EvaStaff>.
                msg.arg1 = iHasMore;
                mHandler.sendMessage(msg);
            }

        } else {
            if (mHandler != null) {
                msg.what = 2;
                // obj is the explanation value on failure, or null when no reply arrived.
                msg.obj = result != null ? result.opt(EvaJson.EXPLANATION) : null;
                mHandler.sendMessage(msg);
            }
        }
    }
    
    /**
     * limit, offset and timeType are forwarded unchanged, and evaName is stored before the request
     * goes out.
     */
    public void exe(String id,String evaId,int timeType,int limit,int offset,String evaName) {
    	this.evaName = evaName;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(EvaJson.STAFF_ID, id);
            jsonObject.put(EvaJson.EVALUATION_ID, evaId);
            jsonObject.put(EvaJson.TIME_TYPE, timeType);
            jsonObject.put(EvaJson.LIMIT, limit);
            jsonObject.put(EvaJson.OFFSET, offset);
            CAMLog.i(EvaCon.TAG, "EvaListTask submit="+ jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity s = null;
        try {
            // If encoding throws, s stays null and the request is still sent.
            s = new StringEntity(jsonObject.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The endpoint is the EvaList path from the app's request URL builder.
        HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.EvaList));
        request.setEntity(s);
        
        HttpJson tjson = new HttpJson(request);
        execute(tjson);
        
    }
}
