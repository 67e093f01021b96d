/*
 * Uploads work-log voice recordings listed in the start intent, one chain per file. Each file runs
 * through a chain of Handler callbacks: MD5 task, upload-URL request, file upload through the
 * app's shared runnable control, server notification with the returned ossid, then a rename from
 * the waiting directory to the uploaded directory. The WorkLog bean is updated and broadcast after
 * the rename. Progress and results go out as broadcasts on UPDATE_LOGVOICE_PROGRESS_INTENT_FILTER:
 * 1 when a file starts and 101 when it fails. The map field holds the names still pending, and the
 * service stops itself once every file has succeeded or failed.
 */
package com.cyvonia.cam.android.newlog.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cyvonia.cam.android.communication.http.RequestGetUploadUrl;
import com.cyvonia.cam.android.communication.task.GetFileMD5Task;
import com.cyvonia.cam.android.newlog.bean.WorkLog;
import com.cyvonia.cam.android.newlog.bean.WorkLogVoice;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class UploadLogVoiceService extends Service{
	private static final String TAG="respone UploadLogVoiceService";
    private CAMApp camApp = null;
    /**
     * Extra keys for the progress broadcast; FILES and RECORD_BEAN are also the keys read from the
     * start intent.
     */
    public static final String PROGRESS = "progress";
    public static final String TENANT = "tenant";
    public static final String RECORDID = "recordid";
    public static final String OLDNAME = "oldname";
    public static final String NEWNAME = "newname";
    public static final String FILES="files";
    public static final String RECORD_BEAN="record_bean";
    
    /**
     * When onStartCommand returns STATUS_RUNNING (2), Android reads it as START_NOT_STICKY, so a
     * killed service is not restarted.
     */
    public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_FAIL = STATUS_SUCCESS + 1;
	public static final int STATUS_RUNNING = STATUS_SUCCESS + 2;
    public static final String UPDATE_LOGVOICE_PROGRESS_INTENT_FILTER="update_logvoice_progress_intent_filter";
    private Intent updateProgressIntent;
    /**
     * Pending voice names mapped to their list index; isCanStopService removes entries and stops
     * the service when the map is empty.
     */
    private HashMap<String, String> map = new HashMap<String, String>();

    /**
     * One worker thread, so the MD5, rename and notify tasks submitted here run one at a time in
     * submission order.
     */
    private ExecutorService es = Executors.newSingleThreadExecutor();
    private int sdkVersion;
    /**
     * Needed only by the notify step; it stays null if the config lookup below throws.
     */
    private RequestURL urlObj = null;
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        sdkVersion = Build.VERSION.SDK_INT;
        camApp = CAMApp.getInstance();
        updateProgressIntent=new Intent(UPDATE_LOGVOICE_PROGRESS_INTENT_FILTER);
        // The FILES extra must be present, because the loop below dereferences it without a check.
        ArrayList<WorkLogVoice> pics=(ArrayList<WorkLogVoice>) intent.getSerializableExtra(FILES);
		
        String tenant=intent.getStringExtra("tenantid");
    	camApp.setUploadServiceTenant(tenant, 9);
		WorkLog recordBean = (WorkLog) intent.getSerializableExtra(RECORD_BEAN);
        urlObj = camApp.getRequestUrl();
        // Falls back to the configured URLs when the app has none cached.
        if (urlObj == null) {
            try {
                urlObj = camApp.getRequestUrlInConfig();
            } catch (ConfigException e) {
                e.printStackTrace();
            }
        }
		
		
		// The handlers are created on the main thread and receive their messages on it, so no
		// callback can remove a map entry before this loop has added every file.
		for (int i = 0; i < pics.size(); i++) {
			WorkLogVoice picBean=pics.get(i);
			// A duplicate voice name overwrites its key, leaving one entry for two uploads; the
			// first of them to finish can empty the map and stop the service.
			map.put(picBean.getVoice(), i+"");
			CAMLog.v(TAG, "循环上传图片");
			// The failure record is saved before the upload starts, so an interrupted upload stays
			// recorded; only a successful server notification removes it.
			FailUploadConfig.failUpInfoSave(UploadLogVoiceService.this, tenant, picBean.getRecordId(), picBean.getVoice(), 18);
			uploadPicCloud(getPicFilePath(picBean.getVoice()),picBean.getRecordId(),tenant,recordBean,picBean.getLength());
        }
		
        return STATUS_RUNNING;
    }
	
	/**
	 * Broadcasts per-file state; this class sends progress 1 at start and 101 on failure.
	 */
	private void sendUploadProgress(String tenant,String recordId,String oldName,String newName,int progress){
		// One Intent is reused for every broadcast, so extras persist between sends. When newName
		// is empty, any NEWNAME left from an earlier send is broadcast again.
		updateProgressIntent.putExtra(PROGRESS, progress);
		updateProgressIntent.putExtra(TENANT, tenant);
		updateProgressIntent.putExtra(OLDNAME, oldName);
		updateProgressIntent.putExtra(RECORDID, recordId);
		if (!StringUtil.isEmpty(newName)) {
			updateProgressIntent.putExtra(NEWNAME, newName);
		}
		sendBroadcast(updateProgressIntent);
	}
	
	private void sendUploadProgress(WorkLog logbean){
		// Copies the shared intent, including the extras left by the last per-file send, and then
		// adds the whole bean with function 0.
		Intent logIntent = new Intent(updateProgressIntent);
		logIntent.putExtra(UploadLogVoiceService.RECORD_BEAN, logbean);
		logIntent.putExtra("function", 0);
		sendBroadcast(logIntent);
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	

	/**
	 * Returns the text after the last '/', e.g. "/x/y/a.amr" gives "a.amr"; with no slash,
	 * lastIndexOf gives -1 and the whole string is returned.
	 */
	private String getPicName(String filePath){
		int index=filePath.lastIndexOf("/");
		return filePath.substring(index+1);
	}
	
	private String getPicFilePath(String picName){
		return FileUtils.getWaitUpImagePathDir(FileUtils.waitLogVoicePathDir)+ File.separator + PhotoTransfer.getAmrSuffixPicName(picName);
	}
	
	private String getSucPicPath(String picName){
		return FileUtils.getLogVoicePathDir()+ File.separator + PhotoTransfer.getAmrSuffixPicName(picName);
	}
	
	/**
	 * Broadcasts progress 1, then hashes the file; the GetMD5Handler continues the chain with the
	 * same arguments.
	 */
	private void uploadPicCloud(final String filePath,final String recordId,final String tenant,final WorkLog recordBean,final int length){
		sendUploadProgress(tenant, recordId, getPicName(filePath), null, 1);
		GetFileMD5Task getFileMD5Task = new GetFileMD5Task(filePath,new GetMD5Handler(filePath,recordId,tenant,recordBean,length));
		// sdkVersion holds SDK_INT, so this comparison is true and the task runs on es.
		if (sdkVersion >= android.os.Build.VERSION.SDK_INT) {
			getFileMD5Task.executeOnExecutor(es, 0);
		} else {
			getFileMD5Task.execute(0);
		}
	}
	
	/**
	 * Handles the MD5 result: what 1 and 2 mark the file failed, and what 0 carries the MD5 string
	 * in obj.
	 */
	private class GetMD5Handler extends Handler{
		private String path;
		private String recordid;
		private String tenant;
		private WorkLog log;
		private int length;
		public GetMD5Handler(String path,String recordid,String tenant,WorkLog log,int length) {
			super();
			this.path=path;
			this.recordid=recordid;
			this.tenant=tenant;
			this.log=log;
			this.length=length;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				CAMLog.v(TAG, "日志上传语音失败FILE_BEAN_IS_NULL");
				handlerFail(tenant, recordid,getPicName(path));
				break;
			case 2:
				CAMLog.v(TAG, "日志上传语音失败MD5_IS_NULL");
				handlerFail(tenant, recordid,getPicName(path));
				break;

			case 0:
				long fsize=FileUtil.getFileSizes(path);
				// -1 is the size helper's failure value; the file is marked failed without
				// requesting a URL.
				if (fsize!=-1) {
					RequestGetUploadUrl.post(UploadLogVoiceService.this, (String) msg.obj, fsize, 18, 
							new GetUrlHandler(path, recordid, tenant,log,length));
				}else{
					T.showShort(CAMApp.getInstance(), "日志语音文件大小获取失败");
					handlerFail(tenant, recordid, getPicName(path));
				}
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * Handles the upload-URL reply for one file and owns the later upload, notify and rename
	 * steps. what 0 uploads to the returned URL. what 1 skips the upload and notifies the server
	 * at once. 9702 fails the file and stops the whole service. 101 fails the file and shows the
	 * server error.
	 */
	private class GetUrlHandler extends Handler{
		private String path;
		private String recordid;
		private String tenant;
		private long lastNotifyTime = 0;
		/**
		 * Set from the reply bundle in case 0 or 1 and read later by the notify handler; an empty
		 * value fails the file there.
		 */
		private String ossid;
		private WorkLog log;
		private int length;
		public GetUrlHandler(String path,String recordid,String tenant,WorkLog log,int length) {
			super();
			this.path=path;
			this.recordid=recordid;
			this.tenant=tenant;
			this.log=log;
			this.length=length;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (msg.obj!=null&&msg.obj instanceof Bundle) {
					Bundle bundle=(Bundle) msg.obj;
					ossid=bundle.getString("extra_ossid");
					String url=bundle.getString("extra_url");
			    	ArrayList heads=(ArrayList) bundle.getSerializable("extra_heads");
			    	FileUpload mLogVoiceUpload=new FileUpload(url, new File(path), heads, new FileListener() {
			    		@Override
			    		public void onSuccess(String text, byte[] data) {
			    			// The upload listener may run off the main thread; posting to handler
			    			// moves the notify step onto the thread that created this handler.
			    			handler.sendEmptyMessage(0);
			    		}

			    		@Override
			    		public void onProgress(long bytesWritten, long totalSize) {
			    			// Integer percent, e.g. 512 of 2048 bytes gives 25.
			    			int percent = (int) (bytesWritten * 100 / totalSize);
			    			CAMLog.v(TAG, percent+"");
			    			if(System.currentTimeMillis()-lastNotifyTime>1000&&percent<100){
			    				lastNotifyTime=System.currentTimeMillis();
			    			}
			    		}

			    		@Override
			    		public void onFailure(Exception exception, String error) {
			    			handlerFail(tenant,recordid,getPicName(path));
			    		}
			    	});
			    	
			    	// This id is also the key that handlerFail and RenameFinishHandler use to
			    	// remove the task, as recordid plus file name.
			    	String mRunnableId = recordid+getPicName(path);
			    	mLogVoiceUpload.setThreadId(mRunnableId);
					CAMApp.getInstance().getSingleEsRunnableControlInst().addTask(mLogVoiceUpload);
					CAMApp.getInstance().getSingleEsRunnableControlInst().start(mRunnableId);
				}else{
					handlerFail(tenant,recordid,getPicName(path));
				}
				break;
			case 1:
				if (msg.obj!=null&&msg.obj instanceof Bundle) {
					Bundle bundle=(Bundle) msg.obj;
					ossid=bundle.getString("extra_ossid");
					handler.sendEmptyMessage(0);
				}else{
					handlerFail(tenant,recordid,getPicName(path));
				}
				break;
			case 9702:
				handlerFail(tenant,recordid,getPicName(path));
				// Stops the whole service, even if other files are still pending in the map.
				UploadLogVoiceService.this.stopSelf();
				break;
			case 101:
				handlerFail(tenant,recordid,getPicName(path));
				if (msg.obj!=null&&msg.obj instanceof Bundle) {
					Bundle bundle=(Bundle) msg.obj;
					String errInfo=bundle.getString("extra_err_info");
					T.showShort(CAMApp.getInstance(), StringUtil.isEmpty(errInfo) ? "日志语音请求上传链接失败" : "日志语音请求上传链接失败:"+errInfo);
				}
				
				break;
			default:
				break;
			}
		}

		/**
		 * Notify step, run after a finished upload or a case-1 reply. It posts ossid, record id,
		 * file name, length and function 18 as JSON to the NotifyFileUpload URL.
		 */
		private Handler handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
		    	if (!StringUtil.isEmpty(ossid)) {
		    		try {
			    		FileUpNotifyServerTask notifyServerTask = new FileUpNotifyServerTask(CAMApp.getInstance(), notifyServerHandler,null, 18);
			    		// If urlObj stayed null, the exception lands in the catch below and the
			    		// file is marked failed.
			    		String url = urlObj.req(RequestURL.Path.NotifyFileUpload);
			    		HttpPost httpPost = new HttpPost(url);
			    		JSONObject jsonObject = new JSONObject();
			    		jsonObject.put("ossid", ossid);
			    		jsonObject.put(RECORDID, recordid);
			    		jsonObject.put("picname", getPicName(path));
						jsonObject.put("length", length);
			    		jsonObject.put("function", 18);
						CAMLog.v(TAG, "语音上传成功通知服务器"+jsonObject.toString());
			    		StringEntity stringEntity = new StringEntity(jsonObject.toString(), "utf-8");
			    		httpPost.setEntity(stringEntity);
			    		// executeOnExecutor needs API 11; below that, the task's default execute
			    		// is used.
			    		if (sdkVersion >= 11) {
							notifyServerTask.executeOnExecutor(es, new HttpJson(httpPost));
			    		} else {
			    			notifyServerTask.execute(new HttpJson(httpPost));
			    		}
		    		} catch (Exception e) {
		    			T.showShort(CAMApp.getInstance(), "日志语音上传成功通知服务器出错");
		    			handlerFail(tenant,recordid,getPicName(path));
		    		}
		    	}else{
					T.showShort(CAMApp.getInstance(), "ossid为空不能通知服务器上传成功");
					handlerFail(tenant,recordid,getPicName(path));
		    	}
			}
			
		};

		/**
		 * Result of the server notification: what 0 with a String obj gives the server's new file
		 * name, and any other what fails the file.
		 */
		private Handler notifyServerHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 0){
					
					if(msg.obj!=null&&msg.obj instanceof String){
						// 通知成功 删除等待上传的文件数据
						FailUploadConfig.removeFailInfo(UploadLogVoiceService.this, tenant, recordid, getPicName(path), 18);
						// The server's returned name becomes both the renamed file's name and the
						// fileid stored on the bean.
						updatePicInfo(tenant, recordid,getPicName(path),(String)msg.obj,log);
					}
				}else{//通知服务器失败
					handlerFail(tenant,recordid,getPicName(path));
				}
			
			}
		};

	}
	
	private void updatePicInfo(String tenant,String recordId,String oldname,String newname,WorkLog log){
		// Adds the amr suffix to the server name, then renames the local file from the waiting
		// directory to the uploaded-voice directory on es.
		String picName = PhotoTransfer.getAmrSuffixPicName(newname);
		
		RenameTask renameTask = new RenameTask(CAMApp.getInstance(), new RenameFinishHandler(tenant,recordId,oldname,newname,log), 18);
		if (sdkVersion >= android.os.Build.VERSION.SDK_INT) {
			renameTask.executeOnExecutor(es,getNameMapList(oldname, picName));
		} else {
			renameTask.execute(getNameMapList(oldname, picName));
		}
	}

	/**
	 * Builds old-to-new path pairs for RenameTask. The list is empty if either name is empty. A
	 * matching "small_" file in the waiting directory adds a second pair, so both files move
	 * together.
	 */
	private ArrayList<HashMap<String, String>> getNameMapList(
			String oldnameString, String newStringString) {

		ArrayList<HashMap<String, String>> namesArrayList = new ArrayList<HashMap<String, String>>();
		if (!StringUtil.isEmpty(oldnameString)&&!StringUtil.isEmpty(newStringString)) {
			HashMap<String, String> nameMap = new HashMap<String, String>();
			nameMap.put(OLDNAME, getPicFilePath(oldnameString));
			nameMap.put(NEWNAME, getSucPicPath(newStringString));
			namesArrayList.add(nameMap);
			try {
				if (new File(getPicFilePath("small_"+oldnameString)).exists()) {
					HashMap<String, String> nameMap2 = new HashMap<String, String>();
					nameMap2.put(OLDNAME, getPicFilePath("small_"+oldnameString));
					nameMap2.put(NEWNAME, getSucPicPath("small_"+newStringString));
					namesArrayList.add(nameMap2);
				}
				
			} catch (Exception e) {
				CAMLog.v(TAG, e.toString());
			}
		}
		return namesArrayList;
	}

	/**
	 * Runs after the rename. On success it finds the voice in the log bean whose name equals
	 * oldname and rewrites its name, fileId, record id and progress 100. It then broadcasts the
	 * bean and counts the file done.
	 */
	private class RenameFinishHandler extends Handler {
		private String tenant;
		private long submitTime = 0;
		private String oldname;
		private String recordid;
		private String fileid;
		private WorkLog log;
        public RenameFinishHandler(String tenant,String recordid,String oldname,String fileid,WorkLog log) {
        	this.tenant=tenant;
        	this.oldname=oldname;
        	this.recordid=recordid;
        	this.fileid=fileid;
        	this.log=log;
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
            	if (log!=null) {
					ArrayList<WorkLogVoice> fileList=log.getVoiceList();
					if (fileList!=null&&fileList.size()>0) {
						for (int i = 0; i < fileList.size(); i++) {
							if (!StringUtil.isEmpty(oldname)) {
								String mOldName=oldname;
								if (mOldName.equals(fileList.get(i).getVoice())) {
									WorkLogVoice picBean = fileList.get(i);
									picBean.setRecordId(recordid);
									picBean.setVoice(PhotoTransfer.getAmrSuffixPicName(fileid));
									picBean.setFileId(fileid);
									picBean.setUpload_progress(100);
									// Removing and re-adding at i keeps the list order; the break
									// then stops at the first match.
									fileList.remove(i);
									fileList.add(i, picBean);
									sendUploadProgress(log);
									CAMApp.getInstance().getSingleEsRunnableControlInst().removeTask(recordid+oldname);
									break;
								}
							}
						}
					}
				}
            	// Runs even when no voice in the bean matched, so the file still counts as
            	// finished.
            	isCanStopService(oldname);
                break;
            case 1:
            	CAMLog.v(TAG, "rename failed");
        	    handlerFail(tenant,recordid,oldname);
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    }
	
	/**
	 * Common failure path: drops the queued upload, broadcasts 101 for the file, then counts it
	 * done so the service can still stop.
	 */
	private void handlerFail(String tenant,String recordid,String oldname){
		CAMApp.getInstance().getSingleEsRunnableControlInst().removeTask(recordid+oldname);
		sendUploadProgress(tenant, recordid,oldname,null,101);
		isCanStopService(oldname);
	}
	
	// 所有文件处理完毕后停止服务
	private void isCanStopService(String oldname){
		// Removing a name that is not in the map changes nothing. Example: map {a, b}; a finishes,
		// leaving size 1; b fails, leaving 0, and stopSelf runs.
		if (map.size()>0) {
			map.remove(oldname);
		}
		if (map.size()==0) {
			stopSelf();
		}
	}

}
