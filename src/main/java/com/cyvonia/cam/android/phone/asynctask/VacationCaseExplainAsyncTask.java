/*
 * Reads the vacation-case explanation from a reply; the request is built by the caller. When
 * Helper.isSuccess accepts the reply, it sends what=0 with the text in the message's data Bundle
 * under "vacationcaseexplain". Otherwise it sends empty message 1. The task map passed to the base
 * class is null.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.util.Helper;

import org.json.JSONObject;

public class VacationCaseExplainAsyncTask extends BaseAsyncTask {
    private String explain;
    private Context mContext ;
    private Handler getExplainHandle;
	public VacationCaseExplainAsyncTask(Context mContext,Handler h) {
		super(mContext, h, null);
		this.mContext = mContext;
		getExplainHandle = h;
	}
@Override
    protected void onPostExecute(JSONObject apiBMResp) {
        super.onPostExecute(apiBMResp);
        if(Helper.isSuccess(apiBMResp)){
            // optString gives "" when the key is missing, so a successful reply can still deliver
            // an empty explanation.
            explain = apiBMResp.optString("vacationcaseexplain");
            Message message = new Message();
            Bundle b = new Bundle();
            message.what = 0;
            b.putString("vacationcaseexplain", explain);
            // The text travels in the data Bundle, not in obj, so the receiver reads it with
            // getData().getString("vacationcaseexplain").
            message.setData(b);
            getExplainHandle.sendMessage(message);
        }else{
        	getExplainHandle.sendEmptyMessage(1);
        }
        
    }
}
