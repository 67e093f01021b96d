/*
 * Applies a comment sync reply to the tenant's local comment table and records the reply's version
 * in the tenant's comment version store. A cancelled task and a failed reply both post code 101.
 * The failure also shows a toast and carries the server text in a Bundle under EXTRA_ERR_INFO,
 * while success posts a bare code 0.
 */
package com.cyvonia.cam.android.customervisit.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.customerinfo.util.ParseUtil;
import com.cyvonia.cam.android.customervisit.db.VisitCommentDbHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Syncs the visit comments: stores the changed ones, removes the deleted ones, then saves the version.
 */
public class GetCommentsTask extends BaseAsyncTask
{
    public static final String TAG = "respone GetCommentsTask task";
    public static final String EXTRA_ERR_INFO = "extra_err_info";
    
    
    public GetCommentsTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks)
    {
        super(context, handler, tasks);
    }
    
    @Override
    protected void onPostExecute(JSONObject result)
    {
        super.onPostExecute(result);
        if (isCancelled())
        {
            if (mHandler != null)
            {
                // No Bundle is attached here, unlike the failure path, so obj is null for a
                // cancelled 101.
                mHandler.sendEmptyMessage(101);
            }
            return;
        }
        if (Helper.check(result))
        {
            // Changed comments are written and deleted ones removed before the version.
            VisitCommentDbHelper commentDb = new VisitCommentDbHelper(mContext,
                    CAMApp.getInstance().getTenant());
            commentDb.replaceComments(ParseUtil.getChangCommentsByArray(result.optJSONArray("changelist")));
            commentDb.delComments(ParseUtil.getDelsByArray(result.optJSONArray("deletelist")));
            // The helper is created for each reply and closed once both writes finish.
            commentDb.close();
            // A reply without version stores 0.
            long version = result.optLong("version", 0);
            CAMApp.getInstance()
                    .getSpCommentVersionUtil(CAMApp.getInstance().getTenant())
                    .setVersion(version);
            
            if (mHandler != null)
            {
                Message msg = new Message();
                msg.what = 0;
                // Success carries no payload; the synced comments exist only in the database.
                mHandler.sendMessage(msg);
            }
        }
        else
        {
            String str = result.optString("explanation", "");
            if (str.equals(""))
            {
                str = result.optString("message", "");
            }
            T.showShort(CAMApp.getInstance(), str);
            if (mHandler != null)
            {
                Message msg = new Message();
                msg.what = 101;
                Bundle bundle = new Bundle();
                bundle.putString(GetCommentsTask.EXTRA_ERR_INFO, str);
                msg.obj = bundle;
                mHandler.sendMessage(msg);
            }
        }
    }
}
