/*
 * Resolves an authorization code into tenant and record identifiers and delivers them to a Handler
 * as a TenantRecID. getTenantRecid posts the code under "content" to the URL from reqDecrypt, not
 * to a named RequestURL path, then runs the task. onPostExecute sends code 4 when cancelled, code
 * 0 with the filled TenantRecID when Helper.check accepts the response, and the
 * createLogicErrorMsg message otherwise.
 */
package com.cyvonia.cam.android.videomeeting.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.videomeeting.bean.TenantRecID;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class GetTenantRecIDTask extends BaseAsyncTask
{     
    public GetTenantRecIDTask( Context context, Handler handler,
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
            // The response key is "tenant", not "tenantid"; it fills the tenant field of the
            // result.
            String tenantid = result.optString( "tenant" );
            String recordid = result.optString( "recordid" );
            // flowtype falls back to -1 rather than 0, so an absent flow type reaches the receiver
            // as -1.
            int flowtype = result.optInt("flowtype", -1);
            String formtypeid = result.optString("formtypeid");
            String formtitle = result.optString("formtitle");
            TenantRecID tr = new TenantRecID();
            tr.tenant = tenantid;
            tr.recordid = recordid;
            tr.flowType = flowtype;
            // Form type id and title are copied only when non-empty, so an empty or missing value
            // leaves whatever TenantRecID holds by default in place.
            if (!StringUtil.isEmpty(formtypeid))
            {
            	tr.formTypeId = formtypeid;
			}
            if (!StringUtil.isEmpty(formtitle))
            {
            	tr.formTitle = formtitle;
			}
            // The result object is built even without a handler; it is simply dropped when
            // mHandler is null.
            if ( this.mHandler != null )
            {
                Message msg = new Message( );
                msg.what = 0;
                msg.obj = tr;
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
    
    public void getTenantRecid(String authCode)
    {
    	JSONObject jsonObject = new JSONObject();
    	try
    	{
    		jsonObject.put("content", authCode);
    		StringEntity entity = new StringEntity( jsonObject.toString(),
    				"utf-8" );
    		HttpPost httpPost = new HttpPost( CAMApp.getInstance()
    				.getRequestUrl( )
    				.reqDecrypt());
    		httpPost.setEntity(entity);
    		executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR,
    				new HttpJson( httpPost) );
    		
    	}
    	catch ( Exception e )
    	{
    		e.printStackTrace( );            
    	}
    }
}
