/*
 * Background service that uploads a batch of mission pictures given in its start intent, running
 * one chain of asynchronous steps for each picture. For each file it computes an MD5 and asks the
 * server for an upload URL. It then transfers the file through the app's shared task controller
 * and notifies the server with the returned ossid. Finally it stores the new file id in the
 * database and renames the local files. Failures along the chain, and the final rename result, go
 * through sendPicStatusUpdate, which broadcasts the outcome and removes the picture from the
 * pending map; when that map becomes empty the service clears its upload tenant and stops itself.
 * Each handler carries its picture's path, record id and tenant, while instance fields hold the
 * shared executor, URL object and broadcast intent.
 */
package com.cyvonia.cam.android.mission.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cyvonia.cam.android.communication.http.RequestGetUploadUrl;
import com.cyvonia.cam.android.communication.task.GetFileMD5Task;
import com.cyvonia.cam.android.customerinfo.util.ParseUtil;
import com.cyvonia.cam.android.mission.bean.Mission;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.FileUpNotifyServerTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.exception.ConfigException;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.FileUpload;
import com.cyvonia.cam.android.phone.uploadphoto.task.RenameTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.FailUploadConfig;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class MissionPicUploadService extends Service {
	private CAMApp camApp = null;

	/**
	 * Pending pictures, keyed by the name taken from each PicInfo, with the list index as the
	 * value; an entry is removed when its picture is reported, and an empty map stops the service.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * A single broadcast intent is reused for every update, so extras set for one picture stay on
	 * it for the next broadcast unless they are overwritten.
	 */
	private Intent updateProgressIntent;

	// 记录上传（成功）状态提示状态
	public static final int STATUS_SUCCESS = 0;
	/**
	 * These status values are produced by getPicRunningStatus from the progress codes 100 and 101.
	 */
	public static final int STATUS_FAIL = 1;
	public static final int STATUS_RUNNING = 2;
	/**
	 * Function code passed with the tenant setting, the upload-URL request, fail-info removal, the
	 * notify JSON and the notify and rename tasks.
	 */
	private static final int function = 17;

	public static final String RUN_STATUS = "run_status";
	/**
	 * In every broadcast made here, PROGRESS is 100 on success and 101 on failure.
	 */
	public static final String PROGRESS = "progress";
	public static final String TENANT = "tenant";
	/**
	 * OLDNAME and NEWNAME also serve as the keys for the source and target paths in each rename
	 * map built by getNameMapList.
	 */
	public static final String OLDNAME = "oldname";
	public static final String NEWNAME = "newname";
	public static final String RECORDID = "recordid";

	/**
	 * Intent extra holding the ArrayList of PicInfo to upload.
	 */
	public static final String FILES = "files";
	/**
	 * Taken from the app or, if that is null, from config; the notify step uses it to build the
	 * NotifyFileUpload address.
	 */
	private RequestURL urlObj = null;

	private static final String TAG = "respone" + " UploadMissionService";
	/**
	 * On API 11 and later, MD5, notify and rename tasks all share this one worker thread, so they
	 * run one at a time in submission order across all pictures.
	 */
	private ExecutorService es = Executors.newSingleThreadExecutor();
	private String tenant = "";
	/**
	 * Values of 11 and up use executeOnExecutor with es; lower values use plain execute.
	 */
	private int sdkVersion;// 通过此标记来判断SDK版本，使用不同的execute方法

	@Override
	public IBinder onBind(Intent arg0) {

		// Returns null, so clients can only start this service, not bind to it.
		return null;
	}

	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Reads the batch from the intent and queues one upload chain per picture; the loop only
	 * queues work, so the method returns at once. START_NOT_STICKY means the system does not
	 * recreate the service with a null intent after killing it.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		sdkVersion = Build.VERSION.SDK_INT;
		camApp = (CAMApp) getApplication();
		updateProgressIntent = new Intent("mission_pic_upload_intent_filter");
		tenant = intent.getStringExtra("tenantid");
		String recordId = intent.getStringExtra("extra_recordid");
		// files must not be null; an empty list queues nothing, so sendPicStatusUpdate is never
		// called and the service does not stop itself.
		ArrayList<PicInfo> files = (ArrayList<PicInfo>) intent.getSerializableExtra(FILES);
		String tenantId = intent.getStringExtra("tenantid");
		camApp.setUploadServiceTenant(tenantId, function);
		urlObj = camApp.getRequestUrl();
		// Falls back to the configured URL. If that throws ConfigException, urlObj stays null and
		// the later notify step fails inside its try block, which marks the picture as failed.
		if (urlObj == null) {
			try {
				urlObj = camApp.getRequestUrlInConfig();
			} catch (ConfigException e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < files.size(); i++) {
			PicInfo picinfo = files.get(i);
			map.put(picinfo.getPicName(), String.valueOf(i));
			CAMLog.v("respone", "循环上传图片");
			// The file is looked up in the wait-upload mission directory, under its name with the
			// cam suffix applied.
			uploadPicCloud(getPicFilePath(picinfo.getPicName()), recordId, tenantId);
		}
		return START_NOT_STICKY;
	}

	private String getPicName(String path) {
		// Returns the text after the last '/', for example "/a/b/x.jpg" gives "x.jpg"; with no
		// '/', lastIndexOf gives -1, so the whole string is returned.
		return path.substring(path.lastIndexOf("/") + 1);
	}

	/**
	 * Path of a picture still waiting to upload; getSucPicPath builds the matching path in the
	 * mission directory under the new name.
	 */
	private String getPicFilePath(String oldName) {
		return FileUtils.getWaitUpImagePathDir(FileUtils.waitMissionImageDir) + File.separator
				+ PhotoTransfer.getCamSuffixPicName(oldName);
	}

	private String getSucPicPath(String newName) {
		return FileUtils.getMissionFilePathDir() + File.separator + PhotoTransfer.getCamSuffixPicName(newName);
	}

	/**
	 * 上传图片
	 * 
	 */
	private void uploadPicCloud(String path, String recordid, String tenant) {
		// The MD5 result reaches GetMD5Handler, which passes path, record id and tenant on to the
		// URL request.
		if (sdkVersion >= 11)
			new GetFileMD5Task(path, new GetMD5Handler(path, recordid, tenant)).executeOnExecutor(es, 0);
		else
			new GetFileMD5Task(path, new GetMD5Handler(path, recordid, tenant)).execute(0);
	}

	private void sendPicStatusUpdate(String recordid, String path, String newname, int progress) {
		// The task key is the record id plus the file name, the same threadId used when the
		// transfer was added.
		CAMApp.getInstance().getSingleEsRunnableControlInst().removeTask(recordid + getPicName(path));
		// Only a finished upload (100) clears the stored failure entry; a failure (101) leaves it
		// in place.
		if (progress == 100) {
			FailUploadConfig.removeFailInfo(camApp, tenant, recordid, getPicName(path), function);
		}
		// Runs for success and failure alike, so each reported picture leaves the pending map.
		removeNoFinishMap(path, getPicRunningStatus(progress));
		sendUploadProgress(tenant, recordid, getPicName(path), newname, progress);
	}

	private int getPicRunningStatus(int progress) {
		// For example, 100 gives STATUS_SUCCESS, 101 gives STATUS_FAIL, and any other value, such
		// as 50, gives STATUS_RUNNING.
		switch (progress) {
		case 100:
			return STATUS_SUCCESS;
		case 101:
			return STATUS_FAIL;
		}
		return STATUS_RUNNING;
	}

	private void removeNoFinishMap(String path, int progress) {
		// The key used is the last path segment, so an entry is removed only when that segment
		// equals a name stored in onStartCommand.
		map.remove(getPicName(path));
		if (map.size() == 0) {
			CAMLog.v(TAG, "stop upservice");
			camApp.setUploadServiceTenant("", function);
			stopSelf();
		}
	}

	/**
	 * 上传图片完毕之后更改图片名称
	 * 
	 */
	private void updatePicInfo(String tenant, String recordid, String oldname, String fileid) {
		String newname = PhotoTransfer.getCamSuffixPicName(fileid);
		CAMLog.v(TAG, "saveWaitUploadPics id=" + oldname + " id=" + fileid);
		// These database writes use the app's current tenant, not the tenant parameter; the
		// parameter only reaches the rename handler.
		CAMApp.getInstance().getMissionPicDbHelper(CAMApp.getInstance().getTenant()).updPicProgress(oldname, 100);
		CAMApp.getInstance().getMissionPicDbHelper(CAMApp.getInstance().getTenant()).updPicId(oldname, fileid);
		CAMApp.getInstance().getMissionPicDbHelper(CAMApp.getInstance().getTenant()).updUploading(fileid, 0);
		// Renames the waiting file, and its small_ copy if one exists, to the new name; the
		// outcome reaches RenameFinishHandler.
		if (sdkVersion >= 11) {
			new RenameTask(CAMApp.getInstance(), new RenameFinishHandler(tenant, recordid, oldname, fileid), function)
					.executeOnExecutor(es, getNameMapList(oldname, newname));
		} else {
			new RenameTask(CAMApp.getInstance(), new RenameFinishHandler(tenant, recordid, oldname, fileid), function)
					.execute(getNameMapList(oldname, newname));
		}
	}

	/**
	 * Returns an empty list if either name is empty; otherwise it holds one pair for the main
	 * file, plus a second pair for small_<oldname> if that file exists.
	 */
	private ArrayList<HashMap<String, String>> getNameMapList(String oldname, String newname) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		if (StringUtil.isEmpty(oldname) || StringUtil.isEmpty(newname))
			return list;
		HashMap<String, String> nameMap = new HashMap<String, String>();
		nameMap.put(OLDNAME, getPicFilePath(oldname));
		nameMap.put(NEWNAME, getSucPicPath(newname));
		list.add(nameMap);
		// An error while checking for the thumbnail is only logged, so the main file's rename
		// still goes ahead.
		try {
			File oldFile = new File(getPicFilePath("small_" + oldname));
			if (oldFile.exists()) {
				HashMap<String, String> nameMap1 = new HashMap<String, String>();
				nameMap1.put(OLDNAME, getPicFilePath("small_" + oldname));
				nameMap1.put(NEWNAME, getSucPicPath("small_" + newname));
				list.add(nameMap1);
			}
		} catch (Exception e) {
			CAMLog.v(TAG, e.toString());
		}
		return list;

	}

	// 发送服务上传状态，主要针对一个提示
	private void sendUploadProgress(String tenant, String recordid, String oldname, String newname, int progress) {
		updateProgressIntent.putExtra(PROGRESS, progress);
		updateProgressIntent.putExtra(TENANT, tenant);
		updateProgressIntent.putExtra(OLDNAME, oldname);
		updateProgressIntent.putExtra(RECORDID, recordid);
		// Failure updates pass a null newname, so any NEWNAME from an earlier update stays on the
		// reused intent.
		if (!StringUtil.isEmpty(newname))
			updateProgressIntent.putExtra(NEWNAME, newname);
		sendBroadcast(updateProgressIntent);
	}

	private void sendUploadSuccess(String recordid) {
		// Refreshes only the record id; all other extras are whatever the previous update left.
		// RenameFinishHandler calls this just before the success update for the same picture.
		updateProgressIntent.putExtra(RECORDID, recordid);
		sendBroadcast(updateProgressIntent);
	}

	private void updateDBPro(String recordid, String oldName, String fileId) {
		// Marks the first picture whose name equals oldName as uploaded, with its new name and id,
		// then rebuilds the memo string from the list; the memo is rebuilt even when no picture
		// matches.
		Mission failureMission = camApp.getMissionInfoDbHelper(tenant).selectMission(recordid);
		if (failureMission != null) {
			ArrayList<PicInfo> pics = failureMission.getPic();
			if (pics != null && pics.size() > 0) {
				for (int i = 0; i < pics.size(); i++) {
					PicInfo p = pics.get(i);
					if (p.getPicName().equals(oldName)) {
						p.setUpload_progress(100);
						p.setPicName(PhotoTransfer.getCamSuffixPicName(fileId));
						p.setFileid(fileId);
						break;
					}
				}
			}
			failureMission.setMemo(ParseUtil.getPicInfoString(pics));
		}
	}

	/**
	 * A what of 0 carries the MD5 string in obj and leads to the upload-URL request; 1 and 2
	 * report failure; any other code is ignored.
	 */
	private class GetMD5Handler extends Handler {
		private String path;
		private String recordid;
		private String tenant;

		public GetMD5Handler(String path, String recordid, String tenant) {
			this.path = path;
			this.recordid = recordid;
			this.tenant = tenant;
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// A size of -1 means the size could not be read; otherwise the size is sent with
				// the MD5 in the URL request.
				long tmpLong = FileUtil.getFileSizes(path);
				if (tmpLong != -1) {
					RequestGetUploadUrl.post(MissionPicUploadService.this, (String) msg.obj, tmpLong, function,
							new GetUrlHandler(path, recordid, tenant));
				} else {
					T.showShort(CAMApp.getInstance(), "工作申请图片文件大小获取失败");
					sendPicStatusUpdate(recordid, path, null, 101);
					CAMLog.v("respone", "图片路径错误");
				}
				break;
			case 2:// 文件md5计算失败，所以给为空
				sendPicStatusUpdate(recordid, path, null, 101);
				CAMLog.v("respone", "上传图片失败MD5_IS_NULL");
				break;
			case 1:
				sendPicStatusUpdate(recordid, path, null, 101);
				CAMLog.v("respone", "上传图片失败FILE_BEAN_IS_NULL");
				break;
			default:
				break;
			}

		}
	}

	/**
	 * A what of 0 starts a transfer to the returned URL. 1 skips the transfer and goes straight to
	 * notification with the returned ossid. 101 reports failure and shows a toast. 9702 reports
	 * failure and stops the whole service.
	 */
	private class GetUrlHandler extends Handler {
		private String path;
		private String recordid;
		private String tenant;
		/**
		 * Time of the last progress tick; onProgress only updates it when more than 500 ms have
		 * passed.
		 */
		private long lastNotifyTime = 0;
		/**
		 * Set by a what 0 or what 1 reply and read by the notify handler; stays null if neither
		 * reply arrives.
		 */
		private String ossid;

		public GetUrlHandler(String path, String recordid, String tenant) {
			this.path = path;
			this.recordid = recordid;
			this.tenant = tenant;
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (msg.obj == null || !(msg.obj instanceof Bundle)) {
					CAMLog.v("respone", "发送结束失败");
					sendPicStatusUpdate(recordid, path, null, 101);
				} else {
					Bundle bundle = (Bundle) msg.obj;
					ossid = bundle.getString("extra_ossid");
					String url = bundle.getString("extra_url");
					ArrayList heads = (ArrayList) bundle.getSerializable("extra_heads");
					CAMLog.v("respone", "url=" + url);
					FileUpload fileUpload = new FileUpload(url, new File(path), heads, new FileListener() {
						@Override
						public void onSuccess(String successMsg, byte[] response) {
							CAMLog.v("respone", "发送结束成功");
							// Hands off to handler, which posts the notify request on the
							// executor.
							handler.sendEmptyMessage(0);
						}

						@Override
						public void onProgress(long l, long all) {
							// Percentage sent so far, for example 512 of 2048 bytes gives 25; all
							// must not be zero.
							long tmp = l * 100 / all;
							if (System.currentTimeMillis() - lastNotifyTime > 500) {
								lastNotifyTime = System.currentTimeMillis();
							}
						}

						@Override
						public void onFailure(Exception e, String reason) {
							CAMLog.v("respone", "发送结束失败" + reason);
							sendPicStatusUpdate(recordid, path, null, 101);
						}
					});
					// This is the same key that sendPicStatusUpdate later removes from the
					// controller.
					String threadId = recordid + getPicName(path);
					fileUpload.setThreadId(threadId);
					CAMApp.getInstance().getSingleEsRunnableControlInst().addTask(fileUpload);
					CAMApp.getInstance().getSingleEsRunnableControlInst().start(threadId);
				}
				break;
			case 101:
				sendPicStatusUpdate(recordid, path, null, 101);
				if (msg.obj != null && msg.obj instanceof Bundle) {
					Bundle bundle = (Bundle) msg.obj;
					String errMsg = bundle.getString("extra_err_info");
					T.showShort(CAMApp.getInstance(), StringUtil.isEmpty(errMsg) ? "图片请求上传链接失败" : errMsg);
				}
				break;
			case 1:
				if (msg.obj != null && msg.obj instanceof Bundle) {
					Bundle bundle = (Bundle) msg.obj;
					ossid = bundle.getString("extra_ossid");
					handler.sendEmptyMessage(0);
				} else {
					sendPicStatusUpdate(recordid, path, null, 101);
				}
				break;
			// Stops the service at once, even while other pictures are still pending.
			case 9702:
				sendPicStatusUpdate(recordid, path, null, 101);
				stopSelf();
				break;
			default:
				break;
			}
		}

		/**
		 * Runs after the file transfer succeeds. It tells the server which ossid, record and
		 * picture belong together. Without an ossid, nothing is sent and the picture is marked as
		 * failed.
		 */
		private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (!StringUtil.isEmpty(ossid)) {
					try {
						// Posts ossid, recordid, picture name and function as UTF-8 JSON; any
						// exception while building or queueing the request marks the picture as
						// failed.
						FileUpNotifyServerTask notifyServerTask = new FileUpNotifyServerTask(CAMApp.getInstance(),
								notifyServerHandler, null, function);
						HttpPost httpPost = new HttpPost(urlObj
								.req(RequestURL.Path.NotifyFileUpload));
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("ossid", ossid);
						jsonObject.put("recordid", recordid);
						jsonObject.put("picname", getPicName(path));
						jsonObject.put("function", function);
						CAMLog.v("respone", "图片上传成功通知服务器" + jsonObject.toString());
						StringEntity param = new StringEntity(jsonObject.toString(), "utf-8");
						httpPost.setEntity(param);
						if (sdkVersion >= 11)
							notifyServerTask.executeOnExecutor(es, new HttpJson(httpPost));
						else
							notifyServerTask.execute(new HttpJson(httpPost));

					} catch (Exception e) {
						CAMLog.v("respone", e.toString());
						sendPicStatusUpdate(recordid, path, null, 101);
					}
				} else {
					CAMLog.v("respone", "未获取到ossid，图片上传失败");
					sendPicStatusUpdate(recordid, path, null, 101);
				}
			};
		};

		private Handler notifyServerHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A what of 0 with a String obj carries the server file id, which starts the
				// database update and rename; any other what marks the picture as failed.
				if (msg.what == 0) {
					if (msg.obj == null || !(msg.obj instanceof String)) {
					} else {
						updatePicInfo(tenant, recordid, getPicName(path), (String) msg.obj);
					}
				} else {
					sendPicStatusUpdate(recordid, path, null, 101);
				}
			}
		};
	}

	/**
	 * On rename success (0) it broadcasts, reports 100 with the new name, clears fail info and
	 * updates the mission record; on rename failure (1) it reports 101.
	 */
	private class RenameFinishHandler extends Handler {
		private String tenant;
		private String recordid;
		private String oldname;
		private String fileid;
		private long submitTime = 0;

		public RenameFinishHandler(String tenant, String recordid, String oldname, String fileid) {
			this.tenant = tenant;
			this.oldname = oldname;
			this.recordid = recordid;
			this.fileid = fileid;
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				sendUploadSuccess(recordid);
				// Rebuilds the waiting path from oldname, so getPicName yields the same key used
				// for the pending map and the transfer task.
				sendPicStatusUpdate(recordid, getPicFilePath(oldname), PhotoTransfer.getCamSuffixPicName(fileid),
						100);
				// getPicName(oldname) returns oldname itself unless it contains a '/'.
				FailUploadConfig.removeFailInfo(camApp, tenant, recordid, getPicName(oldname), function);
				updateDBPro(recordid, oldname, fileid);
				break;
			case 1:
				CAMLog.v(TAG, "rename failed");
				sendPicStatusUpdate(recordid, getPicFilePath(oldname), PhotoTransfer.getCamSuffixPicName(fileid),
						101);
				break;
			}
			super.handleMessage(msg);
		}
	}
}
