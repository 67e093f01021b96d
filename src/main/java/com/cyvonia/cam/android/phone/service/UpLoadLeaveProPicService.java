/*
 * Uploads leave-proof pictures in the background for one tenant and staff id taken from the start
 * intent. For each picture it records a failure entry, then after a 500 ms delay it gets a file
 * digest, asks for an upload URL, streams the file and notifies the server with the returned
 * ossid. Per-picture progress goes into the app's progress map as 0 to 100, with 101 for failure,
 * and each change is followed by a broadcast. The shared map of pending picture names shrinks as
 * pictures finish. When it is empty, the service clears the upload tenant, broadcasts the final
 * status and stops itself.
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

public class UpLoadLeaveProPicService extends Service {
	/**
	 * Broadcast actions: the first announces that the progress map changed, the second carries
	 * RUN_STATUS and TENANT when a run starts or ends.
	 */
	public static final String UPDATE_LEAVE_PROGRESS_INTENT_FILTER = "update_leave_progress_intent_filter";
	public static final String UPLOAD_LEAVE_STARTEND_INTENT_FILTER = "upload_leave_startend_intent_filter";
	public static final String FILES = "files";
	public static final String TENANT = "tenant";
	public static final String RUN_STATUS = "run_status";
	public static final String IS_RUNNING = "is_running";
	/**
	 * Values sent under RUN_STATUS; getPicRunningStatus derives them from progress, so 100 gives
	 * STATUS_SUCCESS and 101 gives STATUS_FAIL.
	 */
	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_FAIL = 1;
	public static final int STATUS_RUNNING = 2;
	private Intent updateProgressIntent;
	private Intent uploadStartEndIntent;
	private CAMApp camApp = null;
	private String tenant = "";
	/**
	 * 文件集
	 */
	private ArrayList<PicInfo> picInfos = null;
	/**
	 * Pending pictures keyed by picture name, with the list index as value; the service stops once
	 * this empties.
	 */
	private HashMap<String, String> map = null;
	/**
	 * Taken from the app, or read from config when the app has none; it builds the upload and
	 * notify URLs.
	 */
	private RequestURL urlObj = null;
	/**
	 * 当前传输的图片进度
	 */
	private int currentProress = 0;
	/**
	 * Staff id from the start intent, used only in the multipart upload URL.
	 */
	private String selfId = "";

	private static final String TAG = "respone leaveservice";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		camApp = (CAMApp) getApplication();
		picInfos = (ArrayList<PicInfo>) intent
				.getSerializableExtra(UpLoadLeaveProPicService.FILES);
		tenant = intent.getStringExtra("tenantid");
		selfId = intent.getStringExtra("staffid");
		// Registers the tenant as having a running upload of kind 3; every stop path in this class
		// passes "" to clear it again.
		camApp.setUploadServiceTenant(tenant, 3);
		urlObj = camApp.getRequestUrl();
		if (urlObj == null) {
			try {
				urlObj = camApp.getRequestUrlInConfig();
			} catch (ConfigException e) {
				e.printStackTrace();
				camApp.setUploadServiceTenant("", 3);
				// With no usable URL source the service ends at once, and START_NOT_STICKY keeps
				// the system from restarting it.
				stopSelf(startId);
				return Service.START_NOT_STICKY;
			}
		}
		// Each is built once and reused, so later putExtra calls overwrite earlier extras.
		updateProgressIntent = new Intent(UPDATE_LEAVE_PROGRESS_INTENT_FILTER);
		uploadStartEndIntent = new Intent(UPLOAD_LEAVE_STARTEND_INTENT_FILTER);
		map = new HashMap<String, String>();

		sendUploadStartEndBroad(tenant, STATUS_RUNNING);

		// Every picture is added to map before any skip check, so skipped pictures
		// (already-running task, null urlObj) stay pending. The service then never
		// reaches the empty-map stop for them.
		for (int i = 0; i < picInfos.size(); i++) {
			map.put(picInfos.get(i).getPicName(), String.valueOf(i));
			if (camApp.getAsyncTaskMap().containsKey(
					RequestURL.Path.PictureUpload.name() + "_leave_"
							+ picInfos.get(i).getRecordId() + "_"
							+ picInfos.get(i).getPicName())) {
				continue;
			}
			if (urlObj == null) {
				continue;
			}
			// Each picture that gets past the skip checks is the one at index i.
			final PicInfo nextTransFile = picInfos.get(i);
			if (nextTransFile == null) {
				continue;
			}
			// The picture starts at 0 in the progress map before the delayed upload begins.
			camApp.updateUploadLeaveProgressMap(nextTransFile.getRecordId(),
					nextTransFile.getPicName(), 0);
			sendBroadcast(updateProgressIntent);

			// onStartCommand runs on the main thread, so this Handler, and the delayed upload it
			// posts, run on the main looper.
			Handler handle = new Handler();
			// The failure entry is saved before the upload and is removed only at progress 100, so
			// a picture that never completes keeps it.
			FailUploadConfig.failUpInfoSave(UpLoadLeaveProPicService.this,
					tenant, nextTransFile.getRecordId(),
					nextTransFile.getPicName(), 3);
			handle.postDelayed(new Runnable() {
				@Override
				public void run() {
					uploadPicCloud(getPicFilePath(nextTransFile.getPicName()),
							nextTransFile.getRecordId());
					CAMLog.v(TAG, nextTransFile.getPicName());
				}
			}, 500);
		}

		// If the process is killed, the same intent with the same picture list is delivered again.
		return Service.START_REDELIVER_INTENT;
	}

	private String[] changeString2Array(String origin) {
		String[] files = new String[1];
		files[0] = origin;
		return files;
	}

	/**
	 * 上传图片
	 * 
	 * @param tempfiles
	 */
	public void uploadPhoto(String tempfiles, final String recordid) {
		// The task is stored under the key "PictureUpload_leave_<recordid>_<picname>", which
		// onStartCommand checks to skip pictures that are already uploading.
		HttpMultipartPost post = new HttpMultipartPost(camApp,
				urlObj.reqUploadPic(tenant, selfId, recordid, "3"), tempfiles);
		post.setCallBack(new HttpMultipartPost.CallBack() {
			@Override
			public void update(Integer integer) {
				currentProress = integer;
				camApp.updateUploadLeaveProgressMap(recordid,
						getPicName(tempfiles), currentProress);
				camApp.sendBroadcast(updateProgressIntent);
				CAMLog.v(TAG, "picname:" + getPicName(tempfiles) + " progress:"
						+ currentProress);
			}
		});

		post.setCallBackMsg(new HttpMultipartPost.CallBackMsg() {

			@Override
			public void msg(JSONObject obj) {
				// The key is removed before the result is checked, so a finished post no longer
				// causes a later start to skip this picture.
				camApp.getAsyncTaskMap().remove(
						RequestURL.Path.PictureUpload.name() + "_leave_" + recordid + "_"
								+ getPicName(tempfiles));
				CAMLog.v(TAG, obj.toString());
				if (Helper.check(obj)) {
					camApp.updateUploadLeaveProgressMap(recordid,
							getPicName(tempfiles), 100);
					camApp.sendBroadcast(updateProgressIntent);
					FailUploadConfig.removeFailInfo(camApp, tenant, recordid,
							getPicName(tempfiles), 3);

					// Success and failure both remove the picture. The last picture to finish
					// decides whether the end broadcast says STATUS_SUCCESS or STATUS_FAIL.
					map.remove(getPicName(tempfiles));
					if (map.size() == 0) {
						CAMLog.v(TAG, "stop upservice");
						camApp.setUploadServiceTenant("", 3);
						sendUploadStartEndBroad(tenant, STATUS_SUCCESS);
						stopSelf();
					}
				} else {
					Helper.getErrCode(obj);
					Helper.getErrReason(obj);

					FailUploadConfig.failUpInfoSave(camApp, tenant, recordid,
							getPicName(tempfiles), 3);
					camApp.updateUploadLeaveProgressMap(recordid,
							getPicName(tempfiles), 101);
					camApp.sendBroadcast(updateProgressIntent);

					map.remove(getPicName(tempfiles));
					if (map.size() == 0) {
						CAMLog.v(TAG, "stop upservice");
						camApp.setUploadServiceTenant("", 3);
						sendUploadStartEndBroad(tenant, STATUS_FAIL);
						stopSelf();
					}
				}
			}
		});
		post.execute();
		camApp.getAsyncTaskMap().put(
				RequestURL.Path.PictureUpload.name() + "_leave_" + recordid + "_"
						+ getPicName(tempfiles), post);
		CAMLog.v("respone leave service", "uploadPhotopost.execute()");
	}

	private void sendUploadStartEndBroad(String tenant, int runStatus) {
		uploadStartEndIntent.putExtra(UpLoadLeaveProPicService.RUN_STATUS,
				runStatus);
		uploadStartEndIntent.putExtra(UpLoadLeaveProPicService.TENANT, tenant);
		sendBroadcast(uploadStartEndIntent);
	}

	/**
	 * Starts the chain of steps: the digest task reports to GetMD5Handler, which requests a URL
	 * handled by GetUrlHandler.
	 */
	private void uploadPicCloud(String file, String recordid) {
		GetFileMD5Task task = new GetFileMD5Task(file, new GetMD5Handler(file,
				recordid));
		task.execute(0);
	}

	/**
	 * Holds the path and record id of one picture so that the async digest result can be matched
	 * to it.
	 */
	private class GetMD5Handler extends Handler {
		private String path;
		private String recordid;

		public GetMD5Handler(String path, String recordid) {
			this.path = path;
			this.recordid = recordid;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 获取图片大小
				long size = FileUtil.getFileSizes(path);
				// A size of -1 marks the picture as failed (101) without asking for an upload URL.
				if (size == -1) {
					T.showShort(CAMApp.getInstance(), "请假图片文件大小获取失败");
					sendPicStatusUpdate(recordid, path, 101);

				} else {
					// msg.obj is passed on as a String with the file size. The URL reply goes to a
					// new GetUrlHandler for the same picture.
					RequestGetUploadUrl.post(
							UpLoadLeaveProPicService.this, (String) msg.obj,
							size, 2, new GetUrlHandler(path, recordid));
				}
				break;
			// Results 1 and 2 from the digest task are both treated as failure.
			case 1:
				sendPicStatusUpdate(recordid, path, 101);
				break;
			case 2:
				sendPicStatusUpdate(recordid, path, 101);
				break;
			}
		}
	}

	/**
	 * This is the single place where a picture ends, whatever the outcome. It removes the runnable
	 * whose id is recordid + picName, the same id set at threadId. At 100 it also clears the
	 * failure entry and moves the file from the wait folder to the leave-proof folder. It then
	 * drops the picture from map with a status derived from progress.
	 */
	private void sendPicStatusUpdate(String recordid, String path, int progress) {
		camApp.updateUploadLeaveProgressMap(recordid, getPicName(path),
				progress);
		camApp.sendBroadcast(updateProgressIntent);
		CAMApp.getInstance().getSimpleFileRunnableControlInst()
				.removeTask(recordid + getPicName(path));

		if (progress == 100) {
			FailUploadConfig.removeFailInfo(camApp, tenant, recordid,
					getPicName(path), 3);
			FileUtils.moveUping2Uped(path, getSucPicPath(getPicName(path)));
		}
		removeNoFinishMap(path, getPicRunningStatus(progress));
	}

	/**
	 * Handles the upload-URL reply for one picture. It keeps the ossid so the notify step can send
	 * it once the file is stored.
	 */
	private class GetUrlHandler extends Handler {
		private String path;
		private String recordid;
		private String ossid;
		/**
		 * Lets onProgress send at most one broadcast every 500 ms, while the map value is still
		 * updated on every call.
		 */
		private long lastNotifyTime = 0;

		public GetUrlHandler(String path, String recordid) {
			this.path = path;
			this.recordid = recordid;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (msg.obj != null && msg.obj instanceof Bundle) {
					Bundle b = (Bundle) msg.obj;
					ossid = b.getString("extra_ossid");
					String url = b.getString("extra_url");
					ArrayList heads = (ArrayList) b.getSerializable("extra_heads");
					FileUpload upload = new FileUpload(url, new File(path),
							heads, new FileListener() {

								@Override
								public void onSuccess(String download, byte[] data) {
									// A finished stream triggers the notify step, which needs the
									// ossid stored above.
									handler.sendEmptyMessage(0);
								}

								@Override
								public void onProgress(long countSize,
										long totalSize) {
									// The multiplication is done in long before the cast. For
									// example, 512 of 2048 bytes gives 100*512/2048 = 25.
									int progress = (int) (100 * countSize / totalSize);
									camApp.updateUploadLeaveProgressMap(
											recordid, getPicName(path),
											progress);
									if (System.currentTimeMillis()
											- lastNotifyTime > 500) {
										camApp.sendBroadcast(updateProgressIntent);
										lastNotifyTime = System
												.currentTimeMillis();
									}

								}

								@Override
								public void onFailure(Exception e, String msg) {
									sendPicStatusUpdate(recordid, path, 101);
								}
							});
					// The same id is used by sendPicStatusUpdate to remove the runnable when the
					// picture ends.
					String threadId = recordid + getPicName(path);
					upload.setThreadId(threadId);
					CAMApp.getInstance().getSimpleFileRunnableControlInst()
							.addTask(upload);
					CAMApp.getInstance().getSimpleFileRunnableControlInst()
							.start(threadId);
				} else {
					sendPicStatusUpdate(recordid, path, 101);
				}
				break;
			case 1:
				// only the oss id is returned, notify the server directly
				if (msg.obj != null && msg.obj instanceof Bundle) {
					ossid = ((Bundle) msg.obj).getString("extra_ossid");
					handler.sendEmptyMessage(0);
				} else {
					sendPicStatusUpdate(recordid, path, 101);
				}
				break;
			// Marks the picture failed, then shows the server's error text, or a default message
			// when that text is empty.
			case 101:
				sendPicStatusUpdate(recordid, path, 101);
				if (msg.obj != null && msg.obj instanceof Bundle) {
					Bundle bundle = (Bundle) msg.obj;
					String err = bundle.getString("extra_err_info");
					T.showShort(CAMApp.getInstance(),
							StringUtil.isEmpty(err) ? "请假图片请求上传链接失败" : err);
				}
				break;
			// Marks the picture failed and calls stopSelf() right away, even if other pictures are
			// still pending in map.
			case 9702:
				sendPicStatusUpdate(recordid, path, 101);
				stopSelf();
				break;
			}
		}

		/**
		 * Posts the notify request with ossid, recordid, picname and function 2, and ignores
		 * msg.what. With an empty ossid nothing is sent and the picture is not marked finished.
		 */
		private Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (!StringUtil.isEmpty(ossid)) {
					try {
						FileUpNotifyServerTask notifyTask = new FileUpNotifyServerTask(
								CAMApp.getInstance(), notifyServerHandler, null,
								2);
						HttpPost request = new HttpPost(urlObj
								.req(RequestURL.Path.NotifyFileUpload));
						JSONObject obj = new JSONObject();
						obj.put("ossid", ossid);
						obj.put("recordid", recordid);
						obj.put("picname", getPicName(path));
						obj.put("function", 2);
						CAMLog.v(TAG, "请假图片上传成功通知服务器" + obj.toString());
						StringEntity entity = new StringEntity(obj.toString(),
								"utf-8");
						request.setEntity(entity);
						notifyTask.execute(new HttpJson(request));
					} catch (Exception e1) {
						sendPicStatusUpdate(recordid, path, 101);
						T.showShort(CAMApp.getInstance(),
								"请假图片上传成功通知服务器出错");
					}
				}
			}

		};

		/**
		 * A reply of 0 from the notify task marks the picture done (100); any other value marks it
		 * failed (101).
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
	 * The runStatus of the last picture removed becomes the end status of the whole run.
	 */
	private void removeNoFinishMap(String filepath, int runStatus) {
		map.remove(getPicName(filepath));
		if (map.size() == 0) {
			CAMLog.v(TAG, "stop upservice");
			camApp.setUploadServiceTenant("", 3);
			sendUploadStartEndBroad(tenant, runStatus);
			stopSelf();
		}
	}

	/**
	 * 获取图片名称
	 * 
	 * @param filepath
	 * @return
	 */
	private String getPicName(String filepath) {
		// For example, "/a/b/c.jpg" has its last slash at index 4, so this gives "c.jpg"; a name
		// with no slash gives -1 and the whole string.
		int begin = filepath.lastIndexOf("/");
		return filepath.substring(begin + 1);
	}

	/**
	 * Pictures are read from the leave wait folder, and after success they are moved to the folder
	 * built by getSucPicPath.
	 */
	private String getPicFilePath(String fileName) {
		return FileUtils.getWaitUpImagePathDir(FileUtils.waitLeaveImageDir)
				+ File.separator + fileName;
	}

	private String getSucPicPath(String fileName) {
		return FileUtils.getLeaveProveImagePathDir() + File.separator
				+ fileName;
	}

	/**
	 * Any progress value other than 100 or 101 counts as still running.
	 */
	private int getPicRunningStatus(int progress) {
		switch (progress) {
		case 100:
			return STATUS_SUCCESS;
		case 101:
			return STATUS_FAIL;
		default:
			return STATUS_RUNNING;
		}
	}

}
