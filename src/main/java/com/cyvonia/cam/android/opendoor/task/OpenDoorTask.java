/*
 * Reports the result of an open-door request. Success sends empty message 0 and a short success
 * toast. Cancellation sends 1, and a failure sends 1 and toasts a failure text followed by the
 * server's "explanation". Unlike the other tasks shown, it does not call super.onPostExecute
 * first.
 */
package com.cyvonia.cam.android.opendoor.task;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;

import org.json.JSONObject;

public class OpenDoorTask extends BaseAsyncTask {
	private CAMApp openDoorApp;
	private Context mcontext;
	private Handler mhandler;
	public OpenDoorTask(Context context, Handler handler) {
		super(context, handler, null);
		this.mcontext = context;
		this.mhandler = handler;
		this.openDoorApp = (CAMApp)context.getApplicationContext();
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {		
		if (isCancelled()) {
			mhandler.sendEmptyMessage(1);
			
		} else if (Helper.isSuccess(result)) {
			mhandler.sendEmptyMessage(0);
			Toast.makeText(mcontext.getApplicationContext(), "开门成功", Toast.LENGTH_SHORT).show();
		
		} else {
			mhandler.sendEmptyMessage(1);
			// Appends optString's result, which is an empty string when "explanation" is absent.
			Toast.makeText(mcontext.getApplicationContext(), "开门失败"+result.optString("explanation"), Toast.LENGTH_SHORT).show();
		}
	}

}
