/*
 * Resets the new-message and announcement counters kept as static fields on the two receivers. It
 * then loads the department, staff and group maps for the current tenant and checks which are
 * empty. Each empty map adds one NotifyMessage to a list that is handed to
 * DownLoadBaseInfoService. If none is empty, message 0 goes to the handler instead. So the handler
 * hears nothing from this class when a download is requested.
 */
package com.cyvonia.cam.android.communication.task;

import android.content.Intent;
import android.os.Handler;

import com.cyvonia.cam.android.communication.bean.NotifyMessage;
import com.cyvonia.cam.android.communication.receiver.CommNotifyReceiver;
import com.cyvonia.cam.android.communication.service.DownLoadBaseInfoService;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.push.PushMessageReceiver;
import com.cyvonia.cam.android.phone.uploadphoto.util.ServiceUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.ArrayList;

/**
 * 检查基础数据 是否需要下载 不需要就通知上层
 * 
 */

public class CheckBaseInfoRunnable implements Runnable {

	private Handler mHandler;

	public CheckBaseInfoRunnable(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void run() {

		// 清除新消息计数
		CommNotifyReceiver.mNewNum = 0;
		// These counters and sets are static and shared, so clearing them here resets them for
		// every other reader too.
		CommNotifyReceiver.userSet.clear();
		CommNotifyReceiver.mNewAnnounceNum = 0;
		CommNotifyReceiver.announceUserSet.clear();

		PushMessageReceiver.mNewNum = 0;
		PushMessageReceiver.userSet.clear();
		PushMessageReceiver.mNewAnnounceNum = 0;

		CAMLog.v("respone camactivity", "---------基础数据开始加载到内存...");
		// The getDeptMap, getStaffMap and getGroupMap calls are made with false. Only the sizes
		// are kept, and they are used to decide what must be downloaded.
		int department = CAMApp.getInstance()
				.getDeptMap(CAMApp.getInstance().getTenant(), false).size();
		int staff = CAMApp.getInstance()
				.getStaffMap(CAMApp.getInstance().getTenant(), false).size();
		int group = CAMApp.getInstance()
				.getGroupMap(CAMApp.getInstance().getTenant(), false).size();

		CAMLog.v("respone camactivity", "---------基础数据加载到内存完成-------");

		ArrayList<NotifyMessage> getBaseInfoList = new ArrayList<NotifyMessage>();
		// A size of 0 or less triggers a request. For example, 12 departments, 0 staff and 0
		// groups put two messages in the list, in department-staff-group order.
		if (department <= 0) {
			NotifyMessage msg1 = new NotifyMessage(1, 1,
					null, null, null);
			getBaseInfoList.add(msg1);
		}
		if (staff <= 0) {
			NotifyMessage msg2 = new NotifyMessage(3, 1, null,
					null, null);
			getBaseInfoList.add(msg2);
		}
		if (group <= 0) {
			NotifyMessage msg3 = new NotifyMessage(2, 1, null,
					null, null);
			getBaseInfoList.add(msg3);
		}
		if (getBaseInfoList.size() > 0) {
			CAMLog.v("respone camactivity", "---------基础数据开始下载...");
			// The notify stop flag and the task map are reset before the service starts, so the
			// download begins from a cleared state.
			CAMApp.getInstance().setStopNotify(false);
			CAMApp.getInstance().getDoNotifyTaskMap().clear();
			startDownLoadBaseInfoService(getBaseInfoList);
		} else {
			// 无需下载时通知上层
			if (mHandler != null) {
				mHandler.sendEmptyMessage(0);
			}
		}

	}

	/**
	 * 开启 下载基础信息 Service
	 */
	private void startDownLoadBaseInfoService(
			ArrayList<NotifyMessage> notifyMessages) {
		// The service is started only when it is not already running. If it is running, these
		// requests are dropped and the handler is not told.
		if (!ServiceUtil.isServiceRunning(CAMApp.getInstance(),
				"com.cyvonia.cam.android.communication.service.DownLoadBaseInfoService")) {
			Intent notifyIntent = new Intent(CAMApp.getInstance(),
					DownLoadBaseInfoService.class);
			// The list travels as an Intent extra under "extra_need_download", which the service
			// is expected to read.
			notifyIntent.putExtra("extra_need_download", notifyMessages);
			CAMApp.getInstance().startService(notifyIntent);
		}
	}

}
