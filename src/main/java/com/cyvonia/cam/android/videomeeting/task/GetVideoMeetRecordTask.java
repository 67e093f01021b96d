/*
 * Loads the recording list of a video meeting and hands it to a Handler as a list of AVMeetRecord.
 * getAVMeetRecord posts the meeting id and a type to the VideoMeetRecord path and starts the task.
 * onPostExecute sends code 4 when cancelled. When Helper.check accepts the response, it turns each
 * object in the "list" array into a record, marks whether its audio file is already on disk
 * through VideoMeetUtil.isFileExist, and sends the list as msg.obj with code 0. Otherwise it sends
 * the createLogicErrorMsg message.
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
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.videomeeting.bean.AVMeetRecord;
import com.cyvonia.cam.android.videomeeting.util.VideoMeetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetVideoMeetRecordTask extends BaseAsyncTask
{     
    public GetVideoMeetRecordTask(Context context, Handler handler,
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
            // The list is created even when "list" is missing, so a successful response always
            // sends a non-null, possibly empty, ArrayList.
            JSONArray array = result.optJSONArray( "list" );
            ArrayList<AVMeetRecord> list = new ArrayList<AVMeetRecord> ();
            if ( array != null )
            {
                int size = array.length( );
                JSONObject item;
                for ( int i = 0; i < size; i++ )
                {
                    // optJSONObject returns null for entries that are not objects; those are
                    // skipped, so the list can be shorter than the array. Example: an array
                    // holding an object, a string and another object yields two records.
                    item = array.optJSONObject( i );
                    if ( item != null )
                    {
                        AVMeetRecord record = new AVMeetRecord( );
                        record.id = item.optString( "id" );
                        record.staffid = item.optString( "staffid" );
                        record.name = item.optString( "name" );
                        // The server's "time" field fills showtime; second is read as an int and
                        // becomes 0 when missing.
                        record.showtime = item.optLong( "time" );
                        record.content = item.optString( "content" );
                        record.fid = item.optString("fid");
                        record.second = item.optInt("second");
                        // The download flag reflects local storage at the moment of parsing,
                        // looked up by fid; this method does not update it if the file appears
                        // later.
                        if (VideoMeetUtil.isFileExist(record.fid))
                        {
                            record.isDownFinish = true;
                        }
                        else
                        {
                            record.isDownFinish = false;
                        }
                        list.add(record);
                    }
                }
            }
            if ( this.mHandler != null )
            {
                Message msg = new Message( );
                msg.what = 0;
                msg.obj = list;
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
    
    public void getAVMeetRecord(String id, int type)
    {
        JSONObject jsonObject = new JSONObject( );
        try
        {
            jsonObject.put( "id", id );
            jsonObject.put( "type", type );
            StringEntity entity = new StringEntity( jsonObject.toString( ),
                    "utf-8" );
            HttpPost httpPost = new HttpPost( CAMApp.getInstance( )
                    .getRequestUrl( )
                    .req( RequestURL.Path.VideoMeetRecord) );
            httpPost.setEntity( entity );
            executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR,
                    new HttpJson( httpPost) );
        }
        catch ( Exception e )
        {
            e.printStackTrace( );
        }
    }
    
    private ArrayList<AVMeetRecord> buileTest()
    {
        ArrayList<AVMeetRecord> list = new ArrayList<AVMeetRecord>();
        int count = 80;
        for (int i = 0; i < count; i++)
        {
            AVMeetRecord record = new AVMeetRecord();
            if (i%2 == 0)
            {
                record.staffid = CAMApp.getInstance().getSelfId();
            }
            else
            {
                record.staffid = "8631A5D1FF65CB9D525655934B6CD90B";
            }
            record.name = "张三"+i;
            record.content = "test"+i;
            record.fid = MD5.encode(UUID.randomUUID().toString());
            record.second = (i+1)*5;
            list.add(record);
        }
        return list;
    }
}
