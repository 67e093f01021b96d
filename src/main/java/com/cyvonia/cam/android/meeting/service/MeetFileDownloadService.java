/*
 * Downloads meeting attachments in the background. Each FileBean in the start intent first gets
 * its download address through DocumentHttp, and the reply reaches a per-file UrlHandler on the
 * main thread. A usable address starts a DownFile task in the app-wide download control, whose
 * listener reports progress, success or failure. Every state change is broadcast with the shared
 * progress intent and written to the meeting file database. A running count of pending files drops
 * as each file finishes or fails, and the service stops itself when the count reaches zero.
 */
package com.cyvonia.cam.android.meeting.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.customform.util.CustfFileUtils;
import com.cyvonia.cam.android.meeting.db.MeetFileDbHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.DocumentHttp;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.transfer.bean.Heads;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.DownFile;
import com.cyvonia.cam.android.phone.transfer.utils.Toolkit;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;

import java.io.InterruptedIOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeetFileDownloadService extends Service {
	
	// 下载文件操作
	private Intent downloadProgressIntent;  //广播
	private MeetFileDbHelper dbHelpter = null;  //数据库
	/**
	 * Pending files. It grows by the whole list size on each start command and shrinks through
	 * isCanStopService, so one running service can serve several start requests.
	 */
	private int count = 0;  //下载的文件个数
	/**
	 * Download source from the downType extra, -1 when absent. It is passed to every DownFile
	 * created afterwards, so a later start command changes it for downloads started after that.
	 */
	private int function = -1; //下载来源
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The database helper and broadcast intent are rebuilt on every start, so they follow the
		// tenant current at that moment.
		dbHelpter = CAMApp.getInstance().getMeetFileDbHelper(CAMApp.getInstance().getTenant());
		downloadProgressIntent = new Intent("file_progress_intent_filter");
		@SuppressWarnings("unchecked")
		ArrayList<FileBean> list = (ArrayList<FileBean>) intent
				.getSerializableExtra("waitDownloadFile");
		function = intent.getIntExtra("downType", -1);
		if (list != null) {
			count += list.size();
			for (int i = 0; i < list.size(); i++) {
				FileBean f = list.get(i);
				// Only files with an id get an address request, and each request gets its own
				// UrlHandler holding that bean.
				if (!StringUtil.isEmpty(f.getId())) {
					DocumentHttp.post(MeetFileDownloadService.this,
							new UrlHandler(f), f.getId());// 获取文件下载地址
				}
			}
		}
		// If the process is killed, Android restarts the service and redelivers the last intent.
		return Service.START_REDELIVER_INTENT;
	}
	
	/**
	 * Built on the main looper, so reply handling for its one file runs on the main thread.
	 */
	private class UrlHandler extends Handler {
		
		private FileBean downloadFile = null;
		
		public UrlHandler(FileBean downloadFile) {
			super(MeetFileDownloadService.this.getMainLooper());
			this.downloadFile = downloadFile;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			JSONObject json = (JSONObject) msg.obj;
			// A missing reply stores the file with status 9, the failure status used on every
			// failure path, and stops the service at once without lowering count.
			if (msg == null || msg.obj == null) {
				if (downloadFile != null) {
					if (!StringUtil.isEmpty(downloadFile.getName())) {
						downloadFile.setStatus(9);
						sendFileDownloadProgressBroad(downloadFile);
					}
					if (dbHelpter != null) {
						dbHelpter.replaceFile(downloadFile);
					}
				}
				stopSelf();
				return;
			}
			if (json != null) {
				if (Helper.check(json)) {
					String url = json.optString("url");
					JSONArray jsons = json.optJSONArray("heads");
					// An address, with optional request headers, starts the download. A file
					// without a name starts no download.
					if (!StringUtil.isEmpty(url)) {
						ArrayList<Heads> clsList = null;
						if (jsons != null)
							clsList = JSONParseHelper.getHeads(jsons);
						if (downloadFile != null
								&& !StringUtil.isEmpty(downloadFile.getName())) {
							fileDownloadStart(downloadFile, url, clsList,
									downloadFile.getName());
						}
					} else {
						// 文件下载失败
						if (downloadFile != null) {
							// This broadcast is sent before the status is set to 9, so receivers
							// see the file's previous status.
							sendFileDownloadProgressBroad(downloadFile);
							if (!StringUtil.isEmpty(downloadFile.getName())) {
								T.showLong(CAMApp.getInstance(),
										"文件“" + downloadFile.getName()
												+ "”下载失败");
								downloadFile.setStatus(9);
							}
							if (dbHelpter != null)
								dbHelpter.replaceFile(downloadFile);
						}
						// This failure branch counts down, as the rejected reply branch below does.
						isCanStopService();
					}
				} else {
					// A rejected reply toasts the server's explanation when present, then fails
					// the file like the empty-address case.
					String err = json.optString("explanation");
					if (!StringUtil.isEmpty(err))
						T.showShort(CAMApp.getInstance(), err);
					if (downloadFile != null) {
						if (!StringUtil.isEmpty(downloadFile.getName())) {
							T.showShort(CAMApp.getInstance(), "文件“"
									+ downloadFile.getName() + "”下载失败");
							downloadFile.setStatus(9);
							sendFileDownloadProgressBroad(downloadFile);
						}
						if (dbHelpter != null)
							dbHelpter.replaceFile(downloadFile);
					}
					isCanStopService();
				}
			}
		}
	}
	
	/**
	 * 文件下载
	 */
	private void fileDownloadStart(final FileBean downloadFile, String url,
			ArrayList<Heads> clsList, String fileName) {
		Toolkit.createDownRecorderFile(this);
		
		// The stored file name comes from the ossid when there is one; otherwise the display name
		// is used.
		String fileNameSave = fileName;
		if (!StringUtil.isEmpty(downloadFile.getOssid())) {
			fileNameSave = CustfFileUtils.getFileNameByOssid(
					downloadFile.getOssid(), fileName);
		}
		// 创建下载线程
		final DownFile dt = new DownFile(url, fileNameSave, function, clsList,
				new FileListener() {
					// Last sampled percentage. onSuccess reports this value, so a quick download
					// can finish with progress below 100.
					int progress = 0;
					// Throttle clock: progress is broadcast at most about once per second.
					long startSec = System.currentTimeMillis();
					
					@Override
					public void onSuccess(String url, byte[] data) {
						// The task is removed from the app-wide control by its runnable id before
						// success is reported and counted.
						CAMApp.getInstance().getDownFileRunnableControlInst()
								.removeTask(downloadFile.getRunnableId());
						downloadFile.setStatus(4);
						downloadFile.setProgress(progress);
						sendFileDownloadProgressBroad(downloadFile);
						if (dbHelpter != null)
							dbHelpter.updateFileStatus(downloadFile.getId(),
									downloadFile.getStatus());
						isCanStopService();
					}
					
					@Override
					public void onProgress(long byteCount, long totalSize) {
						if (System.currentTimeMillis() - startSec > 1000) {
							CAMLog.v("respone", "byteCount" + byteCount
									+ " totalSize=" + totalSize);
							// Example: 512 of 2048 bytes gives 512*100/2048 = 25. Multiplying
							// before dividing keeps the integer result exact.
							progress = (int) (byteCount * 100 / totalSize);
							downloadFile.setStatus(12);
							downloadFile.setProgress(progress);
							sendFileDownloadProgressBroad(downloadFile);
							startSec = System.currentTimeMillis();
						}
					}
					
					@Override
					public void onFailure(Exception e, String url) {
						downloadFile.setStatus(9);
						if (e != null) {
							// An InterruptedIOException is treated as a cancel and stored as
							// status 8 instead of 9.
							if (e instanceof InterruptedIOException) {
								CAMLog.v("respone", "主动取消");
								downloadFile.setStatus(8);
							}
						}
						sendFileDownloadProgressBroad(downloadFile);
						CAMApp.getInstance().getDownFileRunnableControlInst()
								.removeTask(downloadFile.getRunnableId());
						if (dbHelpter != null)
							dbHelpter.updateFileStatus(downloadFile.getId(),
									downloadFile.getStatus());
						isCanStopService();
					}
				});
		// The runnable id is the key that registers, starts and later removes this task, tying it
		// to this FileBean.
		dt.setThreadID(downloadFile.getRunnableId());
		CAMApp.getInstance().getDownFileRunnableControlInst().addTask(dt);
		CAMApp.getInstance().getDownFileRunnableControlInst()
				.start(downloadFile.getRunnableId());
	}
	
	/**
	 * 是否可以结束服务
	 */
	private void isCanStopService() {
		// The guard keeps count from going negative when more completions arrive than were
		// counted.
		if (count > 0) {
			count--;
		}
		if (count == 0) {
			stopSelf();
		}
	}
	
	/**
	 * 发送广播，更新进度条
	 */
	private void sendFileDownloadProgressBroad(FileBean downloadFile) {
		// One Intent instance is reused, so each broadcast replaces the file bean extra of the
		// previous one.
		downloadProgressIntent.putExtra("extra_file_bean", downloadFile);
		downloadProgressIntent.putExtra("broadcast_direction", 1);
		sendBroadcast(downloadProgressIntent);
	}
	
}
