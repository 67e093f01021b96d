/*
 * Uploads a batch of meeting-room pictures passed in by intent, running one callback chain per
 * picture. The chain computes the file's MD5, asks for an upload URL with that hash and the file
 * size, uploads the file, and posts the returned ossid to the server. It then renames the local
 * files to the server's file id and updates the matching PicInfo in the record bean. Each step
 * starts the next from a Handler callback, and every failure goes through handlerFail. The shared
 * map holds pending picture names, and the service stops itself once that map is empty. Progress
 * goes to the UI as broadcasts: 1 at start, 100 on success and 101 on failure.
 */
package com.cyvonia.cam.android.meetingroom.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cyvonia.cam.android.communication.http.RequestGetUploadUrl;
import com.cyvonia.cam.android.communication.task.GetFileMD5Task;
import com.cyvonia.cam.android.meetingroom.bean.MRBean;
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

/**
 * 会议室图片上传
 *
 */
public class UpLoadMRImgService extends Service {

	private CAMApp camApp = null;
	private static final String TAG = "respone UpLoadMRImgService";
	
	public static final String RECORDID = "recordid";//返回通知界面的索引

	public static final String OLDNAME = "oldname";
	public static final String NEWNAME = "newname";
	public static final String PROGRESS = "progress";
	public static final String TENANT = "tenant";
	
	public static final String UPDATE_MRPIC_PROGRESS_INTENT_FILTER = "update_mrpic_progress_intent_filter";
	/**
	 * Pending pictures, keyed by picture name with the batch index as value. Because the key is
	 * the name, two pictures with the same name in one batch share one entry, so the first to
	 * finish clears both.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private RequestURL urlObj = null;//请求接口
	private int sdkVersion;
	/**
	 * A single thread runs the MD5, notify and rename tasks submitted here one at a time, in the
	 * order they were queued.
	 */
	private ExecutorService es = Executors.newSingleThreadExecutor();
	/**
	 * One intent object is reused for every progress broadcast, so each call overwrites the extras
	 * it sets.
	 */
	private Intent updateProgressIntent; //上传进度通知界面update
	public static final String FILES = "files";

	public static final String RECORD_BEAN = "record_bean";
	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_FAIL = 1;
	public static final int STATUS_RUNNING = 2;
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// These fields are reassigned on every start command, so a later command replaces the URL
		// object and broadcast intent used by uploads still in flight.
		sdkVersion = android.os.Build.VERSION.SDK_INT;
		camApp = CAMApp.getInstance();
		updateProgressIntent = new Intent(UPDATE_MRPIC_PROGRESS_INTENT_FILTER);
		// The intent must carry FILES and RECORD_BEAN, because both are dereferenced below without
		// a null check.
		ArrayList<PicInfo> files = (ArrayList<PicInfo>)intent.getSerializableExtra(FILES);
		String tenant = intent.getStringExtra("tenantid");
		MRBean bean = (MRBean)intent.getSerializableExtra(RECORD_BEAN);

