/*
 * Uploads the attachments of one announcement. onStartCommand finds the announcement's FileBean
 * list in CAMApp's file map by creation time and gives each file a share of the total size. A file
 * without a usable ossid first gets an MD5 through GetFileMD5Task, and GetMD5Handler passes that
 * MD5 to RequestGetUploadUrl. A file that has one goes straight to finiHandler, which tells the
 * server the upload is done. NotifyHandler then saves the returned file id and broadcasts progress
 * on the annex progress action. Every failure goes through updateFileMsgSendFail.
 */
package com.cyvonia.cam.android.phone.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.Announcement;
import com.cyvonia.cam.android.communication.http.RequestGetUploadUrl;
import com.cyvonia.cam.android.communication.task.GetFileMD5Task;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.FileUpNotifyServerTask;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.transfer.db.AttachmentFileDbHelper;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class AttachmentUploadService extends Service {
	/**
	 * Total byte size of the current announcement's files, used as the denominator for each file's
	 * share of the progress.
	 */
	private double allSize = 0;
	/**
	 * Overwritten for each file in the loop. Each handler copies the value it is built with, so
	 * later files do not change an earlier handler's share.
	 */
	private double rate = 0;
	private AttachmentFileDbHelper dbHelper;
	private Intent uploadProgressIntent;
	private Intent fileProIntent;
	private int sdkVersion;
	private Announcement announce;
	/**
	 * Single worker thread, so finiHandler's server notifications run one at a time, in submission
	 * order.
	 */
	private ExecutorService es;
	
	public AttachmentUploadService() {
		sdkVersion = Build.VERSION.SDK_INT;
		es = Executors.newSingleThreadExecutor();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The database helper, progress intent and announcement are fields that every start
		// replaces. The handlers read them when they run, so a reply from an earlier start uses
		// whatever the latest start set.
		dbHelper = CAMApp.getInstance().getAttachmentDbHelper(
				CAMApp.getInstance().getTenant());
		uploadProgressIntent = new Intent("file_progress_intent_filter");
		fileProIntent = new Intent("annex_progress_intent_filter");
		announce = (Announcement) intent.getSerializableExtra("announce");
		// The map key is the creation time as decimal text; when no list is stored under that key,
		// the start does nothing.
		ArrayList<FileBean> beanList = (ArrayList<FileBean>) CAMApp.getInstance().getFilemap()
				.get(announce.getCreateTime() + "");
		allSize = 0;
		if (beanList != null){
			for (int i = 0; i < beanList.size(); i++) {
				FileBean filebean = beanList.get(i);
				allSize = allSize + filebean.getSize();
			}
			for (int i = 0; i < beanList.size(); i++) {
				FileBean filebean = beanList.get(i);
				// Every file is set to status 6 before its request starts.
				filebean.setStatus(6);
				// Worked example: files of 300 and 100 bytes give allSize 400 and rates of 0.75
				// and 0.25.
				rate = ((double) filebean.getSize() / (double) allSize);
				String ossid = filebean.getOssid();
				// An empty ossid, or one with the TEMP_ prefix, sends the file through MD5
				// generation first; any other ossid skips straight to the finish notification.
				if (StringUtil.isEmpty(ossid) || ossid.startsWith("TEMP_")) {
					GetFileMD5Task getMD5Task = new GetFileMD5Task(filebean,new GetMD5Handler(filebean, rate));
					getMD5Task.execute(0);
				} else {
					finiHandler gethandler = new finiHandler(filebean, rate);
					gethandler.sendEmptyMessage(0);
				}
			}
		}
		return START_REDELIVER_INTENT;
	}

	/**
	 * Handles the MD5 result. what 0 with non-empty text stores the MD5 and sends the file on with
	 * function code 13; what 0 with empty text is ignored. what 1 and 2 both set status 3, save
	 * the file, broadcast the failure and show a toast that differs only in its suffix.
	 */
	private class GetMD5Handler extends Handler {
		private double rate;
		private FileBean fileBean;

		public GetMD5Handler(FileBean filebean, double rate) {
			this.fileBean = filebean;
			this.rate = rate;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String fileName = "";
			if(null != fileBean && null !=fileBean.getName() )
				fileName = fileBean.getName();
			switch (msg.what) {
			case 0:
				if (!StringUtil.isEmpty((String) msg.obj)) {
					if (null != fileBean) {
						fileBean.setFileMD5((String) msg.obj);
						RequestGetUploadUrl.post((String) msg.obj, fileBean,
								13, rate,
								announce);
					}
				} 
				break;
			case 1:
				if (null != fileBean) {
					fileBean.setStatus(3);
					dbHelper.replaceFile(fileBean);
					updateFileMsgSendFail(fileBean, "上传失败");
				}
				T.showShort(CAMApp.getInstance(), fileName+"MD5生成失败0-2");
				break;
			case 2:
				if (null != fileBean) {
					fileBean.setStatus(3);
					dbHelper.replaceFile(fileBean);
					updateFileMsgSendFail(fileBean, "上传失败");
				}
				T.showShort(CAMApp.getInstance(), fileName+"MD5生成失败0-1");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sets status 3 on both the file and the shared announcement, saves the file and broadcasts it
	 * with the error text. It returns without action before any start has created the intent.
	 */
	private void updateFileMsgSendFail(FileBean fileBean, String message) {
		if (null == fileBean || null == fileProIntent)
			return;
		fileBean.setRunnableId("");
		fileBean.setStatus(3);
		fileProIntent.putExtra("extra_file_bean", fileBean);
		announce.setState(3);
		fileProIntent.putExtra("announce", announce);
		if (!StringUtil.isEmpty(message))
			fileProIntent.putExtra("extra_error_msg", message);
		dbHelper.replaceFile(fileBean);
		CAMApp.getInstance().sendBroadcast(fileProIntent);
	}
	
	/**
	 * description : handles the server's reply after it was told that the file upload is finished
	 */
	private class NotifyHandler extends Handler {
		private FileBean fileBean;
		private double rate;

		public NotifyHandler(FileBean fileBean, double rate) {
			this.fileBean = fileBean;
			this.rate = rate;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Success needs what 0 and a non-empty String file id; any other reply takes the
			// failure path.
			if (msg.what == 0) {
				if (null != msg.obj && msg.obj instanceof String
						&& (!StringUtil.isEmpty((String) msg.obj))) {
					CAMLog.v("repsone", fileBean.getStatus()+"");
					fileBean.setId((String) msg.obj);
					// Progress is the file's share as a whole percentage, truncated: rate 0.25
					// gives 25 and 0.333 gives 33.
					fileBean.setProgress((int) (rate * 100));
					String filePath = FileUtils.getAttachmentPathDir()
							+ File.separator + fileBean.getName();
					// A cloud file with no local copy in the attachment directory gets status 5
					// and the path it would have there, and both are saved.
					if (fileBean.isYun()
							&& !FileUtil.fileExist(filePath)) {
						fileBean.setStatus(5);
						fileBean.setPath(filePath);
						dbHelper.replaceFile(fileBean);
					}
					// upload_success 2, sent with the file id, ossid, bean and announcement,
					// reports this file as finished to receivers of the annex progress action.
					fileProIntent.putExtra("upload_success",
							2);
					fileProIntent.putExtra("extra_file_id", (String) msg.obj);
					fileProIntent.putExtra("extra_file_OSSID", fileBean.getOssid());
					fileProIntent.putExtra("extra_file_bean", fileBean);
					fileProIntent.putExtra("announce", announce);
					CAMApp.getInstance().sendBroadcast(fileProIntent);
				} else {
					fileBean.setStatus(3);
					dbHelper.replaceFile(fileBean);
					updateFileMsgSendFail(fileBean, "上传失败");
				}
			} else {
				fileBean.setStatus(3);
				dbHelper.replaceFile(fileBean);
				updateFileMsgSendFail(fileBean, "上传失败");
			}
		}
	}
	/**
	 * 
	 *@description :notifies the server that the file upload is finished
	 */
	public class finiHandler extends Handler {

		private FileBean fileBean;
		private double rate;

		public finiHandler(FileBean fileBean, double rate) {
			this.fileBean = fileBean;
			this.rate = rate;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CAMLog.v("respone", "人脸打卡上传成功后给服务器发送结束处理");
			// Builds a NotifyFileUpload POST carrying ossid, picname and function 13, and passes
			// the reply to a NotifyHandler that holds this file and its share.
			FileUpNotifyServerTask task = new FileUpNotifyServerTask(
					CAMApp.getInstance(), new NotifyHandler(fileBean, rate),
					null, 13);
			HttpPost request = new HttpPost(CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.NotifyFileUpload));
			JSONObject json = new JSONObject();
			try {
				CAMLog.v("respone", fileBean.getOssid());
				json.put("ossid", fileBean.getOssid());
				json.put("picname", fileBean.getName());
				json.put("function", 13);
				StringEntity a = new StringEntity(json.toString(), "utf-8");
				request.setEntity(a);
				// From API 11 the task runs on the service's single-thread executor; earlier
				// versions use plain execute.
				if (sdkVersion >= 11) {
					task.executeOnExecutor(
							es,
							new HttpJson(request));
				} else {
					task.execute(new HttpJson(request));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
