/*
 * Posts a request with no body to the attendance-statistics explanation endpoint. On success it
 * hands the handler a Bundle with three strings; on failure it hands over the response's
 * explanation.
 */
package com.cyvonia.cam.android.attendsts.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class QueryStsExplainTask extends BaseAsyncTask
{
    
    public QueryStsExplainTask( Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> hashmap )
    {
        super( context, handler, hashmap );
    }
    
    @Override
    protected void onPostExecute( JSONObject result )
    {
        super.onPostExecute( result );
        // A cancelled task sends nothing to the handler.
        if ( isCancelled() )
        {
            return;
        }
        Message msg = new Message();
        if ( Helper.check( result ) )
        {
           
           Bundle data = new Bundle();
           // optString returns an empty string for a missing key, so all three Bundle entries are
           // always present.
           data.putString( "checkexplain", result.optString("checkexplain") );
           data.putString( "monthwarning", result.optString("monthwarning") );
           data.putString( "monthtarget", result.optString("monthtarget") );
           
            msg.what = 0;
            msg.obj = data;
        }
        else
        {
            // what 2 signals failure, and obj may be null when the response lacks "explanation".
            msg.what = 2;
            msg.obj = result.opt( "explanation" );
        }
        if ( mHandler != null )
        {
            mHandler.sendMessage( msg );
        }
    }
    
    public void exe(){
        HttpPost post = new HttpPost( CAMApp.getInstance().getRequestUrl()
                .req( RequestURL.Path.AttendStsExplain ) );
        // Runs on the shared thread pool, so calls do not queue behind other tasks.
        executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR,new HttpJson(post));
    }
}
