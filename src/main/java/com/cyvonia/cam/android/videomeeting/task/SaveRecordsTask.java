/*
 * Saves the edited texts of a video meeting's recordings to the server. saveRecords turns the
 * meeting id and each record's edited content into a JSON body, logs it, posts it to the
 * VideoMeetSaveRecord path and starts the task. onPostExecute sends code 4 after cancellation, an
 * empty code-0 message when Helper.check accepts the response, and the createLogicErrorMsg message
 * otherwise.
 */
package com.cyvonia.cam.android.videomeeting.task;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.videomeeting.bean.AVMeetRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @Description: 保存录制列表
 */
public class SaveRecordsTask extends BaseAsyncTask
{     
    public SaveRecordsTask( Context context, Handler handler,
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
            if ( this.mHandler != null )
            {
                // Success carries no payload; the receiver learns only that the save was accepted.
                this.mHandler.sendEmptyMessage(0);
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
    
    public void saveRecords(String id, ArrayList<AVMeetRecord> records)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("id", id);
            // With a null list the body holds only the id and has no "list" key.
            if (records != null)
            {
                int size = records.size();
                JSONArray array = new JSONArray();
                AVMeetRecord record;
                JSONObject item;
                for (int i = 0; i < size; i++)
                {
                    record = records.get(i);
                    item = new JSONObject();
                    // Only records with a non-empty modifyconent get id and content. An empty
                    // object is still added otherwise, so the array keeps one entry per record in
                    // list order; for three records with only the second edited, the list is an
                    // empty object, then one with id and content, then another empty object.
                    if (!StringUtil.isEmpty(record.modifyconent))
                    {
                        item.put("id", record.id);
                        item.put("content", record.modifyconent);
                    }
                    array.put(item);
                }
                jsonObject.put("list", array);
            }
            StringEntity entity = new StringEntity( jsonObject.toString(),
                    "utf-8" );
            // The logged body is the exact text sent, which helps match a request to the server's
            // answer.
            CAMLog.d("respone saverecord", jsonObject.toString());
            HttpPost httpPost = new HttpPost( CAMApp.getInstance()
                    .getRequestUrl( )
                    .req( RequestURL.Path.VideoMeetSaveRecord) );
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
