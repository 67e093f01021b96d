package com.cyvonia.cam.android.phone.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * 与 TempRingService 用同一个前台通知 id 启动前台后立即撤下并停止，使 TempRingService 的前台通知不再显示。
 */
public class TempAlarmService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			startForeground(TempRingService.GRAY_SERVICE_ID, new Notification());
			stopForeground(true);
		}
		stopSelf();
		return START_NOT_STICKY;
	}
}
