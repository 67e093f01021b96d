/*
 * Asks the server for a video-meeting account sized for an attendee count and topic, and passes
 * the returned account details to a Handler. getAvailableAccout builds a JSON body, posts it to
 * the VideoMeetGetParameter path and runs the request on the shared executor; the JSONObject
 * result later arrives in onPostExecute. There, a cancelled task yields message code 4. A response
 * accepted by Helper.check yields code 0 carrying a CreateMeetParameter and the capacity. Any
 * other response goes out as the message built by createLogicErrorMsg.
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
import com.cyvonia.cam.android.videomeeting.bean.CreateMeetParameter;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class GetAvailableAccountTask extends BaseAsyncTask
{     
    public GetAvailableAccountTask( Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTaskMap )
    {
        super( context, handler, asyncTaskMap );
    }
    
    @Override
    protected void onPostExecute( JSONObject result )
    {
        super.onPostExecute( result );
        // The cancel check comes after super.onPostExecute, so the base handling runs even for a
        // cancelled task; only code 4 is then sent and the response is not read.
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
            String userid = result.optString( "userid" );
            String token = result.optString( "token" );
            String zak = result.optString( "zak" );
            String number = result.optString( "number" );
            String uuid = result.optString( "uuid" );
            // optString and optInt return defaults instead of throwing when a field is absent, so
            // a response missing a field still produces a message. Capacity travels in arg1 rather
            // than inside the parameter object.
            int capacity = result.optInt("capacity");
            if ( this.mHandler != null )
            {
                Message msg = new Message( );
                msg.what = 0;
                msg.obj = new CreateMeetParameter(userid, token, zak, number, uuid);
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
    
    public void getAvailableAccout(int attdCount, String topic)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("attdcount", attdCount);    
            jsonObject.put("topic", topic); 

            StringEntity entity = new StringEntity( jsonObject.toString(),
                    "utf-8" );
            HttpPost httpPost = new HttpPost( CAMApp.getInstance()
                    .getRequestUrl( )
                    .req( RequestURL.Path.VideoMeetGetParameter) );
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