		camApp.setUploadServiceTenant(tenant,23);
		urlObj = camApp.getRequestUrl();
		// This falls back to the configured URL. If that also fails, urlObj stays null and the
		// later notify step throws inside its try block, which reports the picture as failed.
		if(urlObj == null) {
			try {
				urlObj = camApp.getRequestUrlInConfig();
			} catch (ConfigException e) {
				e.printStackTrace();
			}
		}
		// Every name is registered in map before its upload starts, so a picture that finishes
		// early cannot empty the map while others are still unregistered.
		for (int i = 0; i < files.size(); i++) {
			PicInfo picInfo = files.get(i);
			map.put(picInfo.getPicName(), String.valueOf(i));

			CAMLog.v(TAG, "循环上传图片");
			//保存待上传记录
			FailUploadConfig.failUpInfoSave(this, tenant, bean.getId(), picInfo.getPicName(), 23);
			uploadPicCloud(getPicFilePath(picInfo.getPicName()), picInfo.getRecordId(), tenant, bean);
		}
		// The service is not recreated if the system kills it, and any unfinished pictures stay in
		// the pending-upload records.
		return Service.START_NOT_STICKY;
	}
	
	/**
	 * 发送进度更新通知
	 * @param progress
	 * @param tenant
	 * @param oldName
	 * @param newName
	 * @param recordId
	 */
	private void sendUploadProgress(String tenant,String recordId,String oldName,String newName,int progress)
	{
		// Progress 1 marks a start, 100 marks completion and 101 marks failure, as sent by
		// uploadPicCloud, RenameFinishHandler and handlerFail.
		updateProgressIntent.putExtra("progress",progress);
		updateProgressIntent.putExtra(TENANT,tenant);
		updateProgressIntent.putExtra(OLDNAME,oldName);
		updateProgressIntent.putExtra(RECORDID,recordId);
		if(!StringUtil.isEmpty(newName)){
			updateProgressIntent.putExtra(NEWNAME,newName);
		}
		sendBroadcast(updateProgressIntent);
	}
	private String getPicName(String path) {
		// This returns the text after the last slash, so "/a/b/c.jpg" gives "c.jpg". If there is
		// no slash, lastIndexOf returns -1 and the whole string is returned.
		return path.substring(path.lastIndexOf("/") + 1);
	}

	private String getPicFilePath(String picName) {
		// This is where pictures wait before upload. After a successful upload, getSucPicPath
		// gives the meeting-room directory they are renamed into.
		return FileUtils.getWaitUpImagePathDir(FileUtils.meetingroomPicPathDir) + File.separator
				+ PhotoTransfer.getCamSuffixPicName(picName);
	}

	private String getSucPicPath(String picName) {
		return FileUtils.getMeetingRoomPicPathDir() + File.separator
				+ PhotoTransfer.getCamSuffixPicName(picName);
	}
	
	private void uploadPicCloud(String path,String recordId,String tenant,MRBean bean){
		sendUploadProgress(tenant,recordId,getPicName(path),null,1);

		// GetMD5Handler receives the hash and continues the chain by requesting an upload URL.
		GetFileMD5Task getfileMD5 = new GetFileMD5Task(path,new GetMD5Handler(path, recordId, tenant, bean));
		if (sdkVersion >= android.os.Build.VERSION.SDK_INT) {
			getfileMD5.executeOnExecutor(es, 0);
	
		}else {
            getfileMD5.execute(0);
		}
	}
	/**
	 * 获取上传链接回调
	 *
	 */
	private class GetUrlHandler extends Handler
	{
		private String path;
		private String recordid;
		private String tenant;
		/**
		 * Set by message 0 or 1 and read later by the notify handler, which treats an empty value
		 * as failure.
		 */
		private String ossid;//对应具体上传记录的ossid
		private long lastNotifyTime = 0l;
		private MRBean bean;
		public GetUrlHandler(String path,String recordid,String tenant,MRBean bean)
		{
			this.path = path;
			this.recordid = recordid;
			this.tenant = tenant;
			this.bean = bean;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 carries an upload URL and headers, so the file is uploaded. Message 1
			// carries only an ossid and goes straight to the notify step without uploading.
			switch (msg.what) {
			case 0:
				if(msg.obj != null && msg.obj instanceof Bundle){
					Bundle responseBundle = (Bundle)msg.obj;
					ossid = responseBundle.getString("extra_ossid");
					String photoUrl = responseBundle.getString("extra_url");
					ArrayList heads = (ArrayList) responseBundle.getSerializable("extra_heads");

					FileUpload fileUp = new FileUpload(photoUrl, new File(path),heads, new FileListener(){

						//成功
						@Override
						public void onSuccess(String response, byte[] responseBody) {
							handler.sendEmptyMessage(0);
						}
						//进度
						@Override
						public void onProgress(long transfered, long total) {
							// For example, 512 of 2048 bytes transferred gives 512*100/2048 = 25.
							int percent = (int)(transfered * 100 / total);
							CAMLog.v(TAG,percent +"");
							long now = System.currentTimeMillis();
							if(now - lastNotifyTime > 1000 && percent < 100){
								lastNotifyTime = now;
							}
						}
						//异常
						@Override
						public void onFailure(Exception ex, String strMsg) {
							handlerFail(tenant,recordid,getPicName(path));
						}
					});
					
					// The recordid + picture name key is the same key used by removeTask on
					// success and in handlerFail.
					fileUp.setThreadId(recordid+getPicName(path));
					CAMApp.getInstance().getSingleEsRunnableControlInst().addTask(fileUp);
					CAMApp.getInstance().getSingleEsRunnableControlInst().start(recordid+getPicName(path));
				} else{
					handlerFail(tenant,recordid,getPicName(path));
				}
				break;
			case 1:
				if(msg.obj != null && msg.obj instanceof Bundle){
					Bundle responseBundle = (Bundle)msg.obj;
					ossid = responseBundle.getString("extra_ossid");
					handler.sendEmptyMessage(0);
				}else{
					handlerFail(tenant,recordid,getPicName(path));
				}
				break;
			// This fails the current picture and stops the whole service at once, without waiting
			// for the other pictures.
			case 9702:
				handlerFail(tenant,recordid,getPicName(path));
				UpLoadMRImgService.this.stopSelf();
				break;
			case 101:
				handlerFail(tenant,recordid,getPicName(path));
				 // The toast appends the server's error text when the response includes one.
				 if(msg.obj != null && msg.obj instanceof Bundle){
					 Bundle responseBundle = (Bundle)msg.obj;
					 String codeError = responseBundle.getString("extra_err_info");

					 T.showShort(CAMApp.getInstance(), StringUtil.isEmpty(codeError)?"图片请求上传链接失败":"图片请求上传链接失败:"+codeError);
				 }
				break;
			}
		}
		
		/**
		 * This runs after an upload succeeds or when message 1 skips the upload. It posts ossid,
		 * record id, function and picture name as UTF-8 JSON to the notify endpoint.
		 */
		private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
					if(!StringUtil.isEmpty(ossid)){
						try{
							FileUpNotifyServerTask task = new FileUpNotifyServerTask(CAMApp.getInstance(),notifyServerHandler, null,23);
							
							HttpPost postRequest = new HttpPost(urlObj.req(RequestURL.Path.NotifyFileUpload));
							
							JSONObject json = new JSONObject();
							json.put("ossid", ossid);
							json.put("recordid", recordid);
							json.put("function", 23);
							json.put("picname", getPicName(path));
							CAMLog.v(TAG,"会议室图片上传成功通知服务器"+json.toString());

							StringEntity entity = new StringEntity(json.toString(), "utf-8");
							postRequest.setEntity(entity);
							if (sdkVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
								task.executeOnExecutor(es, new HttpJson(postRequest));
							}else {
								task.execute(new HttpJson(postRequest));				
							}
						}catch(Exception e){
							T.showShort(CAMApp.getInstance(), "图片上传成功通知服务器出错");
							handlerFail(tenant,recordid,getPicName(path));
						}
					} else {//ossid为空，不能通知服务器上传成功，认为是上传失败
						T.showShort(CAMApp.getInstance(), "ossid为空不能通知服务器上传成功");
						handlerFail(tenant,recordid,getPicName(path));
					}
			}
			
		};
		
		private Handler notifyServerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// On success, msg.obj is the server's file id as a String. The pending record is
				// cleared before the rename, so a later rename failure does not bring it back.
				if(msg.what == 0){
					if(msg.obj != null && msg.obj instanceof String) {
						FailUploadConfig.removeFailInfo(UpLoadMRImgService.this, tenant, recordid, getPicName(path), 23);
						String picfileid = (String)msg.obj;							
						updatePicInfo(tenant,recordid,getPicName(path),picfileid,bean);
					}
				}else{
					handlerFail(tenant,recordid,getPicName(path));
				}
			}
		};
		
	}
	
	private void updatePicInfo(String tenant,String recordId,String oldName,String picFileId,MRBean bean)
	{
		// The new local name is derived from the server file id. getNameMapList turns it into full
		// source and target paths.
		String newName = PhotoTransfer.getCamSuffixPicName(picFileId);
		RenameTask task = new RenameTask(CAMApp.getInstance(), new RenameFinishHandler(tenant, recordId, oldName, picFileId, bean), 23);
		if (sdkVersion >= android.os.Build.VERSION.SDK_INT) {
			task.executeOnExecutor(es, getNameMapList(oldName, newName));
		}else {
            task.execute(getNameMapList(oldName, newName));
		}
	}
	
	//构造修改文件名的参数
	private ArrayList<HashMap<String, String>> getNameMapList(String oldName,String newName) {
		ArrayList<HashMap<String, String>> tempFiles = new ArrayList<HashMap<String, String>>();
		if(!StringUtil.isEmpty(oldName) && !StringUtil.isEmpty(newName)){
			HashMap<String, String> picMap = new HashMap<String, String>();
			picMap.put(OLDNAME, getPicFilePath(oldName));
			picMap.put(NEWNAME, getSucPicPath(newName));
			tempFiles.add(picMap);
			
			try {
				// The thumbnail pair is added only when the file exists on disk, and any exception
				// during the check is only logged.
				File file = new File(getPicFilePath("small_"+ oldName));
				if (file.exists()) {
					HashMap<String, String> smallMap = new HashMap<String, String>();
					smallMap.put(OLDNAME, getPicFilePath("small_"+ oldName));
					smallMap.put(NEWNAME, getSucPicPath("small_"+ newName));
					tempFiles.add(smallMap);

				}
			} catch (Exception ex) {
				CAMLog.v(TAG,ex.toString());
			}
		}
		
		return tempFiles;
	}
	/**
	 * Rename回调
	 *
	 */
	private class RenameFinishHandler extends Handler
	{
		private MRBean bean;
		private String tenant;
		private String oldname;
		private String recordid;
		private String fileid;
		private long submitTime = 0;
		public RenameFinishHandler(String tenant,String recordid,String oldname,String fileid,MRBean bean)
		{
			this.tenant = tenant;
			this.oldname = oldname;
			this.recordid = recordid;
			this.fileid = fileid;
			this.bean = bean;
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) 
			{
			// On rename success, only the first PicInfo whose name equals the old name is updated
			// to the new record id, name and file id with progress 100. Its upload task is then
			// removed and a 100 broadcast is sent with the new name.
			case 0:
				if(bean != null){
					ArrayList<PicInfo> picList = bean.getPics();
					if(picList != null && picList.size() > 0){
						for (int i = 0; i < picList.size(); i++) {
							if(!StringUtil.isEmpty(oldname) && oldname.equals(picList.get(i).getPicName())){
								PicInfo picInfo = picList.get(i);
								picInfo.setRecordId(recordid);
								picInfo.setPicName(PhotoTransfer.getCamSuffixPicName(fileid));
								picInfo.setFileId(fileid);
								picInfo.setUpload_progress(100);
								
								// Removing and re-adding the same object at index i keeps the list
								// order unchanged.
								picList.remove(i);
								picList.add(i, picInfo);
								sendUploadProgress(tenant,recordid,oldname,PhotoTransfer.getCamSuffixPicName(fileid),100);
								
								CAMApp.getInstance().
								getSingleEsRunnableControlInst().removeTask(recordid+ oldname);
								break;
							}
						}
					}
				}
				
				// The pending entry is cleared even when no matching PicInfo was found in the
				// bean.
				UpLoadMRImgService.this.isCanStopService(oldname);
				break;
				
			case 1:
					CAMLog.v(TAG, "rename failed");
					handlerFail(tenant,recordid,oldname);
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	//MD5回调
	private class GetMD5Handler extends Handler
	{
		private String path;
		private String recordid;
		private String tenant;
		private MRBean bean;
		public GetMD5Handler(String path,String recordid,String tenant,MRBean bean)
		{
			this.path = path;
			this.recordid = recordid;
			this.tenant = tenant;
			this.bean = bean;
		}
		
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 0://成功
					// A size of -1 means the size could not be read, so the URL request is
					// skipped.
					long fileSize = FileUtil.getFileSizes(path);
					if(fileSize != -1) {
						// msg.obj holds the MD5 string. The hash and size are sent together in the
						// upload-URL request.
						RequestGetUploadUrl.post(UpLoadMRImgService.this, (String)msg.obj, fileSize, 23, new GetUrlHandler(path,recordid,tenant,bean));
					} else {//图片文件大小获取失败
						T.showShort(CAMApp.getInstance(), "图片文件大小获取失败");
						handlerFail(tenant,recordid,getPicName(path));
					}
					break;
				case 1:
					CAMLog.v(TAG,"会议室上传图片失败FILE_BEAN_IS_NULL");
					handlerFail(tenant,recordid,getPicName(path));
					break;
				case 2:
					CAMLog.v(TAG,"会议室上传图片失败MD5_IS_NULL");
					handlerFail(tenant,recordid,getPicName(path));
					break;
			}
		}
	}
	
	//图片上传到服务器返回失败时，通知进度条
	private void handlerFail(String tenant,String recordid,String oldname)
	{
		CAMApp.getInstance().getSingleEsRunnableControlInst().removeTask(recordid+ oldname);
		
		sendUploadProgress(tenant,recordid,oldname,null,101);
		isCanStopService(oldname);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	/**
	 * Removes the finished or failed name from map and stops the service once no names remain. A
	 * name that is not in map leaves the map unchanged.
	 */
	private void isCanStopService(String oldname){
		if(map.size() > 0){
			map.remove(oldname);
		}
		if(map.size() == 0){//都上传完后停掉service
			stopSelf();
		}
	}
}
