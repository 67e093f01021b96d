/*
 * Posts a comment on a custom form to the senComment endpoint and tells the Handler whether it was
 * accepted. exe serialises the comment fields as UTF-8 JSON and runs the POST on the thread pool.
 * onPostExecute answers with what 0 and a hasmore flag, or with a logic-error message built by the
 * base class.
 */
package com.cyvonia.cam.android.customform.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/** 
* @ClassName: SubmitCommentTask 
* @Description: 自定义表单提交评论
*/
public class SubmitCommentTask extends BaseAsyncTask {

    /**
     * Keeps nothing itself; the handler goes to BaseAsyncTask, whose mHandler onPostExecute uses.
     */
    public SubmitCommentTask(Context paramContext, Handler paramHandler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> paramHashMap) {
        super(paramContext, paramHandler, paramHashMap);
        
    }

    public void exe(String id, String typeid, String replycommentid, String comment, 
            JSONArray staffs) {
        JSONObject json = null;
        StringEntity se = null;
        try {
            json = new JSONObject();
            json.put("id", id);
            json.put("typeid", typeid);
            // replycomment is added only for a non-empty reply id, and staffs only when the array
            // has at least one entry.
            if(!StringUtil.isEmpty(replycommentid))
                json.put("replycomment", replycommentid);
            json.put("content", comment);
            
            if(staffs != null && staffs.length() > 0) {
                json.put("staffs", staffs);
            }
          
            se = new StringEntity(json.toString(), "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.senComment));

        post.setEntity(se);
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson[] { new HttpJson(
                post) });
    }
    
    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // Cancellation sends no message.
        if (isCancelled()) {
            return;
        }
        
        if (Helper.check(result)) {
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                Bundle b = new Bundle();
                // The reply's hasmore is copied into the Bundle, false when absent, and no obj is
                // set on success.
                b.putBoolean("hasmore", result.optBoolean("hasmore"));
                msg.setData(b);
                mHandler.sendMessage(msg);
            } 
            
        } else {
               // Failure handling goes to the inherited createLogicErrorMsg, instead of reading
               // explanation and message inline as the other tasks do.
               mHandler.sendMessage(createLogicErrorMsg(result));

        }
    }
}
