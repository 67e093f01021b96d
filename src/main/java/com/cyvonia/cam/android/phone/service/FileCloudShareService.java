/*
 * Uploads files handed over in the start Intent to remote storage, registers them as cloud files
 * and then shares them, as a started service with no binding. Each FileBean moves through a chain
 * of handlers. An MD5 task feeds FileMD5Handler, which requests an upload URL. UrlHandler then
 * starts the small-file or large-file uploader, or skips the upload when no URL comes back.
 * YunHandler registers the stored object, and ShareHander shares it. Along the way the bean's
 * status and progress are saved to the recent-file database when it is available and broadcast
 * through one reused Intent.
 */
package com.cyvonia.cam.android.phone.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.CreateFileMD5AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.DocumentHttp;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.transfer.bean.Heads;
import com.cyvonia.cam.android.phone.transfer.db.LatelyFileDbHelper;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.FileUpload;
import com.cyvonia.cam.android.phone.transfer.utils.Toolkit;
import com.cyvonia.cam.android.phone.transfer.utils.UploadFile;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;

import java.io.File;
import java.io.InterruptedIOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文件转存共享服务
 *
 */
public class FileCloudShareService extends Service{
	/**
	 * Rebuilt on each start command and reused for every broadcast; a fileid extra put once stays
	 * on later broadcasts, because putExtra only overwrites the same key.
	 */
	private Intent uploadProgressIntent;
	public static final String TAG="respone FileCloudShareService";
	/**
	 * Taken per start for the current tenant and may be null, so the handlers and listeners test
	 * it before writing.
	 */
	private LatelyFileDbHelper dbHelper=null;
	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		dbHelper=CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance().getTenant());
		uploadProgressIntent=new Intent("file_progress_intent_filter");
		// The extra holds an ArrayList of FileBean; if it is absent, nothing is started.
		ArrayList<FileBean> uploadFiles=(ArrayList<FileBean>) intent.getSerializableExtra("extra_file_bean");
		if (uploadFiles!=null) {
			for (int i = 0; i < uploadFiles.size(); i++) {
				FileBean uploadFile=uploadFiles.get(i);
				if (uploadFiles!=null && !StringUtil.isEmpty(uploadFile.getPath())) {
					// Each file gets its own handler instance, so the asynchronous MD5 result
					// stays tied to the right FileBean when several files run at once.
					CreateFileMD5AsyncTask md5Task=new CreateFileMD5AsyncTask(new FileMD5Handler(uploadFile), uploadFile.getPath());
					md5Task.execute(0);                                                                                               
				}
			}
		}
		// START_REDELIVER_INTENT makes the system restart the service with this same Intent if its
		// process is killed, which begins the uploads again.
		return Service.START_REDELIVER_INTENT;
	}
	/**
	 * Receives the MD5 digest for one file in msg.obj; a non-empty digest leads to the upload-URL
	 * request, and an empty or null one gives the file status 10, a toast, a broadcast and a
	 * database update.
	 */
	private class FileMD5Handler extends Handler{
		private FileBean waitUploadFile;
		public FileMD5Handler(FileBean file) {
			super();
			this.waitUploadFile=file;
		}
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg!=null) {
				String md5=(String)msg.obj;
				if (!StringUtil.isEmpty(md5)) {
					//获取上传的url
					DocumentHttp.post(FileCloudShareService.this, new UrlHandler(waitUploadFile), md5, waitUploadFile.getSize(), 7);
				}else{
					if (waitUploadFile!=null) {
						waitUploadFile.setStatus(10);
						T.showShort(CAMApp.getInstance(), waitUploadFile.getName()+"上传失败");
						sendFileUploadProgressBroad(waitUploadFile);
						CAMLog.e(TAG, "请求上传文件"+waitUploadFile.getName()+"的md5失败");
						if (dbHelper!=null) {
							//更新数据库
							dbHelper.updateFileStatus(waitUploadFile.getId(), 10);
						}
					}
				}
			}
		}
	};
	
	//转存到阿里云回调
	private class UrlHandler extends Handler{
		private FileBean waitUploadFile=null;
		public UrlHandler(FileBean waitupload) {
			super();
			this.waitUploadFile=waitupload;
		}
		
		/**
		 * With both an ossid and a url, the file is uploaded; with an ossid but no url,
		 * registration through YunHandler runs at once; without an ossid, or when Helper.check
		 * rejects the result, the file gets status 3.
		 */
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			JSONObject result = (JSONObject) msg.obj;
			if (result!=null) {
				if (Helper.check(result)) {
					CAMLog.e(TAG, "请求待上传文件的url成功");
					String ossid = result.optString("ossid");
					String url = result.optString("url");
					JSONArray heads=result.optJSONArray("heads");
					CAMLog.e(TAG, "ossid="+ossid+" url="+url);
					if (!StringUtil.isEmpty(ossid)) {
						if (dbHelper!=null) {
							// The database stores the id with a TEMP_ prefix, while the bean keeps
							// the bare ossid that the later registration request sends.
							dbHelper.updateFileOssId(waitUploadFile.getId(), "TEMP_"+ossid);
						}
						waitUploadFile.setOssid(ossid);
						ArrayList<Heads> headsList=null;
						if (heads!=null) {
							headsList=JSONParseHelper.getHeads(heads);
						}
						if (!StringUtil.isEmpty(url)) {
								CAMLog.e(TAG, "开始上传文件到阿里云" );
								String name=waitUploadFile.getName();
								String filePath=waitUploadFile.getPath();
								if (!StringUtil.isEmpty(filePath)) {
									File file=new File(filePath);
									if (!StringUtil.isEmpty(name) && file!=null) {
										// Files over 512000 bytes use the large-file uploader with
										// the fixed value 7 and no headsList; for example, 600000
										// bytes goes there, while exactly 512000 takes the single
										// upload with the returned heads.
										if (file.length()>512000L) {
											filefileUploadStart(waitUploadFile, url, file, 7);
										}else{
											fileUploadStart(waitUploadFile, url, file, name,headsList);
										}
									}
								}
						}else{//默认为已经传过，直接进入获取阿里云，获取阿里云fileid，
							CAMLog.e(TAG, "已经存到阿里云，直接添加文件到我的云盘");
							DocumentHttp.post(FileCloudShareService.this, new YunHandler(waitUploadFile), waitUploadFile.getOssid(),waitUploadFile.getName(), waitUploadFile.getTarFolderId());
						}
					}else{
						if (waitUploadFile!=null) {
							waitUploadFile.setStatus(3);
						}
						sendFileUploadProgressBroad(waitUploadFile);
						T.showShort(CAMApp.getInstance(), waitUploadFile.getName()+"上传失败");
					}
				}else{
					if (waitUploadFile!=null) {
						waitUploadFile.setStatus(3);
					}
					sendFileUploadProgressBroad(waitUploadFile);
					T.showShort(CAMApp.getInstance(), waitUploadFile.getName()+"上传失败");
					if (dbHelper!=null) {
						dbHelper.updateFileStatus(waitUploadFile.getId(), 3);
					}
					String explanation=result.optString("explanation");
					if (!StringUtil.isEmpty(explanation)) {
						T.showShort(CAMApp.getInstance(), explanation);
					}
				}
			}
		}
	}
	//文件上传到阿里云
	private void fileUploadStart(final FileBean uploadFile,String url,File file,String fileName,ArrayList<Heads> headsList){
		// The file id doubles as the task id in the shared runnable controller, so the callbacks
		// can find and remove their own task.
		uploadFile.setRunnableId(uploadFile.getId());
		FileListener fileStatus=new FileListener() {
			// startSec throttles progress reports, and progress keeps the last computed percentage
			// for onSuccess.
			private long startSec=System.currentTimeMillis();
			private int progress=0;
			
			@Override
			public void onSuccess(String bucket, byte[] fileBytes) {
				CAMApp.getInstance().getSimpleFileRunnableControlInst().removeTask(uploadFile.getRunnableId());
				// Success records the last throttled percentage, which may be below 100, and
				// leaves the status as onProgress set it before registration starts.
				uploadFile.setProgress(progress);
				DocumentHttp.post(FileCloudShareService.this, new YunHandler(uploadFile), uploadFile.getOssid(),uploadFile.getName(), uploadFile.getTarFolderId());
				CAMLog.e(TAG, "upload success");
			}
			
			@Override
			public void onProgress(long byteCount, long totalSize) {
				// Reports at most about once a second; for example, 3000000 of 4000000 bytes gives
				// 0.75 times 100, which is 75.
				if (System.currentTimeMillis()-startSec>1000L) {
					progress=(int) ((((1.0*byteCount)/totalSize)*100)*1.0);
					CAMLog.e(TAG, "progress="+progress);
					uploadFile.setStatus(1);
					uploadFile.setProgress(progress);
					startSec=System.currentTimeMillis();
					sendFileUploadProgressBroad(uploadFile);
				}
			}
			
			@Override
			public void onFailure(Exception ossException, String fail) {
				CAMApp.getInstance().getSimpleFileRunnableControlInst().removeTask(uploadFile.getRunnableId());
				uploadFile.setStatus(3);
				// An InterruptedIOException turns the failure status 3 into 7 before the status is
				// broadcast and stored.
				if (ossException!=null && ossException instanceof InterruptedIOException) {
					uploadFile.setStatus(7);
				}
				sendFileUploadProgressBroad(uploadFile);
				if (dbHelper!=null) {
					dbHelper.updateFileStatus(uploadFile.getId(), uploadFile.getStatus());
				}
				if (ossException!=null) {
					CAMLog.e(TAG, "ossException="+ossException.toString());
				}
				if (!StringUtil.isEmpty(fail)) {
					CAMLog.e(TAG, "fail="+fail);
				}
			}
		};
		FileUpload fileinst;
		fileinst=new FileUpload(url, file, headsList, fileStatus);
		// The task is registered and started only when the runnable id, which is the bean's id, is
		// non-empty; otherwise no upload runs and no callback fires.
		if (!StringUtil.isEmpty(uploadFile.getRunnableId())) {
			fileinst.setThreadId(uploadFile.getRunnableId());
			CAMApp.getInstance().getSimpleFileRunnableControlInst().addTask(fileinst);
			CAMApp.getInstance().getSimpleFileRunnableControlInst().start(uploadFile.getRunnableId());
		}
	}
	
	/**
	 * 大文件上传
	 */
	private void filefileUploadStart(final FileBean uploadFile,String url,File file,int cameraFile) {
		Toolkit.createUploadRecorderFile(this);//记录文件创建
		uploadFile.setRunnableId(uploadFile.getId());
		FileListener fileStatus = new FileListener() {
			private long startSec = System.currentTimeMillis();
			private int progress = 0;

			@Override
			public void onSuccess(String bucket, byte[] fileBytes) {
				CAMApp.getInstance().getMultiFileUpControlInst()
						.removeTask(uploadFile.getRunnableId());
				// Unlike the small-file listener, success here sets status 2 before registration.
				uploadFile.setStatus(2);
				uploadFile.setProgress(progress);
				DocumentHttp.post(FileCloudShareService.this, new YunHandler(uploadFile), uploadFile.getOssid(),uploadFile.getName(), uploadFile.getTarFolderId());
				CAMLog.e(TAG, "upload success");
			}

			@Override
			public void onProgress(long byteCount, long totalSize) {
				if (System.currentTimeMillis()-startSec>1000L) {
                      // Same one-second throttle and percentage formula as the small-file
                      // listener.
                      progress=(int) ((((1.0*byteCount)/totalSize)*100)*1.0);
                      uploadFile.setStatus(1);
                      uploadFile.setProgress(progress);
                      sendFileUploadProgressBroad(uploadFile);
                      startSec=System.currentTimeMillis();
                      CAMLog.e(TAG, " mupload onProgress="+progress);
				}
			}

			@Override
			public void onFailure(Exception ossException, String fail) {
				CAMApp.getInstance().getMultiFileUpControlInst()
						.removeTask(uploadFile.getRunnableId());
				uploadFile.setStatus(3);
				uploadFile.setProgress(progress);

				if (ossException != null
						&& ossException instanceof InterruptedIOException) {
					uploadFile.setStatus(7);
				}
				sendFileUploadProgressBroad(uploadFile);
				if (dbHelper != null) {
					dbHelper.updateFileStatus(uploadFile.getId(),
							uploadFile.getStatus());
				}
				if (ossException != null) {
					CAMLog.e(TAG, "ossException=" + ossException.toString());
				}
				if (!StringUtil.isEmpty(fail)) {
					CAMLog.e(TAG, "fail=" + fail);
				}
			}
		};
		UploadFile fileinst;
		// cameraFile passes the value given by UrlHandler, 7, straight into UploadFile.
		fileinst = new UploadFile(CAMApp.getInstance(), url, file,
				cameraFile, fileStatus);
		// Large uploads go through the multi-file controller rather than the simple one, keyed by
		// the same runnable id.
		if (!StringUtil.isEmpty(uploadFile.getRunnableId())) {
			fileinst.setThreadID(uploadFile.getRunnableId());
			CAMApp.getInstance().getMultiFileUpControlInst().addTask(fileinst);
			CAMApp.getInstance().getMultiFileUpControlInst()
					.start(uploadFile.getRunnableId());
		}
	}
	
	/**
	 * Bound to the main looper, so its toasts and broadcasts run on the main thread even when it
	 * is constructed inside an upload callback.
	 */
	private class YunHandler extends Handler{
		private FileBean uploadFile;
		public YunHandler(FileBean uploadFile) {
			super(FileCloudShareService.this.getMainLooper());
			this.uploadFile=uploadFile;
		}
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			JSONObject result=(JSONObject)msg.obj;
			if (result!=null) {
				if (Helper.check(result)) {
					String fileId=result.optString("fileid");
					String yunFileName=result.optString("name");
					long createTime=result.optLong("createtime");
					CAMLog.e(TAG, "YunHandler fileId="+fileId);
					// The local id is saved before setId replaces it with the server fileid, so
					// the database update and broadcast can refer to the old entry.
					String oldFileId="";
					if (uploadFile!=null) {
						oldFileId=uploadFile.getId();
						uploadFile.setRecent(true);
						uploadFile.setYun(true);
						uploadFile.setDescription("存到云盘");
						uploadFile.setDate( createTime);
						uploadFile.setName(yunFileName);
						uploadFile.setStatus(2);
						uploadFile.setId(fileId);
					}
					if (dbHelper!=null) {
						// For a bean of type 2, the row under the old id is deleted before
						// replaceFile stores the bean under its new id.
						if (uploadFile.getType()==2) {
							dbHelper.deleFile(oldFileId);
						}
						//更新数据库
						dbHelper.replaceFile(uploadFile);
					}
					sendFileUploadProgressBroad(uploadFile,oldFileId);
					// Sharing starts only after registration succeeds, and it receives both the
					// old and the new id.
					cloudFile2Share(oldFileId,fileId,uploadFile);
				}else{
					uploadFile.setStatus(3);
					if (dbHelper!=null) {
						//更新数据库
						dbHelper.updateFileStatus(uploadFile.getId(), 3);
					}
					sendFileUploadProgressBroad(uploadFile);
					T.showShort(FileCloudShareService.this, uploadFile.getName()+"上传失败");
					String explanation =result.optString("explanation");
					// optString returns an empty string, not null, for a missing key, so this
					// toast is shown in every rejected case.
					if (explanation!=null) {
						T.showShort(FileCloudShareService.this, explanation);
					}
				}
				
			}
		}
	}
	
	
	private void sendFileUploadProgressBroad(FileBean uploadFile){
		uploadProgressIntent.putExtra("extra_file_bean", uploadFile);
		sendBroadcast(uploadProgressIntent);
	}
	/**
	 * Also puts the previous local id under fileid, which stays on the shared Intent for later
	 * broadcasts.
	 */
	private void sendFileUploadProgressBroad(FileBean uploadFile,String oldFileid){
		uploadProgressIntent.putExtra("extra_file_bean", uploadFile);
		uploadProgressIntent.putExtra("fileid", oldFileid);
		sendBroadcast(uploadProgressIntent);
	}
	
	
	/**
	 * 把文件转存成文件共享
	 * @param fileid   转存文件的id
	 */
	private void cloudFile2Share(String oldid,String fileid,FileBean filebean) {
		// An empty fileid skips sharing without notice; otherwise a one-element JSONArray is sent
		// with the argument 3.
		if (!StringUtil.isEmpty(fileid)) {
			JSONArray fileidArray=new JSONArray();
			fileidArray.put(fileid);
			DocumentHttp.post(FileCloudShareService.this, new ShareHander(oldid,fileid,filebean), fileidArray, 3);
		}
	}
	private class ShareHander extends Handler{
		private String newid=null;
		private String oldid;
		private FileBean fileBean;
		/**
		 * seleFiles is the new server file id, and oldid is the local id it replaced.
		 */
		public ShareHander(String oldid,String seleFiles,FileBean fileBean){
			this.newid=seleFiles;
			this.oldid=oldid;
			this.fileBean=fileBean;
		}
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg!=null) {
				if (msg.obj instanceof JSONObject) {
					JSONObject result=(JSONObject)msg.obj;
					if (result!=null) {
						if (Helper.check(result)) {
							if (!StringUtil.isEmpty(newid)) {
								// Fetches the database helper again instead of using dbHelper,
								// marks the new id as shared, then rebroadcasts the bean with the
								// old id.
								CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance().getTenant()).updateFileIsShare(newid, true);
								if (fileBean!=null) {
									fileBean.setShared(true);
								}
								sendFileUploadProgressBroad(fileBean,oldid);
							}
							T.showShort(CAMApp.getInstance(), "共享成功");
						}else{
							String explanation=result.optString("explanation");
							T.showShort(CAMApp.getInstance(), explanation);
						}
					}
				}else{
					// A String result is shown directly as a toast; any other non-JSON object is
					// ignored.
					if (msg.obj!=null && msg.obj instanceof String) {
						T.showShort(CAMApp.getInstance(), (String)msg.obj);
					}
				}
			}
		}
	}
	
	
	
	
	
}
