/*
 * Two entry points that both run a CancelMeetTask against a meeting. post sends the meeting id and
 * a reason to CancelMeeting, and postDel sends only the id to DelMeeting. Errors while building
 * either request are caught and passed to T.showShort, with no handler message.
 */
package com.cyvonia.cam.android.meeting.task;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class RequestCancelMeet {
 
    public static void post(Context context,String meetId,String reason,Handler handler){
        try {
            // This is the same task class postDel uses, but built with 1 and the reason where
            // postDel passes 0 and an empty string.
            CancelMeetTask task = new CancelMeetTask(context, handler, null,meetId,1,reason);
            HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.CancelMeeting));
    
            JSONObject object = new JSONObject();
            object.put("meetingid", meetId);
            // A null reason leaves the key out, because JSONObject.put with a null value removes
            // the mapping.
            object.put("reason",reason);
            StringEntity stringEntity = new StringEntity(object.toString(), "utf-8");
            httpPost.setEntity(stringEntity);
    
            task.execute( new HttpJson[] { new HttpJson(httpPost) });
        } catch (Exception e) {
            T.showShort(CAMApp.getInstance(), "请求取消会议出错");
        }
    }
    
    
    public static void postDel(Context context,String meetId,Handler handler){
        try {
            CancelMeetTask task = new CancelMeetTask(context, handler, null,meetId,0,"");
            HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.DelMeeting));
    
            JSONObject object = new JSONObject();
            // The delete body holds only the meeting id.
            object.put("meetingid", meetId);
            StringEntity stringEntity = new StringEntity(object.toString(), "utf-8");
            httpPost.setEntity(stringEntity);
    
            task.execute( new HttpJson[] { new HttpJson(httpPost) });
        } catch (Exception e) {
            T.showShort(CAMApp.getInstance(), "请求删除会议出错");
        }
    }
    
}
