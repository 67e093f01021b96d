/*
 * Uploads a batch of pictures handed over in the start Intent and reports each one's progress by
 * broadcast. Each picture goes through a chain of callbacks: an MD5 task, a request for an upload
 * URL, the file transfer, a notify call to the server, and for most functions a rename that moves
 * the file into the uploaded folder. GetMD5Handler, GetUrlHandler and RenameFinishHandler carry
 * one picture's path, record id, tenant and function through these steps. The map of pending
 * picture names is shared by all pictures, and the service stops itself once it is empty. MD5,
 * rename and notify tasks on newer SDKs share one single-thread executor, so they run one at a
 * time in the order they were queued.
 */
package com.cyvonia.cam.android.utils.transfer.service;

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
import com.cyvonia.cam.android.utils.transfer.TransferUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 描述：上传图片服务
 */
public class UploadPicService extends Service{
	
	/**
	 * Extra keys used in the progress broadcast; OLDNAME and NEWNAME also key the old and new
	 * paths in the rename list.
	 */
	public static final String OLDNAME="oldname";
	public static final String NEWNAME="newname";
	public static final String PROGRESS="progress";
	public static final String TENANT="tenant";
	public static final String RECORDID="recordid";
	
	/** 所属功能*/
	public static final String FUNCTION="function";
	public static final String FILES="files";
	
	private static final String TAG = "respone uploadImgService";
	private CAMApp camApp = null;
	/**
	 * Pending pictures, keyed by picture name, with the batch index as value; isCanStopService
	 * removes entries and stops the service when none remain.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();

	/** 正在上传*/
	public static final int STATUS_RUNNING = 2;
	public static final int STATUS_SUCCESS= 0;
	public static final int STATUS_FAIL = 1;
		
	/**
	 * One Intent reused for every progress broadcast, so an extra set by an earlier call stays on
	 * it unless it is overwritten.
	 */
	private Intent updateProgressIntent;
	
	private RequestURL urlObj = null;
	
	private int sdkVersion;
	/**
	 * Single-thread executor that makes the MD5, rename and notify tasks run one after another.
	 */
	private ExecutorService es=null;

	@Override
	public void onCreate() {
		super.onCreate();
		
		es=Executors.newSingleThreadExecutor();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		sdkVersion=android.os.Build.VERSION.SDK_INT;
		camApp = CAMApp.getInstance();
		String tenant = intent.getStringExtra("tenantid");
		// Defaults to -1 when the caller sets no function; the function picks the broadcast action
		// and the folders.
		int function = intent.getIntExtra(FUNCTION, -1);
		ArrayList<PicInfo> picArr = (ArrayList<PicInfo>) intent.getSerializableExtra(FILES);
		PicInfo appPicInfo = null;
		updateProgressIntent = new Intent(TransferUtil.getIntentFiler(function));
		camApp.setUploadServiceTenant(tenant, function);
		urlObj = camApp.getRequestUrl();
		
		// Falls back to the URL from config; if that throws ConfigException, the stack trace is
		// printed and urlObj stays null.
		if (urlObj == null){
			try {
				urlObj = camApp.getRequestUrlInConfig();
			} catch (ConfigException e) {
				e.printStackTrace();
			}
		}
		if (picArr != null && picArr.size() > 0) {
			// For function 20 the database picture records are replaced with the incoming list
			// before any upload starts.
			if(function==20){
				//替换数据库中的图片记录
				CAMApp.getInstance().getPictuerDbHelper(
						CAMApp.getInstance().getTenant())
						.replaceFile(picArr);
			}
			for (int i= 0; i < picArr.size(); i++) {
				appPicInfo = picArr.get(i);
				// Each name is registered before its upload starts, so a fast failure cannot empty
				// the map and stop the service while later pictures are still unsent.
				map.put(appPicInfo.getPicName(),String.valueOf(i));
				CAMLog.v(TAG, "循环上传图片");
				// The picture is saved as failed up front; the record is removed only on a
				// successful server notify, so an upload that never finishes stays recorded.
				FailUploadConfig.failUpInfoSave(UploadPicService.this, tenant, appPicInfo.getRecordId(), appPicInfo.getPicName(),function);
				String filePath=getPicFilePath(function, appPicInfo.getPicName());
				uploadPicCloud(filePath, appPicInfo.getRecordId(), tenant,function);
			}
		}
		// START_NOT_STICKY: if the process is killed, the system does not restart the service to
		// redeliver this batch.
		return Service.START_NOT_STICKY;
	}

