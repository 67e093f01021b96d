/*
 * Syncs visits and their comments from one server reply into the tenant's local databases.
 * onPostExecute only pulls the four arrays and the new version out of the reply and hands them to
 * Save2Local on a new thread, so the database work runs off the main thread. That worker writes
 * visits, then comments, then the visit version, and finally posts code 0. Cancellation posts
 * 9702, and a failed reply shows a toast and posts 101 with the server text in a Bundle.
 */
package com.cyvonia.cam.android.customervisit.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.customerinfo.util.ParseUtil;
import com.cyvonia.cam.android.customervisit.db.CustomerVisitDbHelper;
import com.cyvonia.cam.android.customervisit.db.VisitCommentDbHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetVisitListTask extends BaseAsyncTask
{
    public static final String TAG = "respone GetCommentListTask task";
    public static final String EXTRA_ERR_INFO = "extra_err_info";
    
    private long version;
    
    public GetVisitListTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks,
            long version)
    {
        super(context, handler, tasks);
        this.version = version;
    }
    
    @Override
    protected void onPostExecute(JSONObject result)
    {
        super.onPostExecute(result);
        if (isCancelled())
        {
            if (mHandler != null)
            {
                mHandler.sendEmptyMessage(9702);
            }
            return;
        }
        if (Helper.check(result))
        {
            JSONArray changeArr = result.optJSONArray("changelist");
            JSONArray deleteArr = result.optJSONArray("deletelist");
            JSONArray commentChangeArr = result.optJSONArray("commentchange");
            JSONArray commentDeleteArr = result.optJSONArray("commentdelete");
            // A reply without version passes 0 to the worker.
            long nowVersion = result.optLong("version", 0);
            // Nothing is posted here on success; the code 0 message comes from the worker once
            // saving is done, so the handler hears of success only after the data is stored.
            new Thread(new Save2Local(changeArr, deleteArr, commentChangeArr,
                    commentDeleteArr, nowVersion)).start();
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
                bundle.putString(GetVisitListTask.EXTRA_ERR_INFO, str);
                msg.obj = bundle;
                mHandler.sendMessage(msg);
            }
        }
    }
    
    /**
     * Carries the extracted reply data so the worker thread needs nothing from onPostExecute after
     * it returns.
     */
    private class Save2Local implements Runnable
    {
        private JSONArray changeVisits;
        private JSONArray delVisits;
        private JSONArray changeComments;
        private JSONArray delComments;
        private long version;
        
        public Save2Local(JSONArray changeVisits, JSONArray delVisits,
                JSONArray changeComments, JSONArray delComments, long version)
        {
            this.changeVisits = changeVisits;
            this.delVisits = delVisits;
            this.changeComments = changeComments;
            this.delComments = delComments;
            this.version = version;
        }
        
        @Override
        public void run()
        {
            
            // Changed visits and comments are written, deleted ones removed.
            String tenant = CAMApp.getInstance().getTenant();
            // Each run opens its own helpers for the tenant read at its start and closes both only
            // after all four writes.
            CustomerVisitDbHelper visitDb = new CustomerVisitDbHelper(mContext, tenant);
            visitDb.replaceVisit(ParseUtil.getChangVisitsByArray(changeVisits));
            visitDb.delVisits(ParseUtil.getDelsByArray(delVisits));
            VisitCommentDbHelper commentDb = new VisitCommentDbHelper(mContext, tenant);
            commentDb.replaceComments(ParseUtil.getChangCommentsByArray(changeComments));
            commentDb.delComments(ParseUtil.getDelsByArray(delComments));
            visitDb.close();
            commentDb.close();
            
            // The version is written after the changes are stored, so a failure before it leaves
            // the old version for a retry.
            CAMApp.getInstance()
                    .getSpVisitVersionUtil(CAMApp.getInstance().getTenant())
                    .setVersion(version);
            // Handler.sendMessage may be called from this worker thread; the message is then
            // handled on the handler's own looper.
            if (mHandler != null)
            {
                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
        }
    }
}
