/*
 * Handles the server's reply to deleting a visit comment; the request is supplied by the caller
 * that executes the task. On success it hands the VisitComment given at construction back to the
 * handler as what 0. On failure or cancellation it sends what 101.
 */
package com.cyvonia.cam.android.customervisit.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.customervisit.bean.VisitComment;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class DelCommentTask extends BaseAsyncTask {
	public final static String EXTRA_ERR_INFO = "extra_err_info";
	public static final String TAG = "respone DelCommentTask task";
	private VisitComment comment;
	private String commentid;
	
	public DelCommentTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> deliverHttpJsonMap,
			VisitComment comment) {
		super(context, handler, deliverHttpJsonMap);
		this.comment = comment;
	}
	
	@Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
        	// Cancellation sends 101 as an empty message, without the error Bundle that other 101
        	// messages carry.
        	if (mHandler != null) {
		    	mHandler.sendEmptyMessage(101);
			}
            return;
        }
        if (Helper.check(result)) {
			if (mHandler != null) {
				Message message = new Message();
				// The comment object is passed through unchanged; nothing from the reply is read
				// on success.
				message.obj = comment;
				message.what = 0;
				mHandler.sendMessage(message);
			}
        } else {
            // The error text, "explanation" or else "message", is toasted and also sent under
            // EXTRA_ERR_INFO.
            String info = result.optString("explanation", "");
            if (info.equals("")) {
                info = result.optString("message", "");
            }
            T.showShort(CAMApp.getInstance(), info);
            if (mHandler != null) {
                Message message = new Message();
                message.what = 101;
                Bundle b = new Bundle();
		        b.putString(EXTRA_ERR_INFO, info);
		        message.obj = b;
                mHandler.sendMessage(message);
            }
            
        }
    }
}
