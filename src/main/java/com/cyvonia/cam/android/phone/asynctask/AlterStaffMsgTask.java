/*
 * Turns the response to a staff-message change into a handler message: 9702 when cancelled, 0 on
 * success, and otherwise 101 with a reason string.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class AlterStaffMsgTask extends BaseAsyncTask {


	/**
	 * Holds the same handler as the inherited mHandler.
	 */
	private Handler mhandler;
    private CAMApp app;
	public AlterStaffMsgTask(Context context,
			Handler handler,HashMap<UUID,AsyncTask<HttpJson,Integer,JSONObject>> map) {
		super(context, handler,map);
		this.mhandler = handler;
		this.app=app;
	}
	 
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			mhandler.sendEmptyMessage(9702);
			return;
		}
		if (Helper.check(result)) {
			Message message = new Message();
				message.what = 0;
				mhandler.sendMessage(message);
		}else {
	        // The reason prefers "explanation" and falls back to "message". For example,
	        // {"message":"busy"} with no explanation gives obj "busy". If neither key is present,
	        // obj is an empty string.
	        String str_reason=result.optString("explanation", "");
	        if(str_reason.equals("")){
	        	str_reason=result.optString("message", "");
	        }
			Message errerMsg = new Message();
			int error_catgry = 101;
			errerMsg.what = error_catgry;
			errerMsg.obj = str_reason;
			mhandler.sendMessage(errerMsg);
		}
	}

}
