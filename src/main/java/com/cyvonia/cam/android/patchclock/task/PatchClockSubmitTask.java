/*
 * Builds a JSON request body from the patch clock-in values passed to exe, posts it as UTF-8 to
 * the patchClockSubmit path, and hands the JSON reply to the caller's Handler. exe assembles the
 * body and starts the background request through execute. The reply arrives later in
 * onPostExecute, which drops it if the task was cancelled. The constructor passes the context,
 * handler and shared map of running tasks up to BaseAsyncTask.
 */
package com.cyvonia.cam.android.patchclock.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.cam.android.newmission.bean.MissionWork;
import com.cyvonia.cam.android.patchclock.common.PatchClockUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.project.bean.ProjectWork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatchClockSubmitTask extends BaseAsyncTask {

    public PatchClockSubmitTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> allAsync) {
        super(context, handler, allAsync);
    }
    
    /**
     * Optional parts are added only when they have content: locationid when non-empty, the current
     * position when currentLocation is non-empty, and ccs, missionlist and works only for
     * non-null, non-empty lists; the remaining fields are put unconditionally.
     */
    public void exe(long patchchecktime, String locationId, double lng, double lat, String location,
            int patchchecktype, String applyreason, ArrayList<String> ccs, 
            ArrayList<MissionWork> missionList, String currentLocation, double currentLng, double currentLat,ArrayList<ProjectWork> worklist) {
        JSONObject json = new JSONObject();
        try {
            json.put("patchchecktime", patchchecktime);
            json.put("applyreason", applyreason);
            if (!StringUtil.isEmpty(locationId))
                json.put("locationid", locationId);
            json.put("lng", lng);
            json.put("lat", lat);
            json.put("location", location);
            // currentLng and currentLat go out only together with currentLocation, so coordinates
            // without a place text are not sent.
            if (!TextUtils.isEmpty(currentLocation)) {
                json.put("currentLocation", currentLocation);
                json.put("currentLng", currentLng);
                json.put("currentLat", currentLat);
            }
            json.put("patchchecktype", patchchecktype);
            if (ccs != null && ccs.size() > 0) {
                json.put("ccs", PatchClockUtil.getCcJSONArray(ccs));
            }
            
            if(missionList != null && missionList.size() > 0){
            	JSONArray missionArray = new JSONArray();           
            	for (MissionWork mw : missionList) {
            		JSONObject missionJson = new JSONObject();
            		missionJson.put("missionid", mw.id);
            		missionJson.put("taketime", mw.hour);
            		missionJson.put("projectid", mw.projectId);
            		// Progress is included only when above zero, so a zero or negative progress is
            		// left out rather than sent.
            		if (mw.progress > 0) {
            			missionJson.put("progress", mw.progress);
            		}
            		missionArray.put(missionJson);
            	}

            	json.put("missionlist", missionArray);
            }
                		
            // Only selected works are serialized, yet works is put whenever the list is non-empty:
            // three works with two selected give an array of two objects, and none selected still
            // sends an empty array.
            if(worklist != null && worklist.size() > 0){
            	JSONArray worklistArray = new JSONArray();
            	for(int i=0;i<worklist.size();i++){
            		ProjectWork work = worklist.get(i);
            		JSONObject worklistJson = new JSONObject();
            		if(work.isSelected()){
            			if(work.getId() != null && !work.getId().equals("")){
            				worklistJson.put("id", work.getId());
            			}
            			if(!StringUtil.isEmpty(work.getContentId())){
            				worklistJson.put("contentid", work.getContentId());
            			}
            			worklistJson.put("hours", work.getHours());
            			worklistJson.put("remark", work.getRemark());
            			if(work.getOnsite() != null){
            				worklistJson.put("onsite", work.getOnsite().booleanValue());
            			}
            			// Every selected work needs a non-null project, since a
            			// NullPointerException here is not caught by the JSONException handler.
            			worklistJson.put("projectid", work.getProject().getId());
            			worklistArray.put(worklistJson);
            		}
            	}
            	json.put("works", worklistArray);
            }
                
            CAMLog.d("patchClockTag", "submit=" + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringEntity postEntity = null;
        // If the entity cannot be created, postEntity stays null and that null is what setEntity
        // receives.
        try {
            postEntity = new StringEntity(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        CAMLog.d("patchClockTag", json.toString());
        String reqUrl = CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.patchClockSubmit);
        HttpPost httpPost = new HttpPost(reqUrl);
        httpPost.setEntity(postEntity);

        // Starts the background request; its JSONObject result comes back through onPostExecute.
        execute(new HttpJson(httpPost));
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);

        if (isCancelled()) {
            return;
        }

        CAMLog.i("patchClockTag", "submit result=" + result.toString());
        
        // The reply travels as msg.obj with what left at 0, so the receiver tells it apart by the
        // handler it arrives on, not by a message code.
        if (mHandler != null) {
            Message msg = new Message();
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    }
}
