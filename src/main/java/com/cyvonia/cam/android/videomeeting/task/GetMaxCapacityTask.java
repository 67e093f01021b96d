/*
 * Fetches the maximum video-meeting capacity from the server and reports it to a Handler.
 * getMaxCapacity posts an empty JSON object to the VideoMeetMaxCapacity path and starts the task.
 * onPostExecute sends code 4 if the task was cancelled, code 0 with the capacity in arg1 if
 * Helper.check accepts the response, and the createLogicErrorMsg message otherwise.
 */
package com.cyvonia.cam.android.videomeeting.task;

import android.content.Context;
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
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 
 * @Description: 获取最大容量 
 */
public class GetMaxCapacityTask extends BaseAsyncTask
{     
    public GetMaxCapacityTask( Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTaskMap )
    {
        super( context, handler, asyncTaskMap );
    }
    
    @Override
    protected void onPostExecute( JSONObject result )
    {
        super.onPostExecute( result );
        if ( this.isCancelled( ) )
        {
            if ( this.mHandler != null )
            {
                this.mHandler.sendEmptyMessage( 4 );
            }
            return;
        }
        if ( Helper.check( result ) )
        {
            // A missing or non-numeric capacity becomes 0 through optInt, so it reaches the
            // receiver looking the same as a real capacity of zero.
            int capacity = result.optInt("capacity");
            if ( this.mHandler != null )
            {
                Message msg = new Message( );
                msg.what = 0;
                msg.arg1 = capacity;
                this.mHandler.sendMessage( msg );
           }
        }
        else
        {
            if ( this.mHandler != null )
            {
                this.mHandler.sendMessage( createLogicErrorMsg( result ) );
            }
        }
    }
    
    public void getMaxCapacity()
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
              
            // The request takes no parameters, so the body is the empty object serialized as "{}".
            StringEntity entity = new StringEntity( jsonObject.toString(),
                    "utf-8" );
            HttpPost httpPost = new HttpPost( CAMApp.getInstance()
                    .getRequestUrl( )
                    .req( RequestURL.Path.VideoMeetMaxCapacity) );
            httpPost.setEntity( entity );
            executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR,
                    new HttpJson( httpPost) );
            
        }
        catch ( Exception e )
        {
            e.printStackTrace( );            
        }
    }
    
}
