/*
 * Asks the server for a place name for a latitude and longitude. post() sends lat and lng as a
 * JSON body. The reply's locname reaches the handler as code 0, and a failed reply is turned into
 * a message by createLogicErrorMsg.
 */
package com.cyvonia.cam.android.customervisit.task;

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
 * 获取地址信息
 */
public class GetLocationInfoStrTask extends BaseAsyncTask
{
    
    public GetLocationInfoStrTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks)
    {
        super(context, handler, tasks);
    }
    
    @Override
    protected void onPostExecute(JSONObject result)
    {
        super.onPostExecute(result);
        if (Helper.check(result))
        {
            // The handler is used without a null check and cancellation is not tested, so a
            // handler must be given to the constructor.
            Message msg = Message.obtain();
            // A reply without locname sends an empty string.
            msg.obj = result.optString("locname");
            msg.what = 0;
            mHandler.sendMessage(msg);
        }
        else
        {
            mHandler.sendMessage(createLogicErrorMsg(result));
        }
    }
    
    public void post(double lat, double lng)
    {
        
        try
        {
            JSONObject jo = new JSONObject();
            
            jo.put("lat", lat);
            jo.put("lng", lng);
            
            StringEntity se = new StringEntity(jo.toString(), "utf-8");
            
            HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                    .req(RequestURL.Path.GetLocationStr));
            post.setEntity(se);
            
            execute(new HttpJson(post));
        }
        catch (Exception e)
        {
            // A failure while building the body is only printed and no request is made.
            e.printStackTrace();
        }
    }
}
