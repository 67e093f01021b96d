/*
 * Applies a customer sync reply to the tenant's customer database and stores the reply's version
 * in the tenant's customer version store. Changed customers are replaced first, deleted ids
 * removed next, and the version written last. Cancellation posts code 9702; a failed reply shows a
 * toast and posts 101 with the server text in a Bundle; success posts a bare 0.
 */
package com.cyvonia.cam.android.customervisit.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.customerinfo.util.ParseUtil;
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

public class GetCustomersTask extends BaseAsyncTask
{
    public static final String TAG = "respone GetCustomersTask task";
    public static final String EXTRA_ERR_INFO = "extra_err_info";

    public GetCustomersTask(Context context, Handler handler,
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
                // Cancellation uses 9702, not the 101 of a failed reply, so the handler can tell
                // the two apart.
                mHandler.sendEmptyMessage(9702);
            }
            return;
        }
        if (Helper.check(result))
        {
            
            JSONArray changeArr = result.optJSONArray("changelist");
            JSONArray deletelist = result.optJSONArray("deletelist");
            long version = result.optLong("version", 0);
            // The database helper is fetched from CAMApp for the current tenant at each use and is
            // not closed here.
            CAMApp.getInstance()
                    .getCustomerDbHelper(CAMApp.getInstance().getTenant())
                    .replaceCustomers(ParseUtil.getChangCustomersByArray(changeArr));
            ArrayList<String> delList = ParseUtil.getDelsByArray(deletelist);
            CAMApp.getInstance()
                    .getCustomerDbHelper(CAMApp.getInstance().getTenant())
                    .delCustomers(delList);
            // A reply without version writes 0.
            CAMApp.getInstance()
                    .getSpCustomerVersionUtil(CAMApp.getInstance().getTenant())
                    .setVersion(version);

            if (mHandler != null)
            {
                Message msg = new Message();
                msg.what = 0;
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
            // The toast is shown even when there is no handler.
            T.showShort(CAMApp.getInstance(), str);
            if (mHandler != null)
            {
                Message msg = new Message();
                msg.what = 101;
                Bundle bundle = new Bundle();
                bundle.putString(GetCustomersTask.EXTRA_ERR_INFO, str);
                msg.obj = bundle;
                mHandler.sendMessage(msg);
            }
        }
    }
}
