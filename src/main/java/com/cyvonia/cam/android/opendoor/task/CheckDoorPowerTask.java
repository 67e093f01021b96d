/*
 * Handles the server's permission-check reply. A cancelled or failed check sends empty message 1,
 * and a failure also toasts the server's "explanation". On success it stores the returned "token"
 * in CAMApp, then sends a message whose bundle carries "door_server_ip".
 */
package com.cyvonia.cam.android.opendoor.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;

import org.json.JSONObject;

/* 权限检测线程
 */
public class CheckDoorPowerTask extends BaseAsyncTask {
	private CAMApp openDoorApp;
	private String openDoorIP;			//开门服务器的IP
	private Context mcontext;
	private Handler mhandler;
	public CheckDoorPowerTask(Context context, Handler handler) {
		super(context, handler, null);
		this.mcontext = context;
		this.mhandler = handler;
		this.openDoorApp = (CAMApp)context.getApplicationContext();
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {		
		super.onPostExecute(result);
		if (isCancelled()) {
			mhandler.sendEmptyMessage(1);
			
		} else if (Helper.isSuccess(result)) {
			// The token is saved before the handler is notified, so the handler can already use it
			// when it acts on the server IP.
			CAMApp.getInstance().setToken(result.optString("token"));
			openDoorIP = result.optString("door_server_ip");
			// what is left at its default 0, so the handler tells success from failure by 0 versus
			// 1.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("door_server_ip", openDoorIP);
			msg.setData(bundle);
			mhandler.sendMessage(msg);
		} else {
			mhandler.sendEmptyMessage(1);
			Toast.makeText(mcontext.getApplicationContext(), result.optString("explanation"), Toast.LENGTH_SHORT).show();
		}
	}

}