	/**
	 * 发送上传进度
	 * @param tenant
	 * @param recordId
	 * @param oldname
	 * @param newname
	 * @param pos 进度
	 * @param function 所属功能
	 */
	private void sendUploadProgress(String tenant, String recordId,String oldname,String newname, int pos,int function) {
		// Progress values in use here: 1 when the upload begins, 100 when it finishes, and 101
		// when it fails.
		updateProgressIntent.setAction(TransferUtil.getIntentFiler(function));
		updateProgressIntent.putExtra(PROGRESS, pos);
		updateProgressIntent.putExtra(TENANT, tenant);
		updateProgressIntent.putExtra(OLDNAME,oldname);
		updateProgressIntent.putExtra(FUNCTION, function);
		updateProgressIntent.putExtra(RECORDID, recordId);
		if(!StringUtil.isEmpty(newname)){
			updateProgressIntent.putExtra(NEWNAME, newname);
		}
		sendBroadcast(updateProgressIntent);
	}
	
	/**
	 * 得到图片名称
	 * 
	 * @param ossId
	 * @return
	 */
	private String getPicName(String ossId) {
		// Keeps the text after the last slash, so "a/b/c.jpg" gives "c.jpg"; with no slash,
		// lastIndexOf returns -1 and the whole string comes back.
		return ossId.substring(ossId.lastIndexOf("/")+1);
	}
	
	
	/**
	 * 得到待上传图片路径
	 * 
	 * @param picName
	 * @return
	 */
	private String getPicFilePath(int function,String picName) {	
		// Pictures waiting for upload live in the wait folder of the function; getSucPicPath
		// builds the matching path in the uploaded folder.
		return FileUtils.getWaitUpImagePathDir(TransferUtil.getWaitUpImagePathDir(function)) + File.separator
				+ PhotoTransfer.getCamSuffixPicName(picName);
	}
	
	/**
	 * 得到上传成功图片路径
	 * 
	 * @param picName
	 * @return
	 */
	private String getSucPicPath(int function,String picName) {		
		return TransferUtil.getUpImagePathDir(function) + File.separator + PhotoTransfer.getCamSuffixPicName(picName);
	}
	
	/**
	 * 上传图片到云
	 * 
	 * @param filePath
	 * @param recordId
	 * @param tenant
	 * @param function 所属功能
	 */
	private void uploadPicCloud(String filePath, String recordId, String tenant,int function) {
		// Broadcasts progress 1 so listeners can mark the picture as started before the MD5 is
		// worked out.
		sendUploadProgress(tenant, recordId,getPicName(filePath) ,null,1, function);
		
		GetFileMD5Task task=new GetFileMD5Task(filePath, new GetMD5Handler(filePath, recordId, tenant, function));
		
		// sdkVersion holds SDK_INT from onStartCommand; the executor branch queues the task on the
		// shared single-thread executor.
		if(sdkVersion>=android.os.Build.VERSION.SDK_INT){
			task.executeOnExecutor(es, 0);
		}else{
			task.execute(0);
		}
	}
	
	/**
	 * 图片上传云成功修改图片更新服务器信息
	 * @param tenant
	 * @param recordId
	 * @param oldname
	 * @param newname
	 * @param function 所属功能
	 */
	private void updatePicInfo(String tenant, String recordId,String oldname,String newname,int function){
		
		// The server name gets the same suffix that local file names carry before the rename list
		// is built.
		String camNewname=PhotoTransfer.getCamSuffixPicName(newname);
		
		//删除数据库中的图片记录
		CAMApp.getInstance().getPictuerDbHelper(CAMApp.getInstance().getTenant()).deleFileByName(oldname);
		
		RenameTask task=new RenameTask(CAMApp.getInstance(),new RenameFinishHandler(tenant, recordId, oldname, newname, function), function);
		
		if(sdkVersion>=android.os.Build.VERSION.SDK_INT){
			task.executeOnExecutor(es, getNameMapList(oldname, camNewname,function));
		}else{
			task.execute(getNameMapList(oldname, camNewname,function));
		}
	}
	
