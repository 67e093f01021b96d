/*
 * Shows a schedule reminder notification when its alarm broadcast arrives. onReceive makes sure
 * the notification channel exists and stores the intent's log date on the application. It then
 * posts a notification whose tap opens CAMActivity with notification code 9 and the tenant as
 * "tenant_id". Unlike AlarmReceiver, it opens no screen at once; the activity starts only from the
 * notification.
 */
package com.cyvonia.cam.android.phone.broadcast;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.util.CAMLog;

/**
 * 通知广播
 * 
 * 
 */
public class WorklogAlarmReceiver extends BroadcastReceiver
{

	public static final int WORKTYPE_NO_NOTIFY = -1;
	public static final int WORKTYPE_GOWORK = 0;
	public static final int WORKTYPE_OFFWORK = 1;
	public static final String WORK_TYPE = "isRemind";
	public static final String TENANTID = "tenantid";
	public static final String LOGDATE = "logdate";
	public static final int ALARM_NOTIFICATION_CODE = 165;// 日程提醒弹窗通知id
	public static final int ALARM_REQUEST_CODE = 989898;

	/**
	 * Set on each onReceive call and used by the notification builder.
	 */
	private Context mContext;
	NotificationManager nm = null;
	private CAMApp app = null;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onReceive(Context mContext, Intent intent)
	{

		CAMLog.d("AlarmManager", "Method onReceiveCalled");
		nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = nm.getNotificationChannel(CAMApp.getInstance().channelId);
			if (notificationChannel == null) {
				int importance = NotificationManager.IMPORTANCE_DEFAULT;
				//Channel ID
				NotificationChannel mChannel = new NotificationChannel(
						CAMApp.getInstance().channelId, CAMApp.getInstance().channelName, importance);
				nm.createNotificationChannel(mChannel);
			}
		}
		app = (CAMApp) mContext.getApplicationContext();

		this.mContext = mContext;
		// The "isRemind" extra must be present, but its value is only read and does not change the
		// text.
		if (!intent.hasExtra(WORK_TYPE))
			return;
		boolean isRemind = intent.getBooleanExtra(WORK_TYPE, true);
		String tenant = intent.getStringExtra(TENANTID);
		// The log date defaults to 0 when absent and is stored on the application even then,
		// before the notification is built.
		long longData = intent.getLongExtra(LOGDATE, 0);
		CharSequence text = mContext.getText(R.string.remind);
		CharSequence text2 = mContext.getText(R.string.remindtitle);
		CharSequence text3 = mContext.getText(R.string.remindcontent);
		app.setLogdate(longData);
		if(text != null){
			NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(
					this.mContext, CAMApp.getInstance().channelId);
			notiBuilder.setContentText(text3);
			notiBuilder.setContentTitle(text2);
			notiBuilder.setSmallIcon(R.drawable.ic_launcher);
			notiBuilder.setTicker(text);
			notiBuilder.setWhen(System.currentTimeMillis());
			notiBuilder.setAutoCancel(true);
			Intent intentt = new Intent(mContext,
					CAMActivity.class);
			intentt.putExtra("notification",9);
			// The same tenant fallback as AlarmReceiver, but the extra key here is "tenant_id",
			// not "tenantid".
			if (tenant == null || tenant.trim().length() == 0) {
				tenant = app.getTenant();
				if (tenant != null
						&& tenant.trim().length() != 0) {
					intentt.putExtra("tenant_id", tenant);
				}
			}else {
				intentt.putExtra("tenant_id", tenant);
			}
			// Request code 0 with FLAG_UPDATE_CURRENT makes a pending intent for the same activity
			// take this reminder's tenant extra.
			PendingIntent contentIntent = PendingIntent.getActivity(mContext,
					0, intentt, PendingIntent.FLAG_UPDATE_CURRENT);

			notiBuilder.setContentIntent(contentIntent);
			Notification mNotification = notiBuilder.build();
			initNotifaction(mNotification, mContext);
			// The fixed id 165 makes each reminder replace the last one, separately from
			// AlarmReceiver's id 153.
			nm.notify(ALARM_NOTIFICATION_CODE, mNotification);
		}
	}

	/**
	 * ORs the flags, so the builder's flags are kept; it adds lights and auto-cancel, so the
	 * notification is removed when tapped.
	 */
	public static void initNotifaction(Notification n, Context context)
	{
		n.defaults |= Notification.DEFAULT_LIGHTS;
		n.ledARGB = 0xffff0000;
		n.ledOnMS = 300;
		n.ledOffMS = 1000;
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		n.flags |= Notification.FLAG_AUTO_CANCEL;
	}
}
