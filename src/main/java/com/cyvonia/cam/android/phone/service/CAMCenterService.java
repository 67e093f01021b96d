/*
 * Runs as a foreground service that, one minute after each start, asks the server for the next
 * reminder. It saves the reminder's time and type in local properties, hands them to CAMApp and
 * then stops itself. If the query fails, it falls back to the last saved time and type. If the
 * request URL configuration cannot be read, it returns without querying or stopping.
 */
package com.cyvonia.cam.android.phone.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.exception.ConfigException;
import com.cyvonia.cam.android.phone.setting.DoQueryAlert;
import com.cyvonia.cam.android.phone.setting.QueryAlarm;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.Date;
import java.util.Properties;

import org.json.JSONObject;

/***
 * 前台服务：查询下次提醒时间，保存到本地并通过CAMApp设置提醒
 */
public class CAMCenterService extends Service {

	/**
	 * Set on each start and read by the query callbacks, so initlarm must run only after
	 * onStartCommand.
	 */
	CAMApp app;

	@Override
	public void onCreate() {
		super.onCreate();
        CAMLog.d("MyDebug", "--- CAMCenterService  startForeground");

        // From Android O a notification channel must exist before startForeground; older versions
        // start with a blank Notification.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startChannelForeground();
        }else{
            startForeground(SERVICE_ID_BOOT, new Notification());
        }
	}

    /**
     * Id of the ongoing foreground notification, used by both branches of onCreate.
     */
    static final int SERVICE_ID_BOOT = 97001;
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startChannelForeground(){
        // IMPORTANCE_LOW keeps the channel's notifications from making sound or showing a
        // heads-up.
        NotificationChannel channel = new NotificationChannel(CAMApp.getInstance().channelId, CAMApp.getInstance().channelName,
                NotificationManager.IMPORTANCE_LOW);
        channel.setLightColor(Color.BLUE);
        // Private visibility hides the notification's content on a secure lockscreen.
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        ((NotificationManager)this.getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        startForeground(SERVICE_ID_BOOT, new NotificationCompat.Builder(this, CAMApp.getInstance().channelId)
                .setOngoing(true).setSmallIcon(R.drawable.ic_launcher).setContentTitle("哒咔运行中").setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_SERVICE).build());
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// app must be set before the delayed runnable fires. Each start posts its own delayed
		// query, so several starts within one minute run several queries.
		app = (CAMApp) getApplication();


		/* 调CAMApp设置alertAlarm */
		handler.postDelayed(runnable, 60 * 1000);

		return START_REDELIVER_INTENT;

	}

	private void initlarm() {

		RequestURL requestUrlInConfig = null;
		// Without a readable request URL configuration the method returns early; the service is
		// not stopped on this path and stays in the foreground.
		try {
			requestUrlInConfig = app.getRequestUrlInConfig();
		} catch (ConfigException e) {
			return;
		}
		QueryAlarm queryAlarm = new QueryAlarm(getApplicationContext(),
				requestUrlInConfig);
		queryAlarm.query(new DoQueryAlert.DoQueryAlertListener() {
			@Override
			public void onReceive(long alarmTime, int alarmType) {
				CAMLog.v("cam boot service", "cam , working "
						+ new Date(alarmTime).toLocaleString());
				long now = System.currentTimeMillis();
				//保存到本地
				PropertiesConfig config = new PropertiesConfig();
				// Both values are saved even when the time has already passed, and onErrorJson
				// later reads these same two keys.
				config.saveProperty(getApplicationContext(),
						"next_alert_time", String.valueOf(alarmTime));
				config.saveProperty(getApplicationContext(),
						"next_alert_type", String.valueOf(alarmType));
				//保存到内存
				if (alarmTime > (now - now % 60000)) {
					// Only alarms later than the start of the current minute are set in memory.
					// With now at 125,000 ms the cutoff is 120,000, so 121,000 is set and 119,000
					// is only saved.
					app.setAlarmTime(alarmTime, alarmType);
				}
				stopSelf();
			}

			@Override
			public void onErrorJson(JSONObject errJson) {
				// 拿本地的
				CAMLog.v("cam boot service", "cam , query error");
				PropertiesConfig config = new PropertiesConfig();
				Properties properties = config
						.loadConfig(getApplicationContext());
				String AlarmTime = properties.getProperty("next_alert_time");
				String AlarmType = properties.getProperty("next_alert_type");
				// Both keys must be present. Unlike the success path, a saved time that has
				// already passed is still passed to setAlarmTime here.
				if (AlarmTime != null && AlarmType != null) {
					CAMLog.v("cam boot service", "cam , set local");
					long alarmTime = Long.valueOf(AlarmTime).longValue();
					int alarmType = Integer.valueOf(AlarmType).intValue();
					app.setAlarmTime(alarmTime, alarmType);
				}
				stopSelf();
			}
		});

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
	};


	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			initlarm();
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}


}
