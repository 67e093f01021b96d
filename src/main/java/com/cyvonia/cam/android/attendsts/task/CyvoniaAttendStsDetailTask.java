/*
 * Sends a JSON POST carrying an optional department id and a time to either the day-detail or the
 * month-detail endpoint, then on the UI thread builds one flat list. Department rows come first,
 * with itemType 0, followed by one row per entry of the response's "list" array. How each entry is
 * read depends on the type stored by exe. An entry becomes a day row (itemType 2, with check-in
 * and check-out data) when the stored type is 0, and a month row (itemType 1, with counters and
 * colors) otherwise. exe must set that type before the response is handled, because onPostExecute
 * reads the field and not the response.
 */
package com.cyvonia.cam.android.attendsts.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.attendsts.bean.CyvoniaAttendStsDetail;
import com.cyvonia.cam.android.attendsts.bean.SimpleAttend;
import com.cyvonia.cam.android.attendsts.bean.SimpleCheck;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the department-level attendance detail for one day or one month and posts a flat list of
 * CyvoniaAttendStsDetail rows to the handler.
 */
public class CyvoniaAttendStsDetailTask extends BaseAsyncTask
{
    /**
     * Written by exe before the request starts and read in onPostExecute to pick the row shape: 0
     * gives day rows, any other value gives month rows.
     */
    private int type;
    
    public CyvoniaAttendStsDetailTask( Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> hashmap )
    {
        super( context, handler, hashmap );
    }
    
    @Override
    protected void onPostExecute( JSONObject result )
    {
        super.onPostExecute( result );
        // A cancelled task posts no message at all, so the handler gets neither a success nor a
        // failure.
        if ( isCancelled() )
        {
            return;
        }
        Message msg = new Message();
        if ( Helper.check( result ) )
        {
            ArrayList<CyvoniaAttendStsDetail> listDetail = new ArrayList<CyvoniaAttendStsDetail>();
            JSONArray deptList =result.optJSONArray( "depts" );
            
            // Department rows are added before any staff row, so consumers can rely on them
            // leading the list.
            if( deptList!=null&& deptList.length() > 0 ) {
                
                for( int i = 0, l = deptList.length();i<l;i++ ) {
                    JSONObject dept = deptList.optJSONObject(i);
                    CyvoniaAttendStsDetail detail = new CyvoniaAttendStsDetail();
                    detail.itemType = 0;
                    detail.id = dept.optString( "deptid" );
                    detail.name = dept.optString( "deptname" );
                    detail.path = dept.optString("path");
                    listDetail.add( detail );
                    
                }
            }
            
            JSONArray list = result.optJSONArray( "list" );
            if ( list != null )
            {
                
                for ( int i = 0, l = list.length(); i < l; i++ )
                {
                    JSONObject object = list.optJSONObject( i );
                    CyvoniaAttendStsDetail detail = new CyvoniaAttendStsDetail();
                    // Day mode: a missing "checkin" or "checkout" object leaves workOn or workOff
                    // null, through parseSimpleAttendArray's null return.
                    if (type == 0)
                    {
                        detail.itemType = 2;
                        detail.name = object.optString( "name" );
                        JSONObject checkinObj = object.optJSONObject( "checkin" );
                        JSONObject checkoutObj = object.optJSONObject( "checkout" );
                        detail.workOn = parseSimpleAttendArray( checkinObj );
                        detail.workOff = parseSimpleAttendArray( checkoutObj );
                    }else{
                        // Month mode: absenteeism, missed-card and abnormal figures each come from
                        // a nested object that supplies both a "count" and a "color" for the row.
                        detail.itemType = 1;
                        detail.staffName = object.optString( "staffname" );
                        detail.needCheckCount = object.optInt( "needcheckcount" );
                        detail.leaveCount = object.optString( "leavecount" );
                        detail.offsiteCount = object.optInt( "offsitecount" );
                        JSONObject absenteeism = object.optJSONObject( "absenteeismcount" );
                        detail.absenteeismCount = absenteeism.optInt( "count" );
                        detail.absenteeismColor = absenteeism.optString( "color" );
                        JSONObject missedcard = object.optJSONObject( "missedcardcount" );
                        detail.missedCardCount = missedcard.optInt( "count" );
                        detail.missedCardColor = missedcard.optString( "color" );
                        JSONObject abnormal = object.optJSONObject( "abnormalcount" );
                        detail.abnormalCount = abnormal.optInt( "count" );
                        detail.abnormalColor = abnormal.optString( "color" );
                        detail.notApprovedCount = object.optInt( "notapprovedcount" );
                        detail.isAttention = object.optBoolean( "isattention" );
                    }
                    listDetail.add( detail );
                }
                
            }
            // Success always sends what 0 with the list, which is empty when the response has
            // neither "depts" nor "list".
            msg.what = 0;
            msg.obj = listDetail;
        }
        else
        {
            // Failure sends what 2 with the response's "explanation" value unchanged, or null when
            // that key is absent.
            msg.what = 2;
            msg.obj = result.opt( "explanation" );
        }
        // With no handler the built result is simply dropped.
        if ( mHandler != null )
        {
            mHandler.sendMessage( msg );
        }
        
    }
    
