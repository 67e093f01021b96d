/*
 * Requests a share URL for an item and hands it to a Handler. getShareUrl sends functionid and id
 * as a JSON body to the ShareUrl path and starts the task. onPostExecute answers with code 4 after
 * cancellation, code 0 with the URL string as msg.obj when Helper.check accepts the response, or
 * the error message from createLogicErrorMsg otherwise.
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
 * @Description: 获取分享url
 */
public class GetShareUrlTask extends BaseAsyncTask
{
    public GetShareUrlTask( Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTaskMap )
    {
        super( context, handler, asyncTaskMap );
    }
    @Override
    protected void onPostExecute( JSONObject result )
    {
        super.onPostExecute( result );
        // Checked after super.onPostExecute; a cancelled task never reads the response and sends
        // only code 4.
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
            // optString keeps this from throwing when "url" is absent, so code 0 is still sent in
            // that case and a receiver should check the string before using it.
            String url = result.optString( "url" );
            if ( this.mHandler != null )
            {
                Message msg = new Message( );
                msg.what = 0;
                msg.obj = url;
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

    public void getShareUrl(String functionid, String id)
    {
        JSONObject jsonObject = new JSONObject( );
        try
        {
            jsonObject.put( "functionid", functionid );
            jsonObject.put( "id", id );
            StringEntity entity = new StringEntity( jsonObject.toString( ),
                    "utf-8" );
            HttpPost httpPost = new HttpPost( CAMApp.getInstance( )
                    .getRequestUrl( )
                    .req( RequestURL.Path.ShareUrl) );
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
