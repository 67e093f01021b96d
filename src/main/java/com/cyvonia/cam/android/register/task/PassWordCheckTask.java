/*
 * Asks the server whether this device's account still needs its password set up, and reports the
 * answer to the caller's Handler. check() builds a RequestURL from the saved device code and a
 * fixed tenant and installs it app-wide. It then posts an empty JSON body on the unlimited thread
 * pool, and onPostExecute turns the reply into a Handler message. Callers read msg.what: 0 carries
 * a Boolean in obj, 1 means the task was cancelled, and other values come from
 * createLogicErrorMsg.
 */
package com.cyvonia.cam.android.register.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.register.utils.DeviceInfoHelper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class PassWordCheckTask extends BaseAsyncTask {
	public PassWordCheckTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTasks) {
		super(context,handler,asyncTasks);
		this.mHandler = handler;
		this.mContext = context;
	}

	@Override
	protected void onPostExecute(JSONObject result){
		super.onPostExecute(result);
		// Cancellation is reported as what=1 rather than dropped, and a null Handler is skipped on
		// this path.
		if(isCancelled()){
			if(mHandler != null){
				mHandler.sendEmptyMessage(1);
			}
			return;
		}
		if (Helper.check(result) ) {
			//是否需要初始化密码
			boolean passWordFlag = result.optBoolean("passwordinit");
			Message msg = new Message();
			msg.what = 0;
			msg.obj = passWordFlag;
			mHandler.sendMessage(msg);
		} else {//失败,提示错误代码及错误信息
			mHandler.sendMessage(createLogicErrorMsg(result));
		}
	}
	
	public void check() {
		// DeviceInfoHelper returns the "" default, not null, when no code is saved, so setNumber
		// then receives "".
		String code = new DeviceInfoHelper(mContext).get("");
		RequestURL rs = new RequestURL();
		if(code != null){
			rs.setNumber(code);
		}
		rs.initIdentity(1);
		rs.setTenant("5A3A2B8B400000218882EEED4DD7A614");
		// The RequestURL has to be installed before the HttpPost is built, because the post
		// address is read back from the app-wide instance.
		CAMApp.getInstance().setRequestUrl(rs);
		JSONObject json = new JSONObject();
		StringEntity se = null;
		try {
			CAMLog.v("respone pwd login mobile", json.toString());
			se = new StringEntity(json.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.PassWordCheck));
		httpPost.setEntity(se);
		HttpJson httpJson = new HttpJson(httpPost);
		executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(),new HttpJson[] { httpJson });
	}

	
}
