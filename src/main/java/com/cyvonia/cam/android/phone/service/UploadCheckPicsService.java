/*
 * Uploads a batch of check-in pictures in the background and broadcasts the outcome. Each picture
 * from the start intent passes through a chain of handlers: GetFileMD5Task computes its MD5, an
 * upload URL is requested with that MD5 and the file size, and a FileUpload task keyed by the
 * returned ossid sends the file. After every picture has uploaded, the collected ossids are posted
 * to the server in one notification, and the file ids in the reply are used to rename each local
 * file to its id plus ".cam". When every rename has finished, one of four success broadcasts
 * carries the ids and the caller's extras, and the service stops.
 */
package com.cyvonia.cam.android.phone.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.cam.android.communication.http.RequestGetUploadUrl;
import com.cyvonia.cam.android.communication.task.GetFileMD5Task;
import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.newmission.bean.MissionWork;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.task.FileUploadNotifyServerTask;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.FileUpload;
import com.cyvonia.cam.android.phone.uploadphoto.task.RenameTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.util.fileupload.UpTranseferQueue;
import com.cyvonia.cam.android.project.bean.ProjectWork;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class UploadCheckPicsService extends Service {

	/**
	 * Action strings of the broadcasts this service sends, which receivers listen for to learn how
	 * the batch ended; PIC_IDS names the extra that holds the renamed file ids.
	 */
	public static final String UPLOAD_PICS_TAG="upload_pics_success";
	public static final String UPLOADFILE_FAIL = "upload_fail";
	public static final String PIC_IDS="picids";
	public static final String UPLOAD_PICS_TAG_ALARM="upload_pics_success_alarm";
	public static final String UPLOAD_PICS_TAG_PROJECT_ALARM="upload_pics_project_alarm";
	public static final String UPLOAD_PICS_TAG_NO_PROJECT="upload_pics_success_no_project";
	private static final String TAG = "respone upphotoservice";
	CAMApp camApp;
	/**
	 * Pictures from the start intent; their count becomes picCount, which both the upload counter
	 * and the rename list must reach.
	 */
	private ArrayList<PicInfo>infos;
	String memo;
	private boolean checkType;
	private String alarmTag;
	ArrayList<String> imagePaths;
	private boolean isProjectCheck,isMissionCheck;
	String projectid;
	String contentId;
	private String cusid,custype,cuscontent;
	private ArrayList<ProjectWork> workList;
	private ArrayList<MissionWork> missionWorks;
	
	private UpTranseferQueue upTranseferQueue = null;
	/**
	 * Maps each picture name to its index in infos, stored as a decimal string, and is rebuilt on
	 * every start.
	 */
	private HashMap<String, String> map = null;
	/**
	 * Counts uploads finished in the current batch; reaching picCount triggers the server
	 * notification, and the counter is then reset to zero.
	 */
	private int uploadSuccessCount = 0;
	public int renameCount = 0;
	/**
	 * Pictures whose upload URL was requested, reordered on each upload success so that once all
	 * succeed, position i here matches ossid i in ossids; updatePicInfo relies on that pairing
	 * when it matches them with the server's file ids.
	 */
	private ArrayList<PicInfo> picInfos = new ArrayList<PicInfo>();
	private ArrayList<String> ossids;
	/**
	 * File ids of renamed pictures; when its size reaches picCount the success broadcast is sent
	 * with this list, which is then cleared.
	 */
	ArrayList<String> ids = new ArrayList<String>();
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Without the intent there are no pictures or extras to read, so only this start id is
		// stopped.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		camApp = (CAMApp)getApplication();
		camApp.setUploadServiceTenant(CAMApp.getInstance().getTenant(),
				0);
		infos = (ArrayList<PicInfo>)intent.getSerializableExtra("upload_photos");
		memo = intent.getStringExtra("memo");
		checkType = intent.getBooleanExtra("checktype", false);
		alarmTag = intent.getStringExtra("check_by_alarm");
		imagePaths = intent.getStringArrayListExtra("image_path");
		isProjectCheck = intent.getBooleanExtra("is_project_check",false);
		isMissionCheck = intent.getBooleanExtra("ismission",false);
		projectid = intent.getStringExtra("projectid");
		contentId = intent.getStringExtra("contentid");
		workList=(ArrayList<ProjectWork>)intent.getSerializableExtra("projectworks");
		missionWorks = (ArrayList<MissionWork>) intent.getSerializableExtra("missionworks");
		cusid=intent.getStringExtra("cusid");
		custype=intent.getStringExtra("custype");
		cuscontent=intent.getStringExtra("cuscontent");
		// picCount must be set before any upload is scheduled, because the upload and rename
		// callbacks compare their counters with it; with an empty list no upload is scheduled and
		// no broadcast is sent.
		picCount = infos.size();
		
		map = new HashMap<String, String>();
		// 待上传打卡图片入口
		upTranseferQueue = new UpTranseferQueue();
		upTranseferQueue.offer(infos);
		// State left from an earlier start is cleared because the handlers append to these lists
		// and the same service instance can receive a new batch.
		if(picInfos != null && picInfos.size() > 0){
			picInfos.clear();
		}
		if(ids != null && ids.size() > 0){
			ids.clear();
		}
		ossids = new ArrayList<String>();
		uploadSuccessCount = 0;
		// Each pass polls one picture from the queue just filled, so the loop drains it; the
		// picture's progress entry is set to zero and its upload begins 500 ms later through a
		// Handler created here.
		for (int i = 0; i < infos.size(); i++) {
			map.put(infos.get(i).getPicName(), i+"");
			final PicInfo nextTransFile = upTranseferQueue.poll();
			if (nextTransFile != null) {
				camApp.updateUploadProgressMap(nextTransFile.getRecordId(), nextTransFile.getPicName(), 0);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						uploadPicCloud(nextTransFile);
					}
				}, 500);
			}
		}
		// START_STICKY lets the system restart the service with a null intent, which is stopped at
		// the top of this method.
		return START_STICKY;
	}

	private void uploadPicCloud(PicInfo picInfo) {
		// The MD5 result for this one picture is reported through GetMD5Handler, which carries the
		// chain forward.
		new GetFileMD5Task(picInfo.getPath(), new GetMD5Handler(picInfo)).execute(0);
	}

	private int picCount ;
	
	/**
	 * fileids in the notify reply are paired by index with picList, so picList must hold the same
	 * pictures in the same order as the ossids that were sent; each picture gets its own
	 * RenameTask and a RenameFinishHandler carrying its id.
	 */
	private void updatePicInfo(ArrayList<PicInfo> picList,Bundle b) {
		ArrayList<String> fileIds = (ArrayList<String>)b.getSerializable("fileids");
		for (int i = 0; i < fileIds.size(); i++) {
			String picName = getPicName(picList.get(i).getPath());
			String fileId = fileIds.get(i);
			// For a file id "f1" the new name is "f1.cam".
			String newNameStr = fileId + ".cam";
			RenameTask renameTask = new RenameTask(CAMApp.getInstance(), new RenameFinishHandler(
					CAMApp.getInstance().getTenant(), newNameStr,fileId),
					5);
			if (!StringUtil.isEmpty(newNameStr)) {
				ArrayList<HashMap<String, String>> nameList = getNameMapList(picName,
						newNameStr);
				renameTask.execute(nameList);
			}else{
				T.showShort(camApp, "返回图片名称为空");
			}
		}
	}
	
	private String getPicName(String path) {
		// Returns the text after the last '/', so "/a/b.jpg" gives "b.jpg"; a path with no '/' is
		// returned whole, because lastIndexOf gives -1.
		return path.substring(path.lastIndexOf("/") + 1);
	}
	
	/**
	 * Builds the single-entry list RenameTask takes, holding full old and new paths; the list is
	 * empty when either name is empty.
	 */
	private ArrayList<HashMap<String, String>> getNameMapList(String oldname, String newname) {
		ArrayList<HashMap<String, String>> nameList = new ArrayList<HashMap<String, String>>();
		if (!StringUtil.isEmpty(oldname) && !StringUtil.isEmpty(newname)) {
			HashMap<String, String> nameMap = new HashMap<String, String>();
			nameMap.put("oldname", getPicFilePath(oldname));
			// Only the part before the first dot is kept and ".cam" is added, so "f1" becomes
			// "f1.cam" and "f1.jpg" also becomes "f1.cam".
			nameMap.put("newname", getPicFilePath(newname.indexOf(".") == -1 ? newname + ".cam"
					: newname.substring(0, newname.indexOf(".")) + ".cam"));
			nameList.add(nameMap);
		}
		return nameList;
	}
	
	private String getPicFilePath(String picName) {
		// On API 30 and above names resolve under Tools.getFileRoot, otherwise under external
		// storage plus waitCheckImageDir, which is joined with no separator added.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			return Tools.getFileRoot(null) + File.separator + picName;
		}else {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + FileUtils.waitCheckImageDir + picName;
		}
	}
	
	/**
	 * Receives the MD5 result for one picture: what 0 carries the hash in obj and moves on to the
	 * upload-URL request, while what 1 and 2 broadcast UPLOADFILE_FAIL.
	 */
	class GetMD5Handler extends Handler {

		PicInfo  picInfo;
		public GetMD5Handler(PicInfo  picInfo){
			this.picInfo = picInfo;
			}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				T.showShort(CAMApp.getInstance(), "打卡图片MD5生成失败0-2");
				sendBroadcast(new Intent(UPLOADFILE_FAIL));
				break;

			case 2:
				T.showShort(CAMApp.getInstance(), "打卡图片MD5生成失败0-1");
				sendBroadcast(new Intent(UPLOADFILE_FAIL));
				break;
			case 0:
				String md5 = (String) msg.obj;
				long fileSize = FileUtil.getFileSizes(picInfo.getPath());
				// A size of -1 means the size could not be read; the chain for this picture then
				// ends with only a toast.
				if(fileSize!=-1){
					// The reply to this request arrives at a new GetUrlHandler for the same
					// picture.
					RequestGetUploadUrl.post(UploadCheckPicsService.this, md5,fileSize,0,new GetUrlHandler(picInfo));
				}else{
					T.showShort(CAMApp.getInstance(), "打卡图片文件大小获取失败");
				}
				break;
			}
			super.handleMessage(msg);
		}

	}

	/**
	 * Creating this handler records the picture in picInfos; ossids is created once per batch and
	 * only created here when it does not exist yet.
	 */
	class GetUrlHandler extends Handler {
		private PicInfo picInfo;
		public GetUrlHandler(PicInfo picInfo) {
			 this.picInfo = picInfo;
			 picInfos.add(picInfo);
			 if (ossids == null) ossids = new ArrayList<String>();
	     }

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 101 shows the server's error text and broadcasts a failure, since the batch
			// never reaches picCount.
			case 101:
				Bundle errBundle = msg.getData();
				String errInfo = errBundle
						.getString("extra_err_info");
				T.showShort(UploadCheckPicsService.this, errInfo);
				sendBroadcast(new Intent(UPLOADFILE_FAIL));
				break;
			case 0:
				// On success the reply Bundle supplies the upload URL, the ossid used as this
				// upload's task key and later sent to the server, and the headers the upload
				// sends.
				Bundle bundle = (Bundle) msg.obj;
				String url = bundle.getString("extra_url");
				final String ossid = bundle.getString("extra_ossid");
				ArrayList headers = (ArrayList) bundle
						.getSerializable("extra_heads");
				FileUpload fileUpload = new FileUpload(url, new File(picInfo.getPath()), headers,
						new FileListener() {

							@Override
							public void onSuccess(String result, byte[] body) {
								uploadSuccessCount++;
								ossids.add(ossid);
								// Moving the picture to the end makes picInfos follow the order in
								// which uploads finish, which is also the order ossids are
								// appended, so index i pairs a picture with its ossid.
								picInfos.remove(picInfo);
								picInfos.add(picInfo);
								// Uploads may finish in any order, and only the one that brings
								// the count to picCount (the third of three, for example) starts
								// the notification.
								if(uploadSuccessCount == picCount){	
									handler.sendEmptyMessage(0);
									
									uploadSuccessCount = 0;
								}
							}

							@Override
							public void onProgress(long bytesWritten,
									long totalSize) {
							}

							@Override
							public void onFailure(Exception e,
									String errorResponse) {
								if (errorResponse != null) {
									CAMLog.v(TAG, errorResponse);
								}
								// The failed task is removed from the shared runner by its ossid;
								// the counter does not advance, so this batch's notification is
								// not sent.
								CAMApp.getInstance()
									.getSingleEsRunnableControlInst()
									.removeTask(ossid);
								sendBroadcast(new Intent(UPLOADFILE_FAIL));
								if (e != null) {
									CAMLog.v(TAG, e.toString());
								}
							}
						});

				// The ossid is the task's key in the shared runner: addTask registers the task,
				// start(ossid) runs it, and onFailure removes it by the same key.
				fileUpload.setThreadId(ossid);
				
				CAMApp.getInstance().getSingleEsRunnableControlInst()
						.addTask(fileUpload);
				CAMApp.getInstance().getSingleEsRunnableControlInst()
						.start(ossid);
				break;

			}
			super.handleMessage(msg);
		}

	}
	
	/**
	 * Runs after the last upload of a batch: it posts {"ossids": [...]} as UTF-8 JSON to the
	 * NotifyFilesUpload URL, with the ossids in completion order, and routes the reply to
	 * notifyServerHandler.
	 */
	private Handler handler = new Handler () {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(ossids != null && ossids.size() > 0){
				FileUploadNotifyServerTask task;
				try {
					task = new FileUploadNotifyServerTask(
							camApp,notifyServerHandler);
						HttpPost  post = new HttpPost(CAMApp.getInstance()
							.getRequestUrl().req(RequestURL.Path.NotifyFilesUpload));
					JSONArray array = new JSONArray();
					for (int i = 0; i < ossids.size(); i++) {
						array.put(i, ossids.get(i));
					}
					JSONObject notifyObj = new JSONObject();
					notifyObj.put("ossids", array);
					CAMLog.v(TAG, "打卡图片上传成功通知服务器"+ notifyObj.toString());
				    post.setEntity(new StringEntity(notifyObj
								.toString(), "utf-8"));
			          task.execute(new HttpJson(post));
				} catch (Exception e) {
					// An error while building or sending the request only shows a toast.
					T.showShort(CAMApp.getInstance(), "打卡图片上传成功通知服务器出错");
				}
			}
		}
	};
	
	/**
	 * A what 0 reply with a Bundle goes to updatePicInfo only when picInfos and ossids are the
	 * same size, which keeps the index pairing valid; any other what broadcasts UPLOADFILE_FAIL.
	 */
	private Handler notifyServerHandler = new Handler () {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0){
				if(msg.obj != null && (msg.obj instanceof Bundle)){
					if(picInfos.size() == ossids.size()){
						Bundle notifyBundle = (Bundle)msg.obj;
						updatePicInfo(picInfos,notifyBundle);
					}
				}
				
			}else{
				T.showShort(UploadCheckPicsService.this, "图片上传服务器失败，请重试！");
				sendBroadcast(new Intent(UPLOADFILE_FAIL));
			}
		}
			
	};

	/**
	 * Collects one renamed file id per RenameTask, and the task that completes the last of
	 * picCount renames sends the success broadcast; the two-argument constructor leaves fileId
	 * null.
	 */
	private class RenameFinishHandler extends Handler {

		private String tenant;
		private String newName;
		private String fileId;
		private long submitTime = 0;

		public RenameFinishHandler(String tenant, String newName) {
			this.tenant = tenant;
			this.newName = newName;
		}

		public RenameFinishHandler(String tenant, String newName,String fileId) {
			this.tenant = tenant;
			this.newName = newName;
			this.fileId = fileId;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ids.add(fileId);
				// A non-empty alarmTag selects the ALARM actions and a null or empty one selects
				// the plain actions; project or mission checks get the project extras, and the
				// rest get the customer extras that are non-empty.
				if(ids.size() == picCount){
					// 打卡提交信息
					if(alarmTag != null && !alarmTag.equals("")){
						if(isProjectCheck || isMissionCheck){
							Intent alarmPicIntent = new Intent(UPLOAD_PICS_TAG_PROJECT_ALARM);
							alarmPicIntent.putExtra(PIC_IDS, ids);
							alarmPicIntent.putExtra("memo", memo);
							alarmPicIntent.putExtra("projectid", projectid);
							alarmPicIntent.putExtra("contentid", contentId);
							if(workList!=null&&workList.size()>0){
								alarmPicIntent.putExtra("projectworks", workList);
							}
							if(missionWorks!=null&&missionWorks.size()>0){
								alarmPicIntent.putExtra("missionworks", missionWorks);
							}
							alarmPicIntent.putExtra("checktype", checkType);
							alarmPicIntent.putExtra("image_path", imagePaths);
							sendBroadcast(alarmPicIntent);
						}else{
							Intent alarmPicIntent = new Intent(UPLOAD_PICS_TAG_ALARM);
							alarmPicIntent.putExtra(PIC_IDS, ids);
							alarmPicIntent.putExtra("memo", memo);
							alarmPicIntent.putExtra("checktype", checkType);
							alarmPicIntent.putExtra("image_path", imagePaths);
							if(!TextUtils.isEmpty(cusid)){
								alarmPicIntent.putExtra("cusid",cusid);
							}
							if(!TextUtils.isEmpty(custype)){
								alarmPicIntent.putExtra("custype",custype);
							}
							if(!TextUtils.isEmpty(cuscontent)){
								alarmPicIntent.putExtra("cuscontent",cuscontent);
							}
							sendBroadcast(alarmPicIntent);
						}
					}else{
						if (isProjectCheck || isMissionCheck) {
							Intent intent = new Intent(UPLOAD_PICS_TAG);
							intent.putExtra(PIC_IDS, ids);
							intent.putExtra("memo", memo);
							intent.putExtra("projectid", projectid);
							intent.putExtra("contentid", contentId);
							if(workList!=null&&workList.size()>0){
								intent.putExtra("projectworks", workList);
							}
							if(missionWorks!=null&&missionWorks.size()>0){
								intent.putExtra("missionworks", missionWorks);
							}
							intent.putExtra("checktype", checkType);
							intent.putExtra("image_path",
									imagePaths);
							sendBroadcast(intent);
						} else {
							Intent intent = new Intent(UPLOAD_PICS_TAG_NO_PROJECT);
							intent.putExtra(PIC_IDS, ids);
							intent.putExtra("memo", memo);
							intent.putExtra("checktype", checkType);
							intent.putExtra("image_path",
									imagePaths);
							if (!TextUtils.isEmpty(cusid)) {
								intent.putExtra("cusid", cusid);
							}
							if (!TextUtils.isEmpty(custype)) {
								intent.putExtra("custype", custype);
							}
							if (!TextUtils.isEmpty(cuscontent)) {
								intent.putExtra("cuscontent",
										cuscontent);
							}
							sendBroadcast(intent);
						}
					}
					// ids is cleared after the broadcast, and stopSelf ends the service for this
					// batch.
					ids.clear();
					stopSelf();
				}
				break;
			// A failed rename sends UPLOADFILE_FAIL and stops the whole service.
			case 1:
				CAMLog.v(TAG, "rename failed");
				T.showShort(camApp, "返回图片名称为空");
				sendBroadcast(new Intent(UPLOADFILE_FAIL));
				stopSelf();
				break;
			}
			super.handleMessage(msg);
		}
	}
}
