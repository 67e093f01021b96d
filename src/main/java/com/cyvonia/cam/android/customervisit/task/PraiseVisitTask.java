/*
 * Turns the server's answer about one visit into a Handler message. On success it sends the stored
 * visit id with code 2000 when action is 0, or 2001 when action is 1. On failure it shows a short
 * toast and sends code 101 with the error text in a Bundle.
 */
package com.cyvonia.cam.android.customervisit.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class PraiseVisitTask extends BaseAsyncTask{
    private String visitid;
    private int action;
    public  static final String TAG = "respone PraiseVisitTask task";
    public static final String EXTRA_ERR_INFO = "extra_err_info";
    
    public PraiseVisitTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> currTaskClazz,String visitid,int action) {
        super(context, handler, currTaskClazz);
        this.visitid = visitid;
        this.action =action;
    }


    @Override
    protected void onPostExecute(JSONObject obj) {
        super.onPostExecute(obj);
        // Cancellation is reported with the same code 101 as a server error, but with no obj, so a
        // Handler that reads the Bundle from a 101 message may find it null.
        if (isCancelled()) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(101);
            }
            return;
        }
        if(Helper.check(obj)){
            if (mHandler != null) {
                Message msg =new Message();
                // An action other than 0 or 1 leaves what at 0, the Message default, while obj
                // still carries the visit id.
                if(action ==0){
                    msg.what = 2000;
                }else if(action == 1){
                    msg.what = 2001;
                }
                msg.obj =visitid;
                mHandler.sendMessage(msg);
            }
        }else{
            // The error text prefers "explanation" and falls back to "message". If both are
            // absent, the toast and the EXTRA_ERR_INFO entry carry an empty string.
            String message = obj.optString("explanation",
                    "");
            if (message.equals("")) {
                message = obj.optString("message", "");
            }
            T.showShort(CAMApp.getInstance(), message);
            if (mHandler != null) {
                Message msg =new Message();
                msg.what=101;
                Bundle bundle = new Bundle();
                bundle.putString(EXTRA_ERR_INFO, message);
                msg.obj=bundle;
                mHandler.sendMessage(msg);
            }

        }
    }

}
