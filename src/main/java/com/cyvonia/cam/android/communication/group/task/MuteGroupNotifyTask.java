/*
 * Handles the reply to a group-notification mute setting. Success sends code 0 through the
 * mHandler inherited from BaseAsyncTask, and cancellation sends nothing. Failure sends code 101
 * with the server's text and also shows a short toast.
 */
package com.cyvonia.cam.android.communication.group.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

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

public class MuteGroupNotifyTask extends BaseAsyncTask {
	
	public MuteGroupNotifyTask(Context context, Handler handler,HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> hashtasks) {
		super(context, handler, hashtasks);
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if(isCancelled()){
		}else{
			Message msg;
			if(Helper.check(result)){
				// Message.obtain takes a Message from the platform's pool rather than allocating a
				// new one.
				msg = Message.obtain();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}else{
				String info = "";
				info = result.optString("explanation", "");
				// Here StringUtil.isEmpty decides the fallback to "message", rather than a plain
				// equals("").
				if (StringUtil.isEmpty(info)) {
					info = result.optString("message", "");
				}
				msg = Message.obtain();
				msg.what = 101;
				msg.obj=info;
				mHandler.sendMessage(msg);
				// The toast shows the server text, or the fixed "设置失败" when both fields were
				// empty. It uses the application instance, so it does not depend on an Activity
				// context.
				T.showShort(CAMApp.getInstance(), StringUtil.isEmpty(info) ? "设置失败" : info);
			}
		}
	}
}
