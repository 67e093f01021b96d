/*
 * Starts a GetMeetDetailTask that posts the meeting id and the caller's version number to the
 * GetMeetDetail URL. The task and the given handler deal with the reply.
 */
package com.cyvonia.cam.android.meeting.task;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class RequesMeetDetail {

    public static void postMeetDetail(Context context,String meetId, long version,
            Handler handler) {
        try {
            // The task pool argument is null here.
            GetMeetDetailTask task = new GetMeetDetailTask(context, handler,null,meetId);
            HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.GetMeetDetail));
    
            JSONObject object = new JSONObject();
            object.put("meetingid", meetId);
            object.put("version",version);
            CAMLog.v("respone meetdetail post", object.toString());
            StringEntity stringEntity = new StringEntity(object.toString(), "utf-8");
            httpPost.setEntity(stringEntity);
    
            // This uses plain execute, unlike RequestMeetsList, which picks THREAD_POOL_EXECUTOR.
            task.execute( new HttpJson[] { new HttpJson(httpPost) });
        } catch (Exception e) {
            // Any exception from building the URL, JSON or entity, or from starting the task, ends
            // here. Only T.showShort is called, and the handler receives no message.
            T.showShort(CAMApp.getInstance(), "请求获取会议详情出错");
        }
    }
    
    

}
