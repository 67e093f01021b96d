/*
 * Handles the server's reply to adding a comment on a visit; the class builds no request itself
 * and is executed with an HttpJson supplied by its caller. On success it copies the server's id
 * into the VisitComment given at construction, plus the creation time when one is present. It then
 * sends that comment to the handler as what 3000. Every failure, cancellation included, is
 * reported as what 101.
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
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class AddCommentTask extends BaseAsyncTask {
	public final static String EXTRA_ERR_INFO = "extra_err_info";
	public static final String TAG = "respone AddCommentTask task";
	private VisitComment visitComment;
	
	public AddCommentTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> deliverHttpJsonMap,
			VisitComment visitComment) {
		super(context, handler, deliverHttpJsonMap);
		this.visitComment = visitComment;
	}
	
	@Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
        	// A cancelled task still sends 101, but as an empty message, so obj holds no Bundle
        	// with error text.
        	if (mHandler != null) {
		    	mHandler.sendEmptyMessage(101);
			}
            return;
        }
        if (Helper.check(result)) {
        	String id = result.optString("id", "");
			long createtime = result.optLong("createtime", 0);
			// A reply that Helper.check accepts but that has no id is still treated as a failure:
			// what 101 with a fixed message under EXTRA_ERR_INFO.
			if(!StringUtil.isEmpty(id)){
				if(visitComment!=null){
					// A createtime of 0 means the key was missing, so the comment keeps its local
					// time; e.g. {"id":"c1"} sets only the id.
					if(createtime!=0){
						visitComment.setCommenttime(createtime);
					}
					visitComment.setId(id);
				}
				if (mHandler != null) {
    		        Message message = new Message();
    		        message.what = 3000;
    		        message.obj = visitComment;
    		        mHandler.sendMessage(message);
			    }
			 }else{
			 	if (mHandler != null) {
			 		Message message = new Message();
    		        message.what = 101;
    		        Bundle b = new Bundle();
    		        b.putString(EXTRA_ERR_INFO, "评论记录id为空");
    		        message.obj = b;
    		        mHandler.sendMessage(message);
    		    }
			 }
        } else {
            // Error text is "explanation", falling back to "message"; it is shown as a short toast
            // and also sent in the Bundle.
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
