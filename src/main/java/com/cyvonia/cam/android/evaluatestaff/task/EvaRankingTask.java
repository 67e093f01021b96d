/*
 * Loads one page of ranking entries for an evaluation type and time type. Each staff id is
 * resolved against the app's staff map for the current tenant, producing Ranking items. exe saves
 * the caller's type name in evaName and POSTs evaluationid, timetype, limit and offset.
 * onPostExecute reads the ranking array and keeps entries whose staff id is found in the map. It
 * posts what=0 with the items and the more flag in arg1, or what=2 with the explanation.
 */
package com.cyvonia.cam.android.evaluatestaff.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.evaluatestaff.bean.Ranking;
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

public class EvaRankingTask extends BaseAsyncTask {
    
    /**
     * Set in exe and copied into every Ranking item, since the reply entries carry no type name.
     */
    private String evaName;
    
    public EvaRankingTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> executeTaskList) {
        super(context, handler, executeTaskList);
    }
    
    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (this.isCancelled()) {
            return;
        }
        CAMLog.i(EvaCon.TAG, "EvaRankingTask result="+ result);
        Message msg = new Message();
        if (result != null&&Helper.isSuccess(result)) {
            ArrayList<Ranking> datas = new ArrayList<Ranking>();
            // The entries sit under the ranking key, and each entry also has its own ranking
            // field, read below as the rank.
            JSONArray array = result.optJSONArray(EvaJson.RANKING);
            boolean hasMore = result.optBoolean(EvaJson.HAS_MORE);
            // Example: hasmore true gives arg1 0 (MORE). A missing or false hasmore gives 1
            // (NO_MORE).
            int iHasMore = hasMore ? EvaJson.MORE : EvaJson.NO_MORE;
            if(array!=null&&array.length()>0){
                for(int i =0;i<array.length();i++){
                    JSONObject object = array.optJSONObject(i);
                    if(object!=null){
                        // optInt gives 0 for a missing sum or ranking, and the entry is still
                        // kept.
                        int sum = object.optInt(EvaJson.SUM);
                        String id = object.optString(EvaJson.STAFF_ID);
                        int ranking = object.optInt(EvaJson.RANKING);
                        if (!StringUtil.isEmpty(id)) {
                        	// The staff map is looked up again for each entry. Ids absent from the
                        	// map are dropped, so the ranks in the list can skip numbers that the
                        	// server sent.
                        	Staff staff = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false).get(id);
                        	if(staff != null){
                                Ranking item = new Ranking();
                                // The item holds the Staff object from the map, not just the id.
                                item.setStaff(staff);
                                item.setRank(ranking);
                                item.setSum(sum);
                                item.setEvaName(evaName);
                                datas.add(item);
                        	}
                        }
                    }
                }
            }
            
            if (mHandler != null) {
                msg.what = 0;
                // obj is the ArrayList<Ranking>, in the reply's order.
                msg.obj = datas;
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
    
    /**
     * No staff id is sent, unlike EvaListTask. timeType, limit and offset are forwarded as given.
     */
    public void exe(String evaId,int timeType,int limit,int offset,String evaName) {
    	this.evaName = evaName;
        JSONObject jsonObject = new JSONObject();
        try {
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
        // The endpoint is the EvaRanking path from the app's request URL builder.
        HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.EvaRanking));
        request.setEntity(s);
        
        HttpJson tjson = new HttpJson(request);
        execute(tjson);
        
    }
}