	/**
	 * 获取oldname和newname集合
	 * @param oldname
	 * @param newname
	 * @return
	 */
	private ArrayList<HashMap<String, String>> getNameMapList(String oldname, String newname,int function){
		ArrayList<HashMap<String, String>> nameList=new ArrayList<HashMap<String,String>>();
		
		// An empty list is returned when either name is empty, so RenameTask gets nothing to move.
		if(StringUtil.isEmpty(oldname)||StringUtil.isEmpty(newname)){
			return nameList;
		}
		
		HashMap<String, String> tempMap=new HashMap<String, String>();
		tempMap.put(OLDNAME, getPicFilePath(function,oldname));
		tempMap.put(NEWNAME, getSucPicPath(function,newname));
		nameList.add(tempMap);
		
		try {
			// A thumbnail is moved only if a "small_" copy of the old name exists in the wait
			// folder; for old "a.jpg" and new "b", the pair is small_a.jpg to small_b in the
			// uploaded folder, each passed through getCamSuffixPicName.
			File smallFile=new File(getPicFilePath(function,"small_"+oldname));			
			if(smallFile.exists()){
				HashMap<String, String> tempMap2=new HashMap<String, String>();
				tempMap2.put(OLDNAME, getPicFilePath(function,"small_"+oldname));
				tempMap2.put(NEWNAME, getSucPicPath(function,"small_"+newname));
				nameList.add(tempMap2);
			}
		} catch (Exception e) {
			CAMLog.v(TAG, e.toString());
		}
		
		return nameList;
	}
	
	/**
	 * 处理上传失败
	 * @param tenant
	 * @param recordId
	 * @param name
	 * @param function 所属功能
	 */
	private void handlerFail(String tenant, String recordId,String name,int function){
		// Drops the upload runnable under the same recordId+name key used when it was added, then
		// broadcasts 101; the saved fail info is left in place.
		CAMApp.getInstance().getSingleEsRunnableControlInst().removeTask(recordId+name);
		sendUploadProgress(tenant, recordId,name ,null,101, function);
		isCanStopService(name);
	}
	
