/*
 * Background service that uploads the check-in pictures listed in its start intent. onStartCommand
 * adds each picture to a pending map keyed by file name, saves a failure record for it that only a
 * successful upload removes, and schedules uploadPicCloud half a second later. Each picture then
 * passes through a chain of handlers: GetMD5Handler gets the file hash and requests an upload URL,
 * GetUrlHandler sends the file with FileUpload and then notifies the server, and
 * notifyServerHandler reports the result. sendPicStatusUpdate publishes 100 or 101 as the
 * picture's progress and drops it from the pending map. When the map is empty, the service
 * broadcasts that it has ended and stops itself.
 */
package com.cyvonia.cam.android.phone.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cyvonia.cam.android.communication.http.RequestGetUploadUrl;
import com.cyvonia.cam.android.communication.task.GetFileMD5Task;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.FileUpNotifyServerTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.exception.ConfigException;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.FileUpload;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.FailUploadConfig;
import com.cyvonia.cam.android.phone.util.fileupload.HttpMultipartPost;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class UpLoadCheckOutPicService extends Service {
	private static final String TAG = "respone uploadservice";
	public static final String UPDATE_PROGRESS_INTENT_FILTER = "update_progress_intent_filter";
	public static final String UPLOAD_STARTEND_INTENT_FILTER = "upload_startend_intent_filter";
	public static final String IS_RUNNING = "is_running";
	public static final String TENANT = "tenant";
	public static final String FILES = "files";
	public static final String SUBMITTIME = "submittime";
	private CAMApp camApp = null;
	/**
	 * Pictures to upload, read from the FILES extra of the start intent.
	 */
	private ArrayList<PicInfo> picInfos = null;
	/**
	 * Picture name mapped to its index in picInfos. Entries are removed as uploads finish, and an
	 * empty map is the signal to stop the service.
	 */
	private HashMap<String, String> map = null;
	private RequestURL urlObj = null;
	/**
	 * Last percentage reported by the multipart upload path in uploadPhoto.
	 */
	private int currentProress = 0;
	private Intent updateProgressIntent;
	private Intent uploadStartEndIntent;
	private String selfId = "";
	private String tenant = "";
	/**
	 * Read from the SUBMITTIME extra, which defaults to 0 when the extra is absent, and passed to
	 * the first failure record for each picture.
	 */
	private long submitTime = -1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		camApp = (CAMApp) getApplication();
		picInfos = (ArrayList<PicInfo>) intent
				.getSerializableExtra(UpLoadCheckOutPicService.FILES);
		tenant = intent.getStringExtra("tenantid");
		selfId = intent.getStringExtra("staffid");
		submitTime = intent.getLongExtra(SUBMITTIME, 0);
		// Marks this tenant as having an upload running; the marker is cleared with an empty
		// tenant on every stop path below.
		camApp.setUploadServiceTenant(tenant, 0);
		urlObj = camApp.getRequestUrl();
		// Prefers the app's cached request URL and falls back to the config. If the config cannot
		// be read, the service clears the marker and stops without asking for redelivery.
		if (urlObj == null) {
			try {
				urlObj = camApp.getRequestUrlInConfig();
			} catch (ConfigException e) {
				e.printStackTrace();
				camApp.setUploadServiceTenant("", 0);
				stopSelf(startId);
				return Service.START_NOT_STICKY;
			}
		}
		updateProgressIntent = new Intent(UPDATE_PROGRESS_INTENT_FILTER);
		uploadStartEndIntent = new Intent(UPLOAD_STARTEND_INTENT_FILTER);
		map = new HashMap<String, String>();
		// The start broadcast goes out before any upload is scheduled.
		sendUploadStartEndBroad(tenant, true);
		for (int i = 0; i < picInfos.size(); i++) {
			// The entry is added before the skip check, so skipped pictures are also counted as
			// pending.
			map.put(picInfos.get(i).getPicName(), String.valueOf(i));
			// This key has the same format that uploadPhoto registers. An existing entry means
			// that upload is still in flight, so it is not started a second time.
			if (camApp.getAsyncTaskMap().containsKey(
					RequestURL.Path.PictureUpload.name() + "_"
							+ picInfos.get(i).getRecordId() + "_"
							+ picInfos.get(i).getPicName())) {
				continue;
			}
			if (urlObj != null) {
				// Each iteration that gets past the skip check uploads the picture at index i.
				final PicInfo nextTransFile = picInfos.get(i);
				if (nextTransFile != null) {
					// Progress is reset to 0 and a failure record is saved before the upload
					// begins, so an interrupted upload stays recorded as failed.
					camApp.updateUploadProgressMap(nextTransFile.getRecordId(),
							nextTransFile.getPicName(), 0);
					sendBroadcast(updateProgressIntent);

					// The Handler is bound to the main looper because onStartCommand runs there;
					// each picture's upload starts 500 ms later.
					Handler handler = new Handler();
					FailUploadConfig.failUpInfoSave(UpLoadCheckOutPicService.this,
							tenant, nextTransFile.getRecordId(),
							nextTransFile.getPicName(), submitTime, 0);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							uploadPicCloud(getPicFilePath(nextTransFile.getPicName()), nextTransFile.getRecordId());
							CAMLog.v(TAG, nextTransFile.getPicName());
						}
					}, 500);
				}
			}

		}
		// If the process is killed, the system restarts the service with this same intent.
		return Service.START_REDELIVER_INTENT;
	}

	/**
	 * Wraps one string in a one-element array.
	 */
	private String[] changeString2Array(String mStr) {
		String[] result = new String[1];
		result[0] = mStr;
		return result;
	}

	/**
	 * Returns the text after the last slash, e.g. "/a/b/c.jpg" gives "c.jpg". A path with no slash
	 * is returned whole, because lastIndexOf returns -1 and the substring starts at 0.
	 */
	private String getPicName(String downPath) {
		return downPath.substring(downPath.lastIndexOf("/") + 1);
	}
	
	/**
	 * Local path of a picture that is waiting for upload.
	 */
	private String getPicFilePath(String filename) {
		return FileUtils.getWaitUpImagePathDir(FileUtils.waitCheckImageDir) + File.separator + filename;
	}
	
	/**
	 * Destination in the full image directory for a picture that uploaded successfully.
	 */
	private String getSucPicPath(String filename) {
		return FileUtils.getFullImageDownPathDir() + File.separator + filename;
	}

	/**
	 * Multipart upload path. It reports progress per picture and records the task in the app's
	 * async task map under the key that onStartCommand checks.
	 */
	public void uploadPhoto(String tempfiles, final String recordid) {

		HttpMultipartPost uploadPhotopost = new HttpMultipartPost(
				camApp,
				urlObj.reqUploadPic(tenant, selfId, recordid, 1 + ""),
				tempfiles);
		uploadPhotopost.setCallBack(new HttpMultipartPost.CallBack() {

			@Override
			public void update(Integer progress) {
				currentProress = progress.intValue();
				camApp.updateUploadProgressMap(recordid,
						getPicName(tempfiles), currentProress);
				camApp.sendBroadcast(updateProgressIntent);
				CAMLog.v(TAG, "picname:" + getPicName(tempfiles) + " progress:"
						+ currentProress);

			}

		});
		uploadPhotopost.setCallBackMsg(new HttpMultipartPost.CallBackMsg() {

			@Override
			public void msg(JSONObject data) {
				// Removing the key lets a later start upload this picture again.
				camApp.getAsyncTaskMap().remove(
						RequestURL.Path.PictureUpload.name() + "_" + recordid + "_"
								+ getPicName(tempfiles));
				CAMLog.v(TAG, data.toString());
				if (Helper.check(data)) {

					// 上传成功
					camApp.updateUploadProgressMap(recordid,
							getPicName(tempfiles), 100);
					camApp.sendBroadcast(updateProgressIntent);
					FailUploadConfig.removeFailInfo(camApp, tenant, recordid,
							getPicName(tempfiles), 0);
				} else {
					// 上传不成功
					Helper.getErrCode(data);
					Helper.getErrReason(data);

					// On failure, progress is set to 101, the same failure value that
					// sendPicStatusUpdate uses.
					FailUploadConfig.failUpInfoSave(camApp, tenant, recordid,
							getPicName(tempfiles), 0);
					camApp.updateUploadProgressMap(recordid,
							getPicName(tempfiles), 101);
					camApp.sendBroadcast(updateProgressIntent);

				}
				// Success and failure both finish the picture, so the service stops once none are
				// left.
				map.remove(getPicName(tempfiles));
				if (map.size() == 0) {
					CAMLog.v(TAG, "stop upservice");
					camApp.setUploadServiceTenant("", 0);
					sendUploadStartEndBroad(tenant, false);
					stopSelf();
				}
			}

		});
		uploadPhotopost.execute();

		// The task is registered only after execute() is called.
		camApp.getAsyncTaskMap().put(
				RequestURL.Path.PictureUpload.name() + "_" + recordid + "_"
						+ getPicName(tempfiles), uploadPhotopost);
		CAMLog.v("respone up service", "uploadPhotopost.execute()");
	}

	/**
	 * 上传到云平台(上传文件第一步：获取文件md5值)
	 */
	private void uploadPicCloud(String tempfiles, final String recordid) {
		GetFileMD5Task getFileMD5Task = new GetFileMD5Task(tempfiles, new GetMD5Handler(tempfiles, recordid));
		getFileMD5Task.execute(0);
	}
	
	/**
	 * Drops one finished picture; the last one clears the tenant marker, broadcasts the end and
	 * stops the service.
	 */
	private void removeNoFinishMap(String filePath) {
		map.remove(getPicName(filePath));
		if (map.size() == 0) {
			CAMLog.v(TAG, "stop upservice");
			camApp.setUploadServiceTenant("", 0);
			sendUploadStartEndBroad(tenant, false);
			stopSelf();
		}
	}
	
	/**
	 * 刷新图片上传状态
	 * @param recordid
	 * @param filePath
	 * @param status 100：成功；101：失败
	 */
	private void sendPicStatusUpdate(final String recordid, String filePath, int status) {
		camApp.updateUploadProgressMap(recordid,
				getPicName(filePath), status);
		camApp.sendBroadcast(updateProgressIntent);
		// The task key is recordid plus picture name, which matches the thread id that
		// GetUrlHandler gives the FileUpload. On success, the file is moved out of the waiting
		// directory into the full image directory.
		CAMApp.getInstance().getSimpleFileRunnableControlInst().removeTask(recordid + getPicName(filePath));
		if (status == 100) {
			FailUploadConfig.removeFailInfo(camApp, tenant, recordid,
					getPicName(filePath), 0);
			FileUtils.moveUping2Uped(filePath, getSucPicPath(getPicName(filePath)));
		}
		removeNoFinishMap(filePath);
	}
	
	/**
	 * Handles the reply to the upload-URL request for one picture, then runs the transfer and the
	 * server notification.
	 */
	private class GetUrlHandler extends Handler {
		/**
		 * Time of the last progress broadcast, used to limit broadcasts to roughly one every 500
		 * ms.
		 */
		private long lastNotifyTime = 0;
		private String recordid;
		private String path;
		/**
		 * Set by message 0 or 1 and read by the inner handler when it notifies the server.
		 */
		private String ossid;
		/**
		 * Sends the server the file upload notification. It is triggered after a successful
		 * transfer or directly by message 1.
		 */
		private Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// When no ossid is present, it returns without notifying the server or changing
				// the picture's status.
				if (StringUtil.isEmpty(ossid))
					return;
				try {
					FileUpNotifyServerTask task = new FileUpNotifyServerTask(
							CAMApp.getInstance(), notifyServerHandler, null, 0);
					HttpPost httpPost = new HttpPost(urlObj
							.req(RequestURL.Path.NotifyFileUpload));
					JSONObject dataObj = new JSONObject();
					dataObj.put("ossid", ossid);
					dataObj.put("recordid", recordid);
					dataObj.put("picname", getPicName(path));
					dataObj.put("function", 0);
					CAMLog.v(TAG, "打卡图片上传成功通知服务器" + dataObj.toString());
					httpPost.setEntity(new StringEntity(dataObj.toString(), "utf-8"));
					task.execute(new HttpJson(httpPost));
				} catch (Exception e) {
					sendPicStatusUpdate(recordid, path, 101);
					T.showShort(CAMApp.getInstance(), "打卡图片上传成功通知服务器出错");
				}
			}

		};
		
		public GetUrlHandler(String path, String recordid) {
			this.path = path;
			this.recordid = recordid;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 carries the PUT URL and headers, 1 carries only an ossid, 101 means the
			// URL request failed, and 9702 also fails the picture.
			switch (msg.what) {
			case 0: {
				if (msg.obj != null && msg.obj instanceof Bundle) {
					Bundle results = (Bundle) msg.obj;
					ossid = results.getString("extra_ossid");
					String putUrl = results.getString("extra_url");
					ArrayList heads = (ArrayList) results.getSerializable("extra_heads");
					FileUpload mFileUpload = new FileUpload(putUrl,
							new File(path), 
							heads,
							new FileListener(){
						@Override
						public void onSuccess(String Url, byte[] bytes) {
							handler.sendEmptyMessage(0);
						}

						@Override
						public void onProgress(long progress, long total) {
							// Long arithmetic, e.g. 512 of 2048 bytes gives 51200 / 2048 = 25.
							int percent = (int) (progress * 100 / total);
							camApp.updateUploadProgressMap(recordid,
									getPicName(path), percent);
							// The progress map is updated on every callback, but the broadcast is
							// throttled.
							if ((System.currentTimeMillis() - lastNotifyTime) > 500) {
								camApp.sendBroadcast(updateProgressIntent);
								lastNotifyTime = System.currentTimeMillis();
							}
							
							CAMLog.v(TAG, percent + "");
						}

						@Override
						public void onFailure(Exception arg0, String arg1) {
							sendPicStatusUpdate(recordid, path, 101);
							if (arg1 != null) {
								CAMLog.v(TAG, arg1);
							}
							
							if (arg0 != null) {
								CAMLog.v(TAG, arg0.toString());
							}
						}
						
					});
					// Must match the key that sendPicStatusUpdate uses to remove the task.
					String threadId = recordid + getPicName(path);
					mFileUpload.setThreadId(threadId);
					CAMApp.getInstance().getSimpleFileRunnableControlInst().addTask(mFileUpload);
					CAMApp.getInstance().getSimpleFileRunnableControlInst().start(threadId);
				} else {
					sendPicStatusUpdate(recordid, path, 101);
				}
				
				break;
			}
			case 1 : {
				// No file transfer happens here; the handler goes straight to the server
				// notification with the returned ossid.
				if (msg.obj != null && msg.obj instanceof Bundle) {
					Bundle results = (Bundle) msg.obj;
					ossid = results.getString("extra_ossid");
					handler.sendEmptyMessage(0);
				} else {
					sendPicStatusUpdate(recordid, path, 101);
				}
				break;
			}
			case 101: {
				sendPicStatusUpdate(recordid, path, 101);
				if (msg.obj != null && msg.obj instanceof Bundle) {
					Bundle results = (Bundle) msg.obj;
					String errinfo = results.getString("extra_err_info");
					String reminder = "打卡图片请求上传链接失败";
					// A server-supplied error text replaces the default message when it is
					// present.
					if (!StringUtil.isEmpty(errinfo))
						reminder = errinfo;
					T.showShort(CAMApp.getInstance(), reminder);
				}
				break;
			}
			case 9702: {
				sendPicStatusUpdate(recordid, path, 101);
				// Stops the whole service, even if other pictures are still pending.
				stopSelf();
				break;
			}
			default:
				break;
			}

		}
		
		/**
		 * The notification task reports what 0 on success, which gives status 100; any other value
		 * gives failure.
		 */
		private Handler notifyServerHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					sendPicStatusUpdate(recordid, path, 100);
				} else {
					sendPicStatusUpdate(recordid, path, 101);
				}
			}
		};

	}
	
	/**
	 * Receives the MD5 task result: what 0 carries the hash in obj, while 1 and 2 fail the
	 * picture.
	 */
	private class GetMD5Handler extends Handler {
		private String recordid;
		private String path;
		
		public GetMD5Handler(String path, String recordid) {
			this.path = path;
			this.recordid = recordid;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: {
				long fileSize = FileUtil.getFileSizes(path);
				
				// getFileSizes returns -1 when the size cannot be read, and then the upload-URL
				// request is never made.
				if (fileSize != -1) {
					// The request carries the hash, the file size and a new GetUrlHandler for the
					// same picture.
					RequestGetUploadUrl.post(UpLoadCheckOutPicService.this,
							(String) msg.obj, fileSize, 0, new GetUrlHandler(path, recordid));
				} else {
					T.showShort(CAMApp.getInstance(), "打卡图片文件大小获取失败");
					sendPicStatusUpdate(recordid, path, 101);
				}
				break;
			}
			case 1: {
				sendPicStatusUpdate(recordid, path, 101);
				break;
			}
			case 2: {
				sendPicStatusUpdate(recordid, path, 101);
				break;
			}
			}
		}

	}
	

	/**
	 * Reuses the single intent created in onStartCommand, so it must not be called before that
	 * intent exists.
	 */
	private void sendUploadStartEndBroad(String tenantid, boolean isRunning) {
		uploadStartEndIntent.putExtra(IS_RUNNING, isRunning);
		uploadStartEndIntent.putExtra(TENANT, tenantid);
		sendBroadcast(uploadStartEndIntent);
	}
}
