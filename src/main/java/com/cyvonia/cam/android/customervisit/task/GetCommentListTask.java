/*
 * Fetches the comments of one visit and returns them to the handler as a parsed list instead of
 * storing them. Success posts code 0 with the list; a failure shows the server text in a toast and
 * posts code 101 with that text in a Bundle under EXTRA_ERR_INFO.
 */
package com.cyvonia.cam.android.customervisit.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.customerinfo.util.ParseUtil;
import com.cyvonia.cam.android.customervisit.bean.VisitComment;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCommentListTask extends BaseAsyncTask
{
    public static final String TAG = "respone GetCommentListTask task";
    public static final String EXTRA_ERR_INFO = "extra_err_info";
    
    /**
     * Visit id passed with the changelist to ParseUtil so each parsed comment is tied to this
     * visit.
     */
    private String visitid;
    
    public GetCommentListTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks,
            String vistid)
    {
        super(context, handler, tasks);
        this.visitid = vistid;
    }
    
    @Override
    protected void onPostExecute(JSONObject result)
    {
        super.onPostExecute(result);
        if (isCancelled())
        {
            if (mHandler != null)
            {
                // Cancellation also reports 101 but with no Bundle, so the handler must allow a
                // null obj for that code.
                mHandler.sendEmptyMessage(101);
            }
            return;
        }
        if (Helper.check(result))
        {
            JSONArray changeArr = result.optJSONArray("changelist");
            ArrayList<VisitComment> list = ParseUtil.getChangCommentsByArray(visitid, changeArr);
            if (mHandler != null)
            {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = list;
                mHandler.sendMessage(msg);
            }
        }
        else
        {
            String str = result.optString("explanation", "");
            if (str.equals(""))
            {
                // explanation wins over message; when both are missing the toast and the Bundle
                // extra are both empty strings.
                str = result.optString("message", "");
            }
            T.showShort(CAMApp.getInstance(), str);
            if (mHandler != null)
            {
                Message msg = new Message();
                msg.what = 101;
                Bundle bundle = new Bundle();
                bundle.putString(GetCommentListTask.EXTRA_ERR_INFO, str);
                msg.obj = bundle;
                mHandler.sendMessage(msg);
            }
        }
    }
}