    /**
     * 
     * <br>
     * <b>功能：</b>解析考勤上下班JSONObject<br>
     * @param attendObject
     * @return
     */
    private SimpleAttend parseSimpleAttendArray (JSONObject attendObject ) {
        // A null input yields null, which the caller stores directly as workOn or workOff.
        if( attendObject == null) {
            return null;
        }
        SimpleAttend simpleAttend = new SimpleAttend();
            int type = attendObject.optInt( "type" );
            String name = attendObject.optString( "name" );
            String time = attendObject.optString( "time" );
            JSONArray checkListArray = attendObject.optJSONArray( "checklist" );
            // The check list is set only when "checklist" is present, and entries that are not
            // JSON objects are skipped.
            if( checkListArray != null ) {
                
                ArrayList<SimpleCheck> checkList = new ArrayList<SimpleCheck>();
                for( int i =0,len = checkListArray.length();i < len;i++ ) {
                    JSONObject check = checkListArray.optJSONObject(i);
                    if( check != null) {
                        SimpleCheck simpleCheck = new SimpleCheck();
                        simpleCheck.setCheckResult( check.optString( "name" ) );
                        // Each entry's time is read as a long, so a missing value becomes 0, while
                        // the top-level "time" below stays a string.
                        simpleCheck.setCheckTime( check.optLong( "time" ) );
                        checkList.add(simpleCheck);
                    }
                }
                simpleAttend.setCheckList( checkList );
            }
            simpleAttend.setCheckResultType(type);
            simpleAttend.setCheckResult(name);
            simpleAttend.setCheckTime(time);
        return simpleAttend;
    }
    
    /**
     * The type given here is kept in the field so the response handler knows which row shape to
     * build.
     */
    public void exe( int type, String deptId, long time )
    {
        this.type = type;
        JSONObject params = new JSONObject();
        try
        {
            // The "dept" key is left out entirely when deptId is empty.
            if(!StringUtil.isEmpty( deptId )){
                params.put( "dept", deptId );
            }
            params.put( "time", time );
        }
        catch ( JSONException e )
        {
            e.printStackTrace();
        }
        StringEntity entity = null;
        try
        {
            entity = new StringEntity( params.toString(), "UTF-8" );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        HttpPost post;
        // Type 0 selects the day-detail path; every other value selects the month-detail path.
        if ( type == 0 )
        {
        post = new HttpPost(
                CAMApp.getInstance()
                        .getRequestUrl()
                        .req( RequestURL.Path.CyvoniaAttendDayDetail ) );
        }else{
            post = new HttpPost(
                    CAMApp.getInstance()
                            .getRequestUrl()
                            .req( RequestURL.Path.CyvoniaAttendMonthDetail ) );
                            
            }
        
        post.setEntity( entity );
        // Runs on the shared thread pool, so several of these tasks can be in flight at once.
        executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson( post ) );
    }
}