	private void isCanStopService(String picname){
		// Removes the finished picture, whether it succeeded or failed, and stops the service when
		// no pictures are pending.
		if (map.size() > 0) {
			map.remove(picname);
		}
		if(map.size()==0){
			stopSelf();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Receives the result of GetFileMD5Task: what 0 carries the MD5 in obj, while 1 and 2 are
	 * failures that end this picture.
	 */
	private class GetMD5Handler extends Handler{

		private String path;
		private String recordid;
		private String tenant;
		/** 所属功能*/
		private int function;

		public GetMD5Handler(String path,String recordid,String tenant,int function){
			this.path=path;
			this.recordid=recordid;
			this.tenant=tenant;
			this.function=function;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				CAMLog.v(TAG, TransferUtil.getFunctionStr(function)+"上传图片失败FILE_BEAN_IS_NULL");
				handlerFail(tenant, recordid, getPicName(path),function);
				break;
			case 2:
				CAMLog.v(TAG, TransferUtil.getFunctionStr(function)+"上传图片失败MD5_IS_NULL");
				handlerFail(tenant, recordid, getPicName(path),function);
				break;
			case 0:
				long filesize=FileUtil.getFileSizes(path);
				
				// FileUtil.getFileSizes returns -1 when the size cannot be read; that case shows a
				// toast and fails the picture instead of requesting a URL.
				if(filesize!=-1){
					String md5=(String)msg.obj;
					RequestGetUploadUrl.post(UploadPicService.this, md5, filesize, function, new GetUrlHandler(path, recordid, tenant, function));
				}else{
					T.showShort(CAMApp.getInstance(), TransferUtil.getFunctionStr(function)+"图片文件大小获取失败");
					handlerFail(tenant, recordid, getPicName(path),function);
				}
				
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Handles the upload URL reply: what 0 starts a file transfer, 1 skips the transfer and
	 * notifies the server at once, 101 and 9702 are failures.
	 */
	private class GetUrlHandler extends Handler{
		
		private String path;
		private String recordid;
		private String tenant;
		/** 所属功能*/
		private int function;
		
		/**
		 * Time of the last progress check, used to limit updates to one per second.
		 */
		private long lastNotifyTime = 0;
		
		public GetUrlHandler(String path,String recordid,String tenant,int function){
			this.path=path;
			this.recordid=recordid;
			this.tenant=tenant;
			this.function=function;
		}
		
		/**
		 * Object id from the URL reply, set in case 0 or 1 and read later by handler when the
		 * server is notified.
		 */
		private String ossid;
		
		/**
		 * Runs after the transfer ends (or at once in case 1) and posts ossid, recordid, picname
		 * and function as UTF-8 JSON to the function's request URL.
		 */
		private Handler handler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if(!StringUtil.isEmpty(ossid)){
					try {
						FileUpNotifyServerTask task=new FileUpNotifyServerTask(CAMApp.getInstance(), notifyServerHandler,null,function);
						HttpPost httpPost=new HttpPost(TransferUtil.getRequestUrl(function));
						JSONObject object=new JSONObject();
						object.put("ossid", ossid);
						object.put("recordid", recordid);
						switch (function) {
						case 20:
							object.put("recordid", recordid);
							break;
						case 22:
							object.put("recordid", recordid);
							break;
						case 24:
							object.put("recordid", recordid);
							break;
						case 27:
							object.put("recordid", recordid);
							break;
						case 31:
							object.put("recordid", recordid);
							break;
						default:
							break;
						}
						object.put("picname", getPicName(path));
						object.put("function", function);
						CAMLog.v(TAG, TransferUtil.getFunctionStr(function)+"图片上传成功通知服务器"+object.toString());
						httpPost.setEntity(new StringEntity(object.toString(),"utf-8"));
						// AsyncTask.executeOnExecutor exists only from API 11, so older devices
						// use plain execute.
						if(sdkVersion<11){
							task.execute(new HttpJson[]{new HttpJson(httpPost)});
						}else{
							task.executeOnExecutor(es, new HttpJson[]{new HttpJson(httpPost)});
						}
						
					} catch (Exception e) {
						T.showShort(CAMApp.getInstance(), TransferUtil.getFunctionStr(function)+"图片上传成功通知服务器出错");
						handlerFail(tenant, recordid, getPicName(path),function);
					}
				}else {
					T.showShort(CAMApp.getInstance(), "ossid为空不能通知服务器上传成功");
					handlerFail(tenant, recordid, getPicName(path),function);
				}
			};
		};
		
		/**
		 * Result of the server notify: what 0 is success, with obj holding the new name from the
		 * server; any other value fails the picture.
		 */
		private Handler notifyServerHandler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if(msg.what==0){
					// For these functions success is reported directly, with no database update
					// or rename.
					switch (function) {
					case 32:
					case 33:
						FailUploadConfig.removeFailInfo(UploadPicService.this, tenant, recordid, getPicName(path),function);
						sendUploadProgress(tenant, recordid,getPicName(path) ,null,100, function);
						isCanStopService(getPicName(path));
						break;
					default:
						// Only a String new name leads to the rename step; the fail record is
						// cleared first because the upload itself is done.
						if(msg.obj!=null&&msg.obj instanceof String){
							FailUploadConfig.removeFailInfo(UploadPicService.this, tenant, recordid, getPicName(path),function);
							updatePicInfo(tenant, recordid, getPicName(path), (String)msg.obj,function);
						}
						break;
					}
				}else {
					handlerFail(tenant, recordid, getPicName(path),function);
				}
			};
		};

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if(msg.obj!=null&&msg.obj instanceof Bundle){
					Bundle bundle = (Bundle) msg.obj;
					ossid=bundle.getString("extra_ossid");
					final String url=bundle.getString("extra_url");
					// Request headers from the URL reply, passed as they are to FileUpload.
					final ArrayList heads=(ArrayList)bundle.getSerializable("extra_heads");
					FileUpload upload=new FileUpload(url,
							new File(path),heads,new FileListener() {
								
						@Override
						public void onSuccess(String fromUrl, byte[] response) {
							// Sending a message moves the notify step onto the looper of handler
							// instead of running it in the upload callback.
							handler.sendEmptyMessage(0);
						}
						
						@Override
						public void onProgress(long curr, long total) {
							// Percent done from bytes sent, in long math before the int cast; for
							// example 512 of 2048 bytes gives 100*512/2048 = 25.
							int pos = (int) (100 * curr / total);
							CAMLog.v(TAG, ""+pos);
							if((System.currentTimeMillis()-lastNotifyTime>1000)&&pos<100){//防止频繁刷新
								lastNotifyTime=System.currentTimeMillis();
							}
						}
						
						@Override
						public void onFailure(Exception ex, String url) {
							handlerFail(tenant, recordid, getPicName(path),function);
						}
					});
					
					// The thread id is recordid plus picture name, the same key handlerFail and
					// RenameFinishHandler use to remove the task.
					String threadId=recordid+getPicName(path);
					upload.setThreadId(threadId);
					CAMApp.getInstance().getSingleEsRunnableControlInst().addTask(upload);
					CAMApp.getInstance().getSingleEsRunnableControlInst().start(threadId);
				}else {
					handlerFail(tenant, recordid, getPicName(path),function);
				}
				break;
			case 1:
				if(msg.obj!=null&&msg.obj instanceof Bundle){
					Bundle bundle = (Bundle) msg.obj;
					ossid=bundle.getString("extra_ossid");
					handler.sendEmptyMessage(0);
				}else {
					handlerFail(tenant, recordid, getPicName(path),function);
				}
				break;
			// The failure is handled first; the toast is shown only when obj is a Bundle, adding
			// the server error text when there is one.
			case 101:
				handlerFail(tenant, recordid, getPicName(path),function);
				if(msg.obj!=null&&msg.obj instanceof Bundle){
					Bundle bundle = (Bundle) msg.obj;
					String errInfo = bundle.getString("extra_err_info");
					String info="";
					if(!StringUtil.isEmpty(errInfo)){
						info=TransferUtil.getFunctionStr(function)+"图片请求上传链接失败:"+errInfo;
					}else{
						info=TransferUtil.getFunctionStr(function)+"图片请求上传链接失败";
					}
					T.showShort(CAMApp.getInstance(), info);
				}
				break;
			case 9702:
				handlerFail(tenant, recordid, getPicName(path),function);
				// Stops the whole service right away, even if other pictures in the batch are
				// still pending.
				UploadPicService.this.stopSelf();
				break;
			default:
				break;
			}		
		}
	}
	
	/**
	 * Gets the RenameTask result: what 0 means the files were moved, and 1 fails the picture under
	 * its old name.
	 */
	private class RenameFinishHandler extends Handler{

		private String tenant;
		private String oldname;
		private String recordid;
		/**
		 * The new name returned by the server, used as file id and, with the suffix, as the new
		 * picture name.
		 */
		private String fileid;
		/** 所属功能*/
		private int function;
		private long submitTime=0;
		
		public RenameFinishHandler(String tenant,String recordid,String oldname,String fileid,int function) {
			this.tenant=tenant;
			this.oldname=oldname;
			this.recordid=recordid;
			this.fileid=fileid;
			this.function=function;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				PicInfo picInfo=new PicInfo();
				picInfo.setFileid(fileid);
				picInfo.setRecordId(recordid);
				picInfo.setPicName(PhotoTransfer.getCamSuffixPicName(fileid));
				picInfo.setUpload_progress(100);
				picInfo.setStaffID(CAMApp.getInstance().getSelfId());
				// Only function 20 writes the uploaded record back to the picture database.
				if(function==20){
					CAMApp.getInstance().getPictuerDbHelper(CAMApp.getInstance().getTenant()).replaceFile(picInfo);
				}
				// The success broadcast carries both names so listeners can map the old entry to
				// its new file name.
				sendUploadProgress(tenant, recordid,oldname ,PhotoTransfer.getCamSuffixPicName(fileid),100, function);
				CAMApp.getInstance().getSingleEsRunnableControlInst().removeTask(recordid+oldname);
				isCanStopService(oldname);
				break;
			case 1:
				CAMLog.v(TAG, "rename failed");
				handlerFail(tenant, recordid,oldname ,function);
				
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
}
