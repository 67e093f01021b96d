/*
 * Handles Huawei HMS push callbacks. A new non-empty token is stored in `CAMApp` and, when a
 * tenant is set, uploaded under the key "hw_token". Data messages are used only to set the push
 * reminder alarm. Send results are just logged.
 */
package com.cyvonia.cam.android.phone.push;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.push.task.DoParseReturn;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class NewHWPushMessageReceiver extends HmsMessageService {
	
	public static final String TAG = "HuaweiPushRevicer";

	@Override
	public void onNewToken(String s) {
		super.onNewToken(s);
		CAMLog.i(TAG,"NewHWPushMessageReceiver receive token:" + s);
		// get token
		if (!StringUtil.isEmpty(s)) {
			CAMApp mApp = CAMApp.getInstance();
	        mApp.setPushUserID(s);
	        
			RequestURL url = mApp.getRequestUrl();
			if (mApp.getTenant() != null) {
				CAMLog.d(TAG, "推送服务确定userid" + s);
				StringEntity entity = Utils.getUpLoadDeviceJsonObj(s,"hw_token");
				HttpPost post = new HttpPost(url.req(RequestURL.Path.UploadDevice));
				post.setEntity(entity);
				HttpJson http = new HttpJson(post);
				// The app instance is passed because this is a service, not an activity. The
				// request runs on the thread pool of the project's own `AsyncTask` class.
				new DoParseReturn(mApp).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,http);
				
			}
		}
	}
	
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);
		// When the data payload is empty, `data` stays "". Parsing it as JSON then fails and is
		// caught, so no alarm is set.
		String data = "";
		if (remoteMessage.getData().length() > 0) {
			CAMLog.i(TAG, "Message data payload: " + remoteMessage.getData());
			data = remoteMessage.getData();
		}

		// The notification part is only logged. Reminders are read from the data payload alone.
		if (remoteMessage.getNotification() != null) {
			CAMLog.i(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
		}
		try {
			CAMApp.getInstance();
			CAMLog.d(TAG, "push pass"+data);
			try {
				JSONObject jsonObject = new JSONObject(data);
				int remindType = jsonObject.optInt("remindtype");
				long nexttime = jsonObject.optLong("nexttime");
				String tenantId = jsonObject.optString("tenantid");
				String tid = jsonObject.optString("tenant");
				String avMeetId = jsonObject.optString("id");
				int redirct_type = jsonObject.optInt("type", 0);
				if(redirct_type == 57 && !StringUtil.isEmpty(tid) && !StringUtil.isEmpty(avMeetId)){
				}
				long alarmTime = nexttime;
				// Same rule as the Xiaomi receiver: a `nexttime` of 0, or a missing one, schedules
				// nothing.
				if (alarmTime != 0) {
					CAMApp.getInstance().setAlarmTime4Push(alarmTime, remindType, tenantId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMessageSent(String s) {
		CAMLog.i(TAG, "onMessageSent: " + s);
	}

	@Override
	public void onSendError(String s, Exception e) {
		CAMLog.i(TAG, "onSendError: " + s + "\n Exception:" + e.toString());
	}
}
