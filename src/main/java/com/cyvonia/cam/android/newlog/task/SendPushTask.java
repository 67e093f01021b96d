/*
 * Reports the outcome of a push send request as a short toast in the given context. When
 * Helper.check accepts the reply it shows a fixed success text. Otherwise it shows the explanation
 * text, or the message text when explanation is empty. A cancelled task shows nothing.
 */
package com.cyvonia.cam.android.newlog.task;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 *
 * 发送推送的异步任务
 */
public class SendPushTask extends BaseAsyncTask {

	private Context mContext;

	public SendPushTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
		super(context, handler, map);
		this.mContext=context;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if(isCancelled()){
			return;
		}
		if(Helper.check(result)){
			Toast.makeText(mContext, "发送成功！", Toast.LENGTH_SHORT).show();
		} else {//提交失败
			String error=result.optString("explanation", "");
			if(error.equals("")){
				error=result.optString("message", "");
			}
			// When both texts are empty, a toast is still shown, with no text.
			Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
		}
	}
}
